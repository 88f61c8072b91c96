/*
 * Ties a ConstraintLayout-rooted screen layout to its two required children, a ComposeView and a
 * RecyclerView. Either inflate overload builds activity_instructions_restart and delegates to
 * bind. bind finds both children by id and throws a NullPointerException naming whichever is
 * missing first.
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

public final class InstructionsRestartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView envMarker;

  @NonNull
  public final RecyclerView instructionsRestartSteps;

  private InstructionsRestartBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView envMarker, @NonNull RecyclerView instructionsRestartSteps) {
    this.rootView = rootView;
    this.envMarker = envMarker;
    this.instructionsRestartSteps = instructionsRestartSteps;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so nothing is attached and the addView branch is never
   * reached.
   */
  @NonNull
  public static InstructionsRestartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstructionsRestartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for layout params. Attachment, when asked for, happens through addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_instructions_restart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionsRestartBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // cvEnvMarker is checked first, so if both children are missing the message names it and not
      // the RecyclerView.
      id = R.id.cvEnvMarker;
      ComposeView envMarker = ViewBindings.findChildViewById(rootView, id);
      if (envMarker == null) {
        break missingId;
      }

      id = R.id.rvInstructionsRestartSteps;
      RecyclerView instructionsRestartSteps = ViewBindings.findChildViewById(rootView, id);
      if (instructionsRestartSteps == null) {
        break missingId;
      }

      // The cast follows both lookups; a root that is not a ConstraintLayout throws a
      // ClassCastException here.
      return new InstructionsRestartBinding((ConstraintLayout) rootView, envMarker,
          instructionsRestartSteps);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
