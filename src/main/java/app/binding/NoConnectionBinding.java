/*
 * Binds a layout with a single text view: bind requires a TextView with id tvNoConnection under a
 * ConstraintLayout root. It returns a binding holding both views, or throws naming that id if the
 * view is absent.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class NoConnectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvNoConnection;

  private NoConnectionBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvNoConnection) {
    this.rootView = rootView;
    this.tvNoConnection = tvNoConnection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoConnectionBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the only id this error path can ever report is tvNoConnection.
    missingId: {
      id = R.id.tvNoConnection;
      TextView tvNoConnection = ViewBindings.findChildViewById(rootView, id);
      if (tvNoConnection == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even though the
      // text view was found.
      return new NoConnectionBinding((ConstraintLayout) rootView, tvNoConnection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
