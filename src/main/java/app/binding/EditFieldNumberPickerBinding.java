/*
 * Gives typed access to the views of an edit dialog built around a NumberPicker: a holder layout,
 * three guidelines, action and cancel buttons, a close icon and two text views. bind is the single
 * entry point; it finds each view by id under a supplied root. The private constructor receives
 * the views only once none of them is null. A missing view stops binding with an exception that
 * names that view's resource id.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class EditFieldNumberPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  /**
   * Found by id under the root, unlike rootView, which is the root passed to bind itself.
   */
  @NonNull
  public final ConstraintLayout holderLayout;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final Guideline topGuideline;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final NumberPicker sectionPicker;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView infoText;

  private EditFieldNumberPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button actionButton, @NonNull ConstraintLayout holderLayout,
      @NonNull Guideline endGuideline, @NonNull Guideline startGuideline,
      @NonNull Guideline topGuideline, @NonNull Button cancelButton, @NonNull ImageView closeIcon,
      @NonNull NumberPicker sectionPicker, @NonNull TextView titleText, @NonNull TextView infoText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.holderLayout = holderLayout;
    this.endGuideline = endGuideline;
    this.startGuideline = startGuideline;
    this.topGuideline = topGuideline;
    this.cancelButton = cancelButton;
    this.closeIcon = closeIcon;
    this.sectionPicker = sectionPicker;
    this.titleText = titleText;
    this.infoText = infoText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be a ConstraintLayout because it is cast when the binding is built; a root of
   * any other type fails with ClassCastException after the lookups succeed.
   */
  @NonNull
  public static EditFieldNumberPickerBinding bind(@NonNull View rootView) {
    // Each view is looked up in turn; the first missing id is reported.
    int id;
    // A break carries control past the return with id still set to the failed lookup; for example,
    // if only npEditFieldSensorSectionNumberPicker is absent, the seven earlier lookups succeed
    // and the message names that picker's id.
    missingId: {
      id = R.id.btnEditFieldAction;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.clHolder;
      ConstraintLayout holderLayout = ViewBindings.findChildViewById(rootView, id);
      if (holderLayout == null) {
        break missingId;
      }

      id = R.id.glEditFieldEnd;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.glEditFieldStart;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.glPidEditTop;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
      if (topGuideline == null) {
        break missingId;
      }

      id = R.id.includeBtnEditFieldCancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.ivEditFieldClose;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      // A view with this id that is not a NumberPicker throws ClassCastException at this
      // assignment instead of reaching the null check.
      id = R.id.npEditFieldSensorSectionNumberPicker;
      NumberPicker sectionPicker = ViewBindings.findChildViewById(rootView, id);
      if (sectionPicker == null) {
        break missingId;
      }

      id = R.id.tvEditFieldTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      // All ten lookups have succeeded by this point, so every view handed to the constructor is
      // non-null.
      return new EditFieldNumberPickerBinding((ConstraintLayout) rootView, actionButton, holderLayout,
          endGuideline, startGuideline, topGuideline, cancelButton, closeIcon, sectionPicker,
          titleText, infoText);
    }
    // Reached only through a break; the resource name, not the raw integer, identifies the missing
    // view in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
