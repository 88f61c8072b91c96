/*
 * Keeps references to a button, two images and four text views inside a ConstraintLayout root.
 * bind resolves them by resource ID, stops with a NullPointerException naming the first absent ID,
 * and otherwise passes all seven to the private constructor, whose fields stay fixed afterwards.
 * getRoot gives back the view bind was called with.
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

public final class SensorTestDialogBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSensorTestStop;

  @NonNull
  public final ImageView ivDialogSensorTestModeClose;

  /**
   * Bound like the other children and kept final; the binding sets no image or state on it.
   */
  @NonNull
  public final ImageView ivSensorTestState;

  @NonNull
  public final TextView tvDialogSensorTestModeTitle;

  @NonNull
  public final TextView tvGrade2Hint;

  @NonNull
  public final TextView tvSensorTestName;

  @NonNull
  public final TextView tvSensorTestSignal;

  /**
   * Private; bind is the only caller and has already checked each argument for null.
   */
  private SensorTestDialogBinding2(@NonNull ConstraintLayout rootView,
      @NonNull Button btnSensorTestStop, @NonNull ImageView ivDialogSensorTestModeClose,
      @NonNull ImageView ivSensorTestState, @NonNull TextView tvDialogSensorTestModeTitle,
      @NonNull TextView tvGrade2Hint, @NonNull TextView tvSensorTestName,
      @NonNull TextView tvSensorTestSignal) {
    this.rootView = rootView;
    this.btnSensorTestStop = btnSensorTestStop;
    this.ivDialogSensorTestModeClose = ivDialogSensorTestModeClose;
    this.ivSensorTestState = ivSensorTestState;
    this.tvDialogSensorTestModeTitle = tvDialogSensorTestModeTitle;
    this.tvGrade2Hint = tvGrade2Hint;
    this.tvSensorTestName = tvSensorTestName;
    this.tvSensorTestSignal = tvSensorTestSignal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Looks the seven children up in field order and returns the binding. Example: with the root a
   * ConstraintLayout missing only tvGrade2Hint, the first four lookups succeed, the fifth returns
   * null, and the exception names tvGrade2Hint.
   */
  public static SensorTestDialogBinding2 bind(@NonNull View rootView) {
    int id;
    // Every failed check breaks out of this block to the throw below; the block itself ends only
    // by returning.
    missingId: {
      id = R.id.btnSensorTestStop;
      // Because the type comes from the variable, a view with this ID that is not a Button throws
      // ClassCastException, not the missing-ID error.
      Button btnSensorTestStop = ViewBindings.findChildViewById(rootView, id);
      if (btnSensorTestStop == null) {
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

      id = R.id.tvGrade2Hint;
      TextView tvGrade2Hint = ViewBindings.findChildViewById(rootView, id);
      if (tvGrade2Hint == null) {
        break missingId;
      }

      id = R.id.tvSensorTestName;
      TextView tvSensorTestName = ViewBindings.findChildViewById(rootView, id);
      if (tvSensorTestName == null) {
        break missingId;
      }

      id = R.id.tvSensorTestSignal;
      TextView tvSensorTestSignal = ViewBindings.findChildViewById(rootView, id);
      if (tvSensorTestSignal == null) {
        break missingId;
      }

      // The root cast happens only after all seven lookups, so a non-ConstraintLayout root fails
      // here with ClassCastException.
      return new SensorTestDialogBinding2((ConstraintLayout) rootView, btnSensorTestStop,
          ivDialogSensorTestModeClose, ivSensorTestState, tvDialogSensorTestModeTitle,
          tvGrade2Hint, tvSensorTestName, tvSensorTestSignal);
    }
    // Turns the last assigned id, the failing one, into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
