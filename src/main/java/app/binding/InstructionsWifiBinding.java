/*
 * Holds the button, ComposeView, RecyclerView and text of a ConstraintLayout-rooted screen built
 * from activity_instructions_wifi. The one-argument inflate delegates to the three-argument one.
 * That overload inflates without attaching, adds the root to the parent only on request, and
 * passes it to bind. bind looks the four children up by id in a fixed order and either returns the
 * filled object or throws a NullPointerException naming the first child not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class InstructionsWifiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnOtherInstructions;

  @NonNull
  public final ComposeView envMarker;

  /**
   * Bound to id rvInstructionsWifiSteps.
   */
  @NonNull
  public final RecyclerView wifiSteps;

  @NonNull
  public final TextView tvInstructionsEthernetHint;

  private InstructionsWifiBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnOtherInstructions, @NonNull ComposeView envMarker,
      @NonNull RecyclerView wifiSteps, @NonNull TextView tvInstructionsEthernetHint) {
    this.rootView = rootView;
    this.btnOtherInstructions = btnOtherInstructions;
    this.envMarker = envMarker;
    this.wifiSteps = wifiSteps;
    this.tvInstructionsEthernetHint = tvInstructionsEthernetHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionsWifiBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false mean nothing is attached, so the three-argument overload never calls
    // addView on this path.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstructionsWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true with a null parent, addView fails. Otherwise parent is used only
    // for layout params during inflation.
    View root = inflater.inflate(R.layout.activity_instructions_wifi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionsWifiBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnOtherInstructions;
      Button btnOtherInstructions = ViewBindings.findChildViewById(rootView, id);
      if (btnOtherInstructions == null) {
        break missingId;
      }

      // Shares the id cvEnvMarker with InstructionsRestartBinding and ManageableDevicesBinding;
      // each lookup is scoped to its own root.
      id = R.id.cvEnvMarker;
      ComposeView envMarker = ViewBindings.findChildViewById(rootView, id);
      if (envMarker == null) {
        break missingId;
      }

      id = R.id.rvInstructionsWifiSteps;
      RecyclerView wifiSteps = ViewBindings.findChildViewById(rootView, id);
      if (wifiSteps == null) {
        break missingId;
      }

      id = R.id.tvInstructionsEthernetHint;
      TextView tvInstructionsEthernetHint = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructionsEthernetHint == null) {
        break missingId;
      }

      // The cast comes after all four lookups, so a non-ConstraintLayout root fails here with a
      // ClassCastException.
      return new InstructionsWifiBinding((ConstraintLayout) rootView, btnOtherInstructions,
          envMarker, wifiSteps, tvInstructionsEthernetHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
