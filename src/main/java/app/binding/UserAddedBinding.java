/*
 * Binds a layout with a ConstraintLayout root to one button, one image and two text views. bind
 * finds the four children by id and returns a binding holding them. If any view is absent, it
 * throws with the resource name of the first missing id.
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

public final class UserAddedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnUserAddedAction;

  /**
   * The id imageView4 also appears in WifiConnectedBinding, but each binding looks it up only
   * under its own root.
   */
  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView textView19;

  @NonNull
  public final TextView tvUserAddedMessage;

  private UserAddedBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnUserAddedAction,
      @NonNull ImageView imageView4, @NonNull TextView textView19,
      @NonNull TextView tvUserAddedMessage) {
    this.rootView = rootView;
    this.btnUserAddedAction = btnUserAddedAction;
    this.imageView4 = imageView4;
    this.textView19 = textView19;
    this.tvUserAddedMessage = tvUserAddedMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserAddedBinding bind(@NonNull View rootView) {
    int id;
    // A break here jumps past the return to the throw, with id still set to the failed lookup.
    missingId: {
      id = R.id.btnUserAddedAction;
      Button btnUserAddedAction = ViewBindings.findChildViewById(rootView, id);
      if (btnUserAddedAction == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.textView19;
      TextView textView19 = ViewBindings.findChildViewById(rootView, id);
      if (textView19 == null) {
        break missingId;
      }

      id = R.id.tvUserAddedMessage;
      TextView tvUserAddedMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvUserAddedMessage == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root and is reached only when all four views were
      // found.
      return new UserAddedBinding((ConstraintLayout) rootView, btnUserAddedAction, imageView4,
          textView19, tvUserAddedMessage);
    }
    // For example, a layout without textView19 passes two lookups, breaks on the third, and yields
    // org.dorbezo.mss:id/textView19 for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
