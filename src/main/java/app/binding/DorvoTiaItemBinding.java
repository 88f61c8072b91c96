/*
 * Binds a small item's view tree, one image and three text views, to typed fields. `bind` requires
 * all four ids beneath the given root and reports the first missing one through a
 * `NullPointerException`. Otherwise it wraps the views together with the root, cast to
 * `ConstraintLayout`.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class DorvoTiaItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDorvoTia;

  @NonNull
  public final TextView tvDorvoTiaConnectionChannelsStates;

  @NonNull
  public final TextView tvDorvoTiaLink;

  @NonNull
  public final TextView tvDorvoTiaName;

  /**
   * Stores references only; the three `TextView` arguments must keep the same order `bind` uses.
   */
  private DorvoTiaItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivDorvoTia,
      @NonNull TextView tvDorvoTiaConnectionChannelsStates, @NonNull TextView tvDorvoTiaLink,
      @NonNull TextView tvDorvoTiaName) {
    this.rootView = rootView;
    this.ivDorvoTia = ivDorvoTia;
    this.tvDorvoTiaConnectionChannelsStates = tvDorvoTiaConnectionChannelsStates;
    this.tvDorvoTiaLink = tvDorvoTiaLink;
    this.tvDorvoTiaName = tvDorvoTiaName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * `findChildViewById` skips the root itself and returns null when `rootView` is not a
   * `ViewGroup`. Passing a bare leaf view therefore fails on the first id, `ivDorvoTia`.
   */
  @NonNull
  public static DorvoTiaItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.ivDorvoTia;
      ImageView ivDorvoTia = ViewBindings.findChildViewById(rootView, id);
      if (ivDorvoTia == null) {
        break missingId;
      }

      id = R.id.tvDorvoTiaConnectionChannelsStates;
      TextView tvDorvoTiaConnectionChannelsStates = ViewBindings.findChildViewById(rootView, id);
      if (tvDorvoTiaConnectionChannelsStates == null) {
        break missingId;
      }

      id = R.id.tvDorvoTiaLink;
      TextView tvDorvoTiaLink = ViewBindings.findChildViewById(rootView, id);
      if (tvDorvoTiaLink == null) {
        break missingId;
      }

      id = R.id.tvDorvoTiaName;
      TextView tvDorvoTiaName = ViewBindings.findChildViewById(rootView, id);
      if (tvDorvoTiaName == null) {
        break missingId;
      }

      // Reached only after all four lookups return non-null. The cast throws `ClassCastException`
      // if the root is not a `ConstraintLayout`.
      return new DorvoTiaItemBinding((ConstraintLayout) rootView, ivDorvoTia,
          tvDorvoTiaConnectionChannelsStates, tvDorvoTiaLink, tvDorvoTiaName);
    }
    // The message carries the full resource name of whichever of the four ids was being looked up
    // when the block was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
