/*
 * Binds a button, an image and a text inside a ConstraintLayout-rooted layout to typed fields.
 * Instances are made only by bind, which looks the three up by id, throws a NullPointerException
 * naming the first missing one, and otherwise wraps them with the cast root.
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

public final class RemovedDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound to id btnUserRemovedAction.
   */
  @NonNull
  public final Button action;

  /**
   * Bound to id ivRemovedDeviceDevice.
   */
  @NonNull
  public final ImageView deviceIcon;

  @NonNull
  public final TextView message;

  private RemovedDeviceBinding(@NonNull ConstraintLayout rootView, @NonNull Button action,
      @NonNull ImageView deviceIcon, @NonNull TextView message) {
    this.rootView = rootView;
    this.action = action;
    this.deviceIcon = deviceIcon;
    this.message = message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemovedDeviceBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The views are checked in the order button, image, text; with only the text missing, the
    // message names tvRemovedDeviceMessage.
    missingId: {
      id = R.id.btnUserRemovedAction;
      Button action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.ivRemovedDeviceDevice;
      ImageView deviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceIcon == null) {
        break missingId;
      }

      id = R.id.tvRemovedDeviceMessage;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The cast comes after the lookups, so a root of another type passes them and then throws a
      // ClassCastException.
      return new RemovedDeviceBinding((ConstraintLayout) rootView, action, deviceIcon, message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
