/*
 * Binds a ConstraintLayout root to one button, a close image and two text views, a smaller set
 * than the checkbox layout. bind finds each by resource ID in order, throws NullPointerException
 * naming the first absent ID, and otherwise constructs the binding.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class UpdateFirmwareIncludeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up by R.id.includeBtnUpdateFirmwareAction, an ID separate from the action button of the
   * checkbox layout, so the layouts cannot swap their bindings.
   */
  @NonNull
  public final Button includeBtnUpdateFirmwareAction;

  @NonNull
  public final ImageView ivUpdateFirmwareClose;

  /**
   * Required like the other children, so bind throws if the layout has no view with the ID
   * textView2.
   */
  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView tvUpdateFirmwareTitle;

  private UpdateFirmwareIncludeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button includeBtnUpdateFirmwareAction, @NonNull ImageView ivUpdateFirmwareClose,
      @NonNull TextView textView2, @NonNull TextView tvUpdateFirmwareTitle) {
    this.rootView = rootView;
    this.includeBtnUpdateFirmwareAction = includeBtnUpdateFirmwareAction;
    this.ivUpdateFirmwareClose = ivUpdateFirmwareClose;
    this.textView2 = textView2;
    this.tvUpdateFirmwareTitle = tvUpdateFirmwareTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up the four children in field order; the first null breaks to the throw, so later IDs
   * are not checked.
   */
  public static UpdateFirmwareIncludeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.includeBtnUpdateFirmwareAction;
      Button includeBtnUpdateFirmwareAction = ViewBindings.findChildViewById(rootView, id);
      if (includeBtnUpdateFirmwareAction == null) {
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

      id = R.id.tvUpdateFirmwareTitle;
      TextView tvUpdateFirmwareTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateFirmwareTitle == null) {
        break missingId;
      }

      // The root is cast last and throws ClassCastException if it is not a ConstraintLayout.
      return new UpdateFirmwareIncludeBinding((ConstraintLayout) rootView,
          includeBtnUpdateFirmwareAction, ivUpdateFirmwareClose, textView2, tvUpdateFirmwareTitle);
    }
    // id holds the failed lookup's ID, which becomes the resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
