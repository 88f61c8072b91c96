/*
 * Holds typed references to the views of an edit-field layout: two checkboxes, an edit text and a
 * TextInputLayout, action and cancel buttons, a close icon, three guidelines and three text
 * labels. An instance can only come from bind, which looks up each view by id under an already
 * inflated root. bind either returns a binding with every view filled in or throws. No lookup is
 * optional, so every public field is non-null once construction succeeds.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import org.dorbezo.mss.R;

public final class EditFieldCheckboxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final CheckBox mobileAppCheckBox;

  @NonNull
  public final CheckBox panicButtonCheckBox;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final AppCompatEditText editField;

  @NonNull
  public final TextInputLayout editFieldLayout;

  @NonNull
  public final Guideline editFieldEnd;

  @NonNull
  public final Guideline editFieldStart;

  @NonNull
  public final TextView fieldTitle;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final Guideline pidEditTop;

  @NonNull
  public final TextView title;

  /**
   * Private so that bind, which has already null-checked each view, is the only caller; the fields
   * are final and never reassigned afterwards.
   */
  private EditFieldCheckboxBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
      @NonNull CheckBox mobileAppCheckBox, @NonNull CheckBox panicButtonCheckBox,
      @NonNull Button cancelButton, @NonNull ImageView closeIcon,
      @NonNull AppCompatEditText editField, @NonNull TextInputLayout editFieldLayout,
      @NonNull Guideline editFieldEnd, @NonNull Guideline editFieldStart,
      @NonNull TextView fieldTitle, @NonNull TextView hintText, @NonNull Guideline pidEditTop,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.mobileAppCheckBox = mobileAppCheckBox;
    this.panicButtonCheckBox = panicButtonCheckBox;
    this.cancelButton = cancelButton;
    this.closeIcon = closeIcon;
    this.editField = editField;
    this.editFieldLayout = editFieldLayout;
    this.editFieldEnd = editFieldEnd;
    this.editFieldStart = editFieldStart;
    this.fieldTitle = fieldTitle;
    this.hintText = hintText;
    this.pidEditTop = pidEditTop;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * rootView itself must be a ConstraintLayout, because it is cast once all lookups pass and any
   * other type then throws ClassCastException; the child views are found beneath it by id.
   */
  @NonNull
  public static EditFieldCheckboxBinding bind(@NonNull View rootView) {
    // Each view is looked up in turn; the first missing id is reported.
    int id;
    // id is assigned just before each lookup, so a break leaves the block with id still holding
    // the failed one; for example, if chkbxMobileApp is found but chkbxPanicButton is not, id
    // equals R.id.chkbxPanicButton at the throw.
    missingId: {
      id = R.id.chkbxMobileApp;
      CheckBox mobileAppCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (mobileAppCheckBox == null) {
        break missingId;
      }

      id = R.id.chkbxPanicButton;
      CheckBox panicButtonCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (panicButtonCheckBox == null) {
        break missingId;
      }

      id = R.id.etlEditField;
      AppCompatEditText editField = ViewBindings.findChildViewById(rootView, id);
      if (editField == null) {
        break missingId;
      }

      id = R.id.glEditFieldEnd;
      Guideline editFieldEnd = ViewBindings.findChildViewById(rootView, id);
      if (editFieldEnd == null) {
        break missingId;
      }

      id = R.id.glEditFieldStart;
      Guideline editFieldStart = ViewBindings.findChildViewById(rootView, id);
      if (editFieldStart == null) {
        break missingId;
      }

      id = R.id.glPidEditTop;
      Guideline pidEditTop = ViewBindings.findChildViewById(rootView, id);
      if (pidEditTop == null) {
        break missingId;
      }

      // Both button ids must resolve to Button instances; a view of another type under either id
      // makes the implicit generic cast throw ClassCastException instead of reaching the null
      // check.
      id = R.id.includeBtnEditFieldAction;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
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

      // The order of lookups only decides which id is reported when several views are missing; it
      // has no effect on the finished binding.
      id = R.id.tilEditField;
      TextInputLayout editFieldLayout = ViewBindings.findChildViewById(rootView, id);
      if (editFieldLayout == null) {
        break missingId;
      }

      id = R.id.tvEditFieldFieldTitle;
      TextView fieldTitle = ViewBindings.findChildViewById(rootView, id);
      if (fieldTitle == null) {
        break missingId;
      }

      id = R.id.tvEditFieldHint;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.tvEditFieldTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null; the arguments follow the
      // constructor's parameter order, not the lookup order.
      return new EditFieldCheckboxBinding((ConstraintLayout) rootView, actionButton,
          mobileAppCheckBox, panicButtonCheckBox, cancelButton, closeIcon, editField,
          editFieldLayout, editFieldEnd, editFieldStart, fieldTitle, hintText, pidEditTop, title);
    }
    // Reached only through a break; getResourceName turns the integer id into its
    // package:type/name form for the message, and a NullPointerException reports the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
