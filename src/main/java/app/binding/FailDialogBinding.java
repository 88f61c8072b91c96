/*
 * Inflates or binds a failure dialog's view tree. `inflate` builds the layout using the given
 * parent only for layout parameters, optionally adds it to that parent, then hands the new root to
 * `bind`. `bind` looks up a button, two images and two text views beneath the root, and uses the
 * root itself as `dialogLayout`, so the root fills two fields. The first id not found ends in a
 * `NullPointerException` naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class FailDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnEditFieldFailAction;

  /**
   * The same object as `rootView`. `bind` casts the root instead of searching for it, because
   * `findChildViewById` never matches the root it is given.
   */
  @NonNull
  public final ConstraintLayout dialogLayout;

  @NonNull
  public final ImageView imageView11;

  @NonNull
  public final ImageView ivDialogFailClose;

  @NonNull
  public final TextView textView24;

  @NonNull
  public final TextView tvEditFieldFailDetails;

  private FailDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnEditFieldFailAction, @NonNull ConstraintLayout dialogLayout,
      @NonNull ImageView imageView11, @NonNull ImageView ivDialogFailClose,
      @NonNull TextView textView24, @NonNull TextView tvEditFieldFailDetails) {
    this.rootView = rootView;
    this.btnEditFieldFailAction = btnEditFieldFailAction;
    this.dialogLayout = dialogLayout;
    this.imageView11 = imageView11;
    this.ivDialogFailClose = ivDialogFailClose;
    this.textView24 = textView24;
    this.tvEditFieldFailDetails = tvEditFieldFailDetails;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes false to the inflater so the parent only supplies layout parameters, then attaches the
   * view by hand. With `attachToParent` true the parent must be non-null, since `addView` is
   * called on it. Binding runs after attaching, so a failed bind leaves the view already added to
   * the parent.
   */
  @NonNull
  public static FailDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_dialog_fail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FailDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.btnEditFieldFailAction;
      Button btnEditFieldFailAction = ViewBindings.findChildViewById(rootView, id);
      if (btnEditFieldFailAction == null) {
        break missingId;
      }

      // This cast runs after the first lookup but before the rest. A found button under a root
      // that is not a `ConstraintLayout` throws `ClassCastException` here, before the later ids
      // are checked.
      ConstraintLayout dialogLayout = (ConstraintLayout) rootView;

      id = R.id.imageView11;
      ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
      if (imageView11 == null) {
        break missingId;
      }

      id = R.id.ivDialogFailClose;
      ImageView ivDialogFailClose = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogFailClose == null) {
        break missingId;
      }

      id = R.id.textView24;
      TextView textView24 = ViewBindings.findChildViewById(rootView, id);
      if (textView24 == null) {
        break missingId;
      }

      id = R.id.tvEditFieldFailDetails;
      TextView tvEditFieldFailDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvEditFieldFailDetails == null) {
        break missingId;
      }

      // The root appears twice in this call, once as `rootView` and once as `dialogLayout`.
      return new FailDialogBinding((ConstraintLayout) rootView, btnEditFieldFailAction,
          dialogLayout, imageView11, ivDialogFailClose, textView24, tvEditFieldFailDetails);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
