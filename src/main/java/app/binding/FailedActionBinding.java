/*
 * Binds the seven child views of an error layout with a ConstraintLayout root: a close view, two
 * buttons, two images and two text views. bind looks up each view by id, stops at the first that
 * is absent and throws with its resource name. Otherwise it builds the binding through the private
 * constructor. getRoot returns the layout root for the caller to display.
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

public final class FailedActionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as plain View, so the layout may use any view type for this id, and callers can still
   * set click listeners on it.
   */
  @NonNull
  public final View btnActionClose;

  @NonNull
  public final Button btnActionRetry;

  @NonNull
  public final Button btnInstruction;

  /**
   * The id ivClose also appears in the dialog bindings, but lookups search only under this root,
   * so the same id in another layout does not clash.
   */
  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivError;

  @NonNull
  public final TextView tvFailedActionDescription;

  @NonNull
  public final TextView tvFailedActionMessage;

  private FailedActionBinding(@NonNull ConstraintLayout rootView, @NonNull View btnActionClose,
      @NonNull Button btnActionRetry, @NonNull Button btnInstruction, @NonNull ImageView ivClose,
      @NonNull ImageView ivError, @NonNull TextView tvFailedActionDescription,
      @NonNull TextView tvFailedActionMessage) {
    this.rootView = rootView;
    this.btnActionClose = btnActionClose;
    this.btnActionRetry = btnActionRetry;
    this.btnInstruction = btnInstruction;
    this.ivClose = ivClose;
    this.ivError = ivError;
    this.tvFailedActionDescription = tvFailedActionDescription;
    this.tvFailedActionMessage = tvFailedActionMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FailedActionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id pointing at the failed view for the message
    // below.
    missingId: {
      id = R.id.btnActionClose;
      View btnActionClose = ViewBindings.findChildViewById(rootView, id);
      if (btnActionClose == null) {
        break missingId;
      }

      id = R.id.btnActionRetry;
      Button btnActionRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnActionRetry == null) {
        break missingId;
      }

      id = R.id.btnInstruction;
      Button btnInstruction = ViewBindings.findChildViewById(rootView, id);
      if (btnInstruction == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivError;
      ImageView ivError = ViewBindings.findChildViewById(rootView, id);
      if (ivError == null) {
        break missingId;
      }

      id = R.id.tvFailedActionDescription;
      TextView tvFailedActionDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvFailedActionDescription == null) {
        break missingId;
      }

      id = R.id.tvFailedActionMessage;
      TextView tvFailedActionMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvFailedActionMessage == null) {
        break missingId;
      }

      // Only reached once all seven lookups have succeeded. The cast to ConstraintLayout throws
      // ClassCastException if the root is of another type.
      return new FailedActionBinding((ConstraintLayout) rootView, btnActionClose, btnActionRetry,
          btnInstruction, ivClose, ivError, tvFailedActionDescription, tvFailedActionMessage);
    }
    // Example: if the layout lacks tvFailedActionMessage, the six earlier lookups succeed, the
    // seventh breaks, and the message ends with org.dorbezo.mss:id/tvFailedActionMessage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
