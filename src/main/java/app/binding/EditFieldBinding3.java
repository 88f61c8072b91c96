/*
 * Wraps a five-child view hierarchy (three ImageViews and two TextViews under a ConstraintLayout
 * root) in one immutable holder. inflate builds the hierarchy from R.layout.view_edit_field and
 * passes its root to bind. bind looks up each child by ID and either returns a fully populated
 * binding or throws, naming the first ID it could not find.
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

public final class EditFieldBinding3 implements ViewBinding {
  /**
   * Private and reached through getRoot, which returns it as the ConstraintLayout that bind
   * requires the root to be.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivEditFieldIcon;

  @NonNull
  public final ImageView ivEditFieldLineBottom;

  @NonNull
  public final ImageView ivEditFieldLineTop;

  @NonNull
  public final TextView tvEditFieldName;

  @NonNull
  public final TextView tvEditFieldValue;

  /**
   * Private, so instances only come from bind, after every child lookup has returned non-null.
   */
  private EditFieldBinding3(@NonNull ConstraintLayout rootView, @NonNull ImageView ivEditFieldIcon,
      @NonNull ImageView ivEditFieldLineBottom, @NonNull ImageView ivEditFieldLineTop,
      @NonNull TextView tvEditFieldName, @NonNull TextView tvEditFieldValue) {
    this.rootView = rootView;
    this.ivEditFieldIcon = ivEditFieldIcon;
    this.ivEditFieldLineBottom = ivEditFieldLineBottom;
    this.ivEditFieldLineTop = ivEditFieldLineTop;
    this.tvEditFieldName = tvEditFieldName;
    this.tvEditFieldValue = tvEditFieldValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditFieldBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root rather than parent,
    // which bind needs. A non-null parent still supplies the layout params.
    View root = inflater.inflate(R.layout.view_edit_field, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditFieldBinding3 bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID for the error message.
    int id;
    missingId: {
      id = R.id.ivEditFieldIcon;
      ImageView ivEditFieldIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEditFieldIcon == null) {
        break missingId;
      }

      id = R.id.ivEditFieldLineBottom;
      ImageView ivEditFieldLineBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivEditFieldLineBottom == null) {
        break missingId;
      }

      id = R.id.ivEditFieldLineTop;
      ImageView ivEditFieldLineTop = ViewBindings.findChildViewById(rootView, id);
      if (ivEditFieldLineTop == null) {
        break missingId;
      }

      id = R.id.tvEditFieldName;
      TextView tvEditFieldName = ViewBindings.findChildViewById(rootView, id);
      if (tvEditFieldName == null) {
        break missingId;
      }

      id = R.id.tvEditFieldValue;
      TextView tvEditFieldValue = ViewBindings.findChildViewById(rootView, id);
      if (tvEditFieldValue == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // five children were found.
      return new EditFieldBinding3((ConstraintLayout) rootView, ivEditFieldIcon,
          ivEditFieldLineBottom, ivEditFieldLineTop, tvEditFieldName, tvEditFieldValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
