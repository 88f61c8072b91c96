/*
 * Binds a ConstraintLayout root to a button, a checkbox, a close image and three text views. bind
 * resolves the six by resource ID in a fixed order and throws NullPointerException naming the
 * first ID not found; otherwise the private constructor stores them in final fields. The checkbox
 * state is not read or set here.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class UpdateFirmwareBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnUpdateFirmwareAction;

  /**
   * A CheckBox reference only; callers read or change its checked state themselves.
   */
  @NonNull
  public final CheckBox chkbxAutoUpdate;

  @NonNull
  public final ImageView ivUpdateFirmwareClose;

  /**
   * Bound under the layout's own ID textView2 and required like the rest, so renaming that ID in
   * the layout makes bind throw.
   */
  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView tvAutoUpdateHint;

  @NonNull
  public final TextView tvUpdateFirmwareTitle;

  private UpdateFirmwareBinding2(@NonNull ConstraintLayout rootView,
      @NonNull Button btnUpdateFirmwareAction, @NonNull CheckBox chkbxAutoUpdate,
      @NonNull ImageView ivUpdateFirmwareClose, @NonNull TextView textView2,
      @NonNull TextView tvAutoUpdateHint, @NonNull TextView tvUpdateFirmwareTitle) {
    this.rootView = rootView;
    this.btnUpdateFirmwareAction = btnUpdateFirmwareAction;
    this.chkbxAutoUpdate = chkbxAutoUpdate;
    this.ivUpdateFirmwareClose = ivUpdateFirmwareClose;
    this.textView2 = textView2;
    this.tvAutoUpdateHint = tvAutoUpdateHint;
    this.tvUpdateFirmwareTitle = tvUpdateFirmwareTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a binding only if all six IDs resolve inside rootView; ViewBindings.findChildViewById
   * returns null for a root that is not a ViewGroup, so such a root fails on the first lookup.
   */
  public static UpdateFirmwareBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnUpdateFirmwareAction;
      Button btnUpdateFirmwareAction = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateFirmwareAction == null) {
        break missingId;
      }

      id = R.id.chkbxAutoUpdate;
      // The variable's type sets what is expected, so a view with this ID that is not a CheckBox
      // causes ClassCastException here.
      CheckBox chkbxAutoUpdate = ViewBindings.findChildViewById(rootView, id);
      if (chkbxAutoUpdate == null) {
        break missingId;
      }

      id = R.id.ivUpdateFirmwareClose;
      ImageView ivUpdateFirmwareClose = ViewBindings.findChildViewById(rootView, id);
      if (ivUpdateFirmwareClose == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.tvAutoUpdateHint;
      TextView tvAutoUpdateHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoUpdateHint == null) {
        break missingId;
      }

      id = R.id.tvUpdateFirmwareTitle;
      TextView tvUpdateFirmwareTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateFirmwareTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is the last step, after every child has been found.
      return new UpdateFirmwareBinding2((ConstraintLayout) rootView, btnUpdateFirmwareAction,
          chkbxAutoUpdate, ivUpdateFirmwareClose, textView2, tvAutoUpdateHint, tvUpdateFirmwareTitle);
    }
    // Resolves the failed numeric ID to its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
