/*
 * Wraps a ConstraintLayout-rooted dialog layout and four of its children, two images and two
 * texts, in one object. inflate builds the view tree from view_dialog_fail_no_retry, optionally
 * adds it to a parent and passes it to bind. bind looks up each child by id, throws at the first
 * one that is missing, and otherwise returns the filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class DialogFailNoRetryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind passes the cast root for both.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final ImageView editFieldClose;

  @NonNull
  public final ImageView imageView11;

  /**
   * Bound to id tvEditFieldFailDetails.
   */
  @NonNull
  public final TextView editFieldFailGetForm;

  @NonNull
  public final TextView tvMessage;

  private DialogFailNoRetryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout, @NonNull ImageView editFieldClose,
      @NonNull ImageView imageView11, @NonNull TextView editFieldFailGetForm,
      @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.layout = layout;
    this.editFieldClose = editFieldClose;
    this.imageView11 = imageView11;
    this.editFieldFailGetForm = editFieldFailGetForm;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFailNoRetryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here. parent is passed only so the inflated root gets layout
    // params from it, and attaching is done by hand below. When attachToParent is true, parent
    // must be non-null or addView throws.
    View root = inflater.inflate(R.layout.view_dialog_fail_no_retry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFailNoRetryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The cast comes first, before any lookup, so a root that is not a ConstraintLayout fails
      // with a ClassCastException before a missing view could be reported.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.imageView11;
      ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
      if (imageView11 == null) {
        break missingId;
      }

      // The close image is found under ivDialogFailClose, a different id from the ivEditFieldClose
      // used by other bindings.
      id = R.id.ivDialogFailClose;
      ImageView editFieldClose = ViewBindings.findChildViewById(rootView, id);
      if (editFieldClose == null) {
        break missingId;
      }

      id = R.id.tvEditFieldFailDetails;
      TextView editFieldFailGetForm = ViewBindings.findChildViewById(rootView, id);
      if (editFieldFailGetForm == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      return new DialogFailNoRetryBinding(layout, layout, editFieldClose, imageView11,
          editFieldFailGetForm, tvMessage);
    }
    // id holds the last value assigned before the break, which is the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
