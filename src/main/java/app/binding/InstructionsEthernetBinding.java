/*
 * Inflates or binds a view tree holding a `ComposeView` and a `RecyclerView`. Both `inflate` forms
 * funnel into `bind`. `bind` requires both ids beneath the root, throws a `NullPointerException`
 * naming the first one missing, and otherwise wraps both views with the root cast to
 * `ConstraintLayout`.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class InstructionsEthernetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView cvEnvMarker;

  @NonNull
  public final RecyclerView rvInstructionsEtherneSteps;

  private InstructionsEthernetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView cvEnvMarker, @NonNull RecyclerView rvInstructionsEtherneSteps) {
    this.rootView = rootView;
    this.cvEnvMarker = cvEnvMarker;
    this.rvInstructionsEtherneSteps = rvInstructionsEtherneSteps;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. With a null parent, the inflater has no parent to
   * build layout parameters from for the root's layout attributes.
   */
  @NonNull
  public static InstructionsEthernetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed only so the inflater can create fitting layout parameters; attaching is
   * done by hand afterwards. With `attachToParent` true, `parent` must be non-null, because
   * `addView` is called on it.
   */
  @NonNull
  public static InstructionsEthernetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_instructions_ethernet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionsEthernetBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.cvEnvMarker;
      ComposeView cvEnvMarker = ViewBindings.findChildViewById(rootView, id);
      if (cvEnvMarker == null) {
        break missingId;
      }

      id = R.id.rvInstructionsEtherneSteps;
      RecyclerView rvInstructionsEtherneSteps = ViewBindings.findChildViewById(rootView, id);
      if (rvInstructionsEtherneSteps == null) {
        break missingId;
      }

      // Reached only when both views were found. The cast throws `ClassCastException` if the root
      // is not a `ConstraintLayout`.
      return new InstructionsEthernetBinding((ConstraintLayout) rootView, cvEnvMarker,
          rvInstructionsEtherneSteps);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
