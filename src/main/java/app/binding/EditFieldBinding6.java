/*
 * Binds the views of an edit dialog layout rooted in a ConstraintLayout: an action button, a
 * cancel button, a close image, a number picker, two text views and three Guideline objects. bind
 * searches the children of the supplied view for each id in turn and builds the instance only when
 * all nine are present. Otherwise it throws a NullPointerException with the resource name of the
 * first missing id. The fields are final and set once in the constructor, and getRoot hands back
 * the same view given to bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.dorbezo.mss.R;

public final class EditFieldBinding6 implements ViewBinding {
  private final ConstraintLayout root;

  public final Button btnEditFieldAction;

  public final Guideline glEditFieldEnd;

  public final Guideline glEditFieldStart;

  /**
   * Bound from R.id.glPidEditTop. The guidelines are looked up like any other child, so a layout
   * without them makes bind throw.
   */
  public final Guideline glPidEditTop;

  public final Button includeBtnEditFieldCancel;

  public final ImageView ivEditFieldClose;

  public final NumberPicker npEditFieldSensorSectionNumberPicker;

  public final TextView textView15;

  public final TextView tvEditFieldTitle;

  /**
   * Argument order here matches the single call in bind. Several parameters share a type (three
   * Guidelines, two Buttons, two TextViews), so a reordered call would compile while binding
   * fields to the wrong views.
   */
  private EditFieldBinding6(ConstraintLayout root, Button btnEditFieldAction,
      Guideline glEditFieldEnd, Guideline glEditFieldStart, Guideline glPidEditTop,
      Button includeBtnEditFieldCancel, ImageView ivEditFieldClose,
      NumberPicker npEditFieldSensorSectionNumberPicker, TextView textView15,
      TextView tvEditFieldTitle) {
    this.root = root;
    this.btnEditFieldAction = btnEditFieldAction;
    this.glEditFieldEnd = glEditFieldEnd;
    this.glEditFieldStart = glEditFieldStart;
    this.glPidEditTop = glPidEditTop;
    this.includeBtnEditFieldCancel = includeBtnEditFieldCancel;
    this.ivEditFieldClose = ivEditFieldClose;
    this.npEditFieldSensorSectionNumberPicker = npEditFieldSensorSectionNumberPicker;
    this.textView15 = textView15;
    this.tvEditFieldTitle = tvEditFieldTitle;
  }

  public static EditFieldBinding6 bind(View view) {
    int id;
    // The labeled block lets each null check jump straight to the throw below. id is updated
    // before every lookup, so at the throw it holds the id of the view that was not found.
    missingId: {
      id = R.id.btnEditFieldAction;
      Button btnEditFieldAction = ViewBindings.findChildViewById(view, R.id.btnEditFieldAction);
      if (btnEditFieldAction == null) break missingId;

      id = R.id.glEditFieldEnd;
      Guideline glEditFieldEnd = ViewBindings.findChildViewById(view, R.id.glEditFieldEnd);
      if (glEditFieldEnd == null) break missingId;

      id = R.id.glEditFieldStart;
      Guideline glEditFieldStart = ViewBindings.findChildViewById(view, R.id.glEditFieldStart);
      if (glEditFieldStart == null) break missingId;

      id = R.id.glPidEditTop;
      Guideline glPidEditTop = ViewBindings.findChildViewById(view, R.id.glPidEditTop);
      if (glPidEditTop == null) break missingId;

      id = R.id.includeBtnEditFieldCancel;
      Button includeBtnEditFieldCancel = ViewBindings.findChildViewById(view, R.id.includeBtnEditFieldCancel);
      if (includeBtnEditFieldCancel == null) break missingId;

      id = R.id.ivEditFieldClose;
      ImageView ivEditFieldClose = ViewBindings.findChildViewById(view, R.id.ivEditFieldClose);
      if (ivEditFieldClose == null) break missingId;

      id = R.id.npEditFieldSensorSectionNumberPicker;
      NumberPicker npEditFieldSensorSectionNumberPicker = ViewBindings.findChildViewById(view, R.id.npEditFieldSensorSectionNumberPicker);
      if (npEditFieldSensorSectionNumberPicker == null) break missingId;

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(view, R.id.textView15);
      if (textView15 == null) break missingId;

      id = R.id.tvEditFieldTitle;
      TextView tvEditFieldTitle = ViewBindings.findChildViewById(view, R.id.tvEditFieldTitle);
      if (tvEditFieldTitle == null) break missingId;

      // Reached only when all nine lookups succeeded. The cast assumes the root itself is a
      // ConstraintLayout, since ViewBindings.findChildViewById searches only below the root.
      return new EditFieldBinding6((ConstraintLayout) view, btnEditFieldAction, glEditFieldEnd, glEditFieldStart, glPidEditTop, includeBtnEditFieldCancel, ivEditFieldClose, npEditFieldSensorSectionNumberPicker, textView15, tvEditFieldTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
