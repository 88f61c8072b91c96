/*
 * Binds an operation-mode editing dialog rooted in a ConstraintLayout: action and cancel buttons,
 * a close image, a title, three radio buttons and three guidelines. bind looks up each id among
 * the children of the given view in a fixed order. It returns a filled instance, or throws a
 * NullPointerException carrying the resource name of the first id that was not found. Field names
 * differ from the layout ids, so the mapping between them is fixed inside bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.dorbezo.mss.R;

public final class EditOperationModeBinding2 implements ViewBinding {
  private final ConstraintLayout root;

  public final Button action;

  public final Button cancel;

  public final ImageView close;

  /**
   * The guidelines and close come from the same R.id constants that EditFieldBinding6 binds:
   * glEditFieldEnd, glEditFieldStart, glPidEditTop and ivEditFieldClose.
   */
  public final Guideline guidelineEnd;

  public final Guideline guidelineStart;

  public final Guideline guidelineTop;

  /**
   * rbSignalTest, rbSignalTestGrade2 and rbTriggerTest are bound as separate fields; bind does not
   * look up any RadioGroup for them.
   */
  public final RadioButton signalTest;

  public final RadioButton signalTestGrade2;

  public final RadioButton triggerTest;

  public final TextView title;

  /**
   * Parameter order differs from field declaration order, with the guidelines coming before cancel
   * and close. The call in bind must follow this order, and same-typed neighbours would still
   * compile if swapped.
   */
  private EditOperationModeBinding2(ConstraintLayout root, Button action, Guideline guidelineEnd,
      Guideline guidelineStart, Guideline guidelineTop, Button cancel, ImageView close,
      RadioButton signalTest, RadioButton signalTestGrade2, RadioButton triggerTest,
      TextView title) {
    this.root = root;
    this.action = action;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.guidelineTop = guidelineTop;
    this.cancel = cancel;
    this.close = close;
    this.signalTest = signalTest;
    this.signalTestGrade2 = signalTestGrade2;
    this.triggerTest = triggerTest;
    this.title = title;
  }

  /**
   * Example: with every view present except rbTriggerTest, the first eight lookups succeed, id
   * becomes R.id.rbTriggerTest, the break skips the return, and the exception names that id.
   */
  public static EditOperationModeBinding2 bind(View view) {
    int id;
    missingId: {
      id = R.id.btnEditOperationModeAction;
      Button action = ViewBindings.findChildViewById(view, R.id.btnEditOperationModeAction);
      if (action == null) break missingId;

      id = R.id.glEditFieldEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(view, R.id.glEditFieldEnd);
      if (guidelineEnd == null) break missingId;

      id = R.id.glEditFieldStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(view, R.id.glEditFieldStart);
      if (guidelineStart == null) break missingId;

      id = R.id.glPidEditTop;
      Guideline guidelineTop = ViewBindings.findChildViewById(view, R.id.glPidEditTop);
      if (guidelineTop == null) break missingId;

      id = R.id.includeBtnEditOperationModeCancel;
      Button cancel = ViewBindings.findChildViewById(view, R.id.includeBtnEditOperationModeCancel);
      if (cancel == null) break missingId;

      id = R.id.ivEditFieldClose;
      ImageView close = ViewBindings.findChildViewById(view, R.id.ivEditFieldClose);
      if (close == null) break missingId;

      id = R.id.rbSignalTest;
      RadioButton signalTest = ViewBindings.findChildViewById(view, R.id.rbSignalTest);
      if (signalTest == null) break missingId;

      id = R.id.rbSignalTestGrade2;
      RadioButton signalTestGrade2 = ViewBindings.findChildViewById(view, R.id.rbSignalTestGrade2);
      if (signalTestGrade2 == null) break missingId;

      id = R.id.rbTriggerTest;
      RadioButton triggerTest = ViewBindings.findChildViewById(view, R.id.rbTriggerTest);
      if (triggerTest == null) break missingId;

      id = R.id.tvEditOperationModeTitle;
      TextView title = ViewBindings.findChildViewById(view, R.id.tvEditOperationModeTitle);
      if (title == null) break missingId;

      return new EditOperationModeBinding2((ConstraintLayout) view, action, guidelineEnd, guidelineStart, guidelineTop, cancel, close, signalTest, signalTestGrade2, triggerTest, title);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
