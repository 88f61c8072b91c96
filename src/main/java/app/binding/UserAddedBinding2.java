/*
 * Binds a confirmation layout rooted in a ConstraintLayout that holds an action button, an icon
 * and a message TextView. bind finds the three children by id and returns the instance, or throws
 * a NullPointerException naming the first id not found.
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

public final class UserAddedBinding2 implements ViewBinding {
  private final ConstraintLayout root;

  public final Button action;

  public final ImageView icon;

  public final TextView message;

  private UserAddedBinding2(ConstraintLayout root, Button action, ImageView icon, TextView message) {
    this.root = root;
    this.action = action;
    this.icon = icon;
    this.message = message;
  }

  public static UserAddedBinding2 bind(View view) {
    int id;
    missingId: {
      id = R.id.btnUserAddedAction;
      Button action = ViewBindings.findChildViewById(view, R.id.btnUserAddedAction);
      if (action == null) break missingId;

      // The icon is looked up as R.id.imageView4, the same constant UserRemovedBinding uses for
      // its icon.
      id = R.id.imageView4;
      ImageView icon = ViewBindings.findChildViewById(view, R.id.imageView4);
      if (icon == null) break missingId;

      id = R.id.tvUserAddedMessage;
      TextView message = ViewBindings.findChildViewById(view, R.id.tvUserAddedMessage);
      if (message == null) break missingId;

      // Only reached when all three views exist. The passed view itself must be a
      // ConstraintLayout, or the cast throws.
      return new UserAddedBinding2((ConstraintLayout) view, action, icon, message);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
