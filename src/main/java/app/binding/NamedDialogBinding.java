/*
 * Wraps a dialog layout rooted in a ConstraintLayout, exposing cancel and confirm buttons, a close
 * view, two images and two text views as typed fields. The static bind searches the root for each
 * id in turn. It either passes all seven views to the private constructor or throws naming the
 * first absent id. It requires the same ids and view types as ClosableDialogBinding.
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

public final class NamedDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  /**
   * Typed as View, so any view carrying this id satisfies bind, and callers get only View methods
   * on it.
   */
  @NonNull
  public final View btnClose;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDialogItem;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextView tvName;

  private NamedDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
      @NonNull View btnClose, @NonNull Button btnConfirm, @NonNull ImageView ivClose,
      @NonNull ImageView ivDialogItem, @NonNull TextView tvDialogTitle, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnClose = btnClose;
    this.btnConfirm = btnConfirm;
    this.ivClose = ivClose;
    this.ivDialogItem = ivDialogItem;
    this.tvDialogTitle = tvDialogTitle;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NamedDialogBinding bind(@NonNull View rootView) {
    // Holds the most recent id tried, so when a check fails this is the id reported.
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnClose;
      View btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivDialogItem;
      ImageView ivDialogItem = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogItem == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Every field is non-null at this point, but the cast still requires the root itself to be a
      // ConstraintLayout.
      return new NamedDialogBinding((ConstraintLayout) rootView, btnCancel, btnClose, btnConfirm,
          ivClose, ivDialogItem, tvDialogTitle, tvName);
    }
    // getResourceName throws Resources.NotFoundException if these resources do not know the id.
    // Otherwise the name, such as org.dorbezo.mss:id/tvName, is added to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
