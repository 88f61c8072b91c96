/*
 * Wraps an inflated layout whose root is a ConstraintLayout and keeps typed references to twelve
 * of its children, including a second ConstraintLayout and a radio group with two buttons. The
 * static bind resolves the children one at a time by resource ID and hands them to the private
 * constructor. If any ID is absent, it stops and throws NullPointerException naming that ID. Once
 * built, the binding only reads its fields, and getRoot returns the root passed to bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class EditFieldLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnEditFieldAction;

  /**
   * A ConstraintLayout found among the root's descendants; findChildViewById never returns the
   * root itself, so this is always a different view from rootView.
   */
  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final Guideline glEditFieldEnd;

  @NonNull
  public final Guideline glEditFieldStart;

  @NonNull
  public final Guideline glPidEditTop;

  @NonNull
  public final Button includeBtnEditFieldCancel;

  @NonNull
  public final ImageView ivEditFieldClose;

  /**
   * Only two radio buttons are bound here, so a layout with a third button still binds, but that
   * button has no field.
   */
  @NonNull
  public final RadioButton rbEditFieldSensorSectionRadioGroupButton1;

  @NonNull
  public final RadioButton rbEditFieldSensorSectionRadioGroupButton2;

  @NonNull
  public final RadioGroup rgEditFieldSensorSectionRadioGroup;

  @NonNull
  public final TextView tvEditFieldSensorSectionRadioGroupHint;

  @NonNull
  public final TextView tvEditFieldTitle;

  /**
   * Called only from bind once every lookup has returned a non-null view; each argument is stored
   * unchanged.
   */
  private EditFieldLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnEditFieldAction, @NonNull ConstraintLayout constraintLayout2,
      @NonNull Guideline glEditFieldEnd, @NonNull Guideline glEditFieldStart,
      @NonNull Guideline glPidEditTop, @NonNull Button includeBtnEditFieldCancel,
      @NonNull ImageView ivEditFieldClose,
      @NonNull RadioButton rbEditFieldSensorSectionRadioGroupButton1,
      @NonNull RadioButton rbEditFieldSensorSectionRadioGroupButton2,
      @NonNull RadioGroup rgEditFieldSensorSectionRadioGroup,
      @NonNull TextView tvEditFieldSensorSectionRadioGroupHint, @NonNull TextView tvEditFieldTitle) {
    this.rootView = rootView;
    this.btnEditFieldAction = btnEditFieldAction;
    this.constraintLayout2 = constraintLayout2;
    this.glEditFieldEnd = glEditFieldEnd;
    this.glEditFieldStart = glEditFieldStart;
    this.glPidEditTop = glPidEditTop;
    this.includeBtnEditFieldCancel = includeBtnEditFieldCancel;
    this.ivEditFieldClose = ivEditFieldClose;
    this.rbEditFieldSensorSectionRadioGroupButton1 = rbEditFieldSensorSectionRadioGroupButton1;
    this.rbEditFieldSensorSectionRadioGroupButton2 = rbEditFieldSensorSectionRadioGroupButton2;
    this.rgEditFieldSensorSectionRadioGroup = rgEditFieldSensorSectionRadioGroup;
    this.tvEditFieldSensorSectionRadioGroupHint = tvEditFieldSensorSectionRadioGroupHint;
    this.tvEditFieldTitle = tvEditFieldTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Resolves the children in the order of the checks below and throws NullPointerException for the
   * first one missing. Because a missing view ends the lookups at once, the reported ID can only
   * be the earliest missing one in that order.
   */
  public static EditFieldLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block by break is the only way to reach the throw; the normal path ends in the
    // return inside it.
    missingId: {
      id = R.id.btnEditFieldAction;
      Button btnEditFieldAction = ViewBindings.findChildViewById(rootView, id);
      if (btnEditFieldAction == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      // The variable's type fixes the expected class: a view with this ID that is not a
      // ConstraintLayout causes ClassCastException here, not a missing-ID error.
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.glEditFieldEnd;
      Guideline glEditFieldEnd = ViewBindings.findChildViewById(rootView, id);
      if (glEditFieldEnd == null) {
        break missingId;
      }

      id = R.id.glEditFieldStart;
      Guideline glEditFieldStart = ViewBindings.findChildViewById(rootView, id);
      if (glEditFieldStart == null) {
        break missingId;
      }

      // Three guidelines are required like any other view, so removing any one of them from the
      // layout makes bind throw.
      id = R.id.glPidEditTop;
      Guideline glPidEditTop = ViewBindings.findChildViewById(rootView, id);
      if (glPidEditTop == null) {
        break missingId;
      }

      id = R.id.includeBtnEditFieldCancel;
      Button includeBtnEditFieldCancel = ViewBindings.findChildViewById(rootView, id);
      if (includeBtnEditFieldCancel == null) {
        break missingId;
      }

      id = R.id.ivEditFieldClose;
      ImageView ivEditFieldClose = ViewBindings.findChildViewById(rootView, id);
      if (ivEditFieldClose == null) {
        break missingId;
      }

      id = R.id.rbEditFieldSensorSectionRadioGroupButton1;
      RadioButton rbEditFieldSensorSectionRadioGroupButton1 = ViewBindings.findChildViewById(rootView, id);
      if (rbEditFieldSensorSectionRadioGroupButton1 == null) {
        break missingId;
      }

      id = R.id.rbEditFieldSensorSectionRadioGroupButton2;
      RadioButton rbEditFieldSensorSectionRadioGroupButton2 = ViewBindings.findChildViewById(rootView, id);
      if (rbEditFieldSensorSectionRadioGroupButton2 == null) {
        break missingId;
      }

      id = R.id.rgEditFieldSensorSectionRadioGroup;
      RadioGroup rgEditFieldSensorSectionRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (rgEditFieldSensorSectionRadioGroup == null) {
        break missingId;
      }

      id = R.id.tvEditFieldSensorSectionRadioGroupHint;
      TextView tvEditFieldSensorSectionRadioGroupHint = ViewBindings.findChildViewById(rootView, id);
      if (tvEditFieldSensorSectionRadioGroupHint == null) {
        break missingId;
      }

      id = R.id.tvEditFieldTitle;
      TextView tvEditFieldTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEditFieldTitle == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout is done last, so a root of another type is reported by
      // ClassCastException only after all twelve children have been found.
      return new EditFieldLayoutBinding((ConstraintLayout) rootView, btnEditFieldAction,
          constraintLayout2, glEditFieldEnd, glEditFieldStart, glPidEditTop, includeBtnEditFieldCancel,
          ivEditFieldClose, rbEditFieldSensorSectionRadioGroupButton1,
          rbEditFieldSensorSectionRadioGroupButton2, rgEditFieldSensorSectionRadioGroup,
          tvEditFieldSensorSectionRadioGroupHint, tvEditFieldTitle);
    }
    // id still holds the failed lookup's ID, so the resource name in the message identifies which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
