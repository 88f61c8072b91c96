/*
 * Binds a result layout rooted in a ConstraintLayout, with an action button, an icon and a
 * description TextView found by id under the given view. bind returns the filled instance or
 * throws a NullPointerException whose message gives the resource name of the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.dorbezo.mss.R;

public final class UserRemovedBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final Button action;

  public final TextView description;

  public final ImageView icon;

  /**
   * Parameters put icon before description, unlike the field order; bind passes them in this
   * order.
   */
  private UserRemovedBinding(ConstraintLayout root, Button action, ImageView icon,
      TextView description) {
    this.root = root;
    this.action = action;
    this.icon = icon;
    this.description = description;
  }

  public static UserRemovedBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.btnUserRemovedAction;
      Button action = ViewBindings.findChildViewById(view, R.id.btnUserRemovedAction);
      if (action == null) break missingId;

      id = R.id.imageView4;
      ImageView icon = ViewBindings.findChildViewById(view, R.id.imageView4);
      if (icon == null) break missingId;

      // This is the last check. If only tvDescription is missing, id is R.id.tvDescription when
      // the break runs.
      id = R.id.tvDescription;
      TextView description = ViewBindings.findChildViewById(view, R.id.tvDescription);
      if (description == null) break missingId;

      return new UserRemovedBinding((ConstraintLayout) view, action, icon, description);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
