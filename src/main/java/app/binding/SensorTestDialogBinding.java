/*
 * Binds a sensor-test dialog layout whose root is a ConstraintLayout to a cancel button, two
 * images and four text views. bind fetches the seven children by id in declaration order and
 * builds the binding only if all of them are present. Otherwise it throws with the resource name
 * of the first missing id. The fields are public and final and are set once, and getRoot returns
 * the root for display.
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

public final class SensorTestDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Uses the same id, btnCancel, as the dialog bindings, but lookup is limited to this root, so
   * other layouts using that id do not interfere.
   */
  @NonNull
  public final Button btnCancel;

  @NonNull
  public final ImageView ivDialogSensorTestModeClose;

  @NonNull
  public final ImageView ivSensorTestState;

  @NonNull
  public final TextView tvDialogSensorTestModeTitle;

  @NonNull
  public final TextView tvHint;

  /**
   * tvHint and tvHint2 are separate views with separate ids, and both are required.
   */
  @NonNull
  public final TextView tvHint2;

  @NonNull
  public final TextView tvSensorTestName;

  private SensorTestDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
      @NonNull ImageView ivDialogSensorTestModeClose, @NonNull ImageView ivSensorTestState,
      @NonNull TextView tvDialogSensorTestModeTitle, @NonNull TextView tvHint,
      @NonNull TextView tvHint2, @NonNull TextView tvSensorTestName) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.ivDialogSensorTestModeClose = ivDialogSensorTestModeClose;
    this.ivSensorTestState = ivSensorTestState;
    this.tvDialogSensorTestModeTitle = tvDialogSensorTestModeTitle;
    this.tvHint = tvHint;
    this.tvHint2 = tvHint2;
    this.tvSensorTestName = tvSensorTestName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SensorTestDialogBinding bind(@NonNull View rootView) {
    int id;
    // The order of checks decides the reported id: if tvHint and tvSensorTestName are both
    // missing, the error names tvHint because it is checked first.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.ivDialogSensorTestModeClose;
      ImageView ivDialogSensorTestModeClose = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogSensorTestModeClose == null) {
        break missingId;
      }

      id = R.id.ivSensorTestState;
      ImageView ivSensorTestState = ViewBindings.findChildViewById(rootView, id);
      if (ivSensorTestState == null) {
        break missingId;
      }

      id = R.id.tvDialogSensorTestModeTitle;
      TextView tvDialogSensorTestModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogSensorTestModeTitle == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvHint2;
      TextView tvHint2 = ViewBindings.findChildViewById(rootView, id);
      if (tvHint2 == null) {
        break missingId;
      }

      id = R.id.tvSensorTestName;
      TextView tvSensorTestName = ViewBindings.findChildViewById(rootView, id);
      if (tvSensorTestName == null) {
        break missingId;
      }

      // Runs only after seven non-null results. A root of any type other than ConstraintLayout
      // causes a ClassCastException at this cast.
      return new SensorTestDialogBinding((ConstraintLayout) rootView, btnCancel,
          ivDialogSensorTestModeClose, ivSensorTestState, tvDialogSensorTestModeTitle, tvHint,
          tvHint2, tvSensorTestName);
    }
    // Turns the raw int id back into a readable name, such as org.dorbezo.mss:id/tvHint2, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
