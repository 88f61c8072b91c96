/*
 * Binds a ConstraintLayout root to one button, two guidelines and a text view, found by resource
 * ID in bind and stored in final fields for callers to read.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class HintActionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final Guideline guideline17;

  @NonNull
  public final Guideline guideline18;

  @NonNull
  public final TextView tvHint;

  private HintActionBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAction,
      @NonNull Guideline guideline17, @NonNull Guideline guideline18, @NonNull TextView tvHint) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.guideline17 = guideline17;
    this.guideline18 = guideline18;
    this.tvHint = tvHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up four children in order and builds the binding. Example: if R.id.guideline17 is
   * missing, the loop of checks breaks there, guideline18 and tvHint are never looked up, and the
   * exception names guideline17.
   */
  public static HintActionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.guideline17;
      Guideline guideline17 = ViewBindings.findChildViewById(rootView, id);
      if (guideline17 == null) {
        break missingId;
      }

      id = R.id.guideline18;
      Guideline guideline18 = ViewBindings.findChildViewById(rootView, id);
      if (guideline18 == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      // The root cast runs last and throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new HintActionBinding((ConstraintLayout) rootView, btnAction, guideline17, guideline18,
          tvHint);
    }
    // Converts the failed numeric ID into its resource name so the exception says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
