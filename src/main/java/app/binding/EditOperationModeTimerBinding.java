/*
 * Binds a timeout selection dialog rooted in a ConstraintLayout. It holds action, cancel and close
 * controls, a title and info text, three guidelines, a RadioGroup and five radio buttons for the
 * timeout choices, including a disabled option. bind resolves all fourteen children by id in a
 * fixed order. It returns an instance only if every one is found, and otherwise throws a
 * NullPointerException with the first missing id's resource name. The header views use the same id
 * constants as EditOperationModeBinding2.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.dorbezo.mss.R;

public final class EditOperationModeTimerBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final Button action;

  public final Button cancel;

  public final ImageView close;

  public final Guideline guidelineEnd;

  public final Guideline guidelineStart;

  public final Guideline guidelineTop;

  public final TextView info;

  public final RadioButton minute1;

  public final RadioButton minutes3;

  public final RadioButton seconds10;

  public final RadioButton seconds30;

  /**
   * Bound from R.id.radioGroup4. It is looked up separately from the five buttons, so bind does
   * not check that those buttons sit inside this group.
   */
  public final RadioGroup timeoutGroup;

  public final TextView title;

  /**
   * Declared after title, but in the constructor and in bind it comes last among the radio
   * buttons, between minutes3 and title.
   */
  public final RadioButton disabled;

  /**
   * The constructor takes the radio buttons as seconds10, minute1, seconds30, minutes3, which is
   * neither field order nor ascending duration. The call in bind passes them in exactly this
   * order. All five share a type, so a misordered call would compile yet bind each field to
   * another button.
   */
  private EditOperationModeTimerBinding(ConstraintLayout root, Button action, Guideline guidelineEnd,
      Guideline guidelineStart, Guideline guidelineTop, Button cancel, ImageView close,
      RadioGroup timeoutGroup, RadioButton seconds10, RadioButton minute1,
      RadioButton seconds30, RadioButton minutes3, RadioButton disabled, TextView title,
      TextView info) {
    this.root = root;
    this.action = action;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.guidelineTop = guidelineTop;
    this.cancel = cancel;
    this.close = close;
    this.timeoutGroup = timeoutGroup;
    this.seconds10 = seconds10;
    this.minute1 = minute1;
    this.seconds30 = seconds30;
    this.minutes3 = minutes3;
    this.disabled = disabled;
    this.title = title;
    this.info = info;
  }

  public static EditOperationModeTimerBinding bind(View view) {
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

      // From here the lookup order is the group, then rb10Seconds, rb1Minute, rb30Seconds,
      // rb3Minutes and rbDisabled. A layout lacking both rb1Minute and tvInfo therefore reports
      // rb1Minute.
      id = R.id.radioGroup4;
      RadioGroup timeoutGroup = ViewBindings.findChildViewById(view, R.id.radioGroup4);
      if (timeoutGroup == null) break missingId;

      id = R.id.rb10Seconds;
      RadioButton seconds10 = ViewBindings.findChildViewById(view, R.id.rb10Seconds);
      if (seconds10 == null) break missingId;

      id = R.id.rb1Minute;
      RadioButton minute1 = ViewBindings.findChildViewById(view, R.id.rb1Minute);
      if (minute1 == null) break missingId;

      id = R.id.rb30Seconds;
      RadioButton seconds30 = ViewBindings.findChildViewById(view, R.id.rb30Seconds);
      if (seconds30 == null) break missingId;

      id = R.id.rb3Minutes;
      RadioButton minutes3 = ViewBindings.findChildViewById(view, R.id.rb3Minutes);
      if (minutes3 == null) break missingId;

      id = R.id.rbDisabled;
      RadioButton disabled = ViewBindings.findChildViewById(view, R.id.rbDisabled);
      if (disabled == null) break missingId;

      id = R.id.tvEditOperationModeTitle;
      TextView title = ViewBindings.findChildViewById(view, R.id.tvEditOperationModeTitle);
      if (title == null) break missingId;

      id = R.id.tvInfo;
      TextView info = ViewBindings.findChildViewById(view, R.id.tvInfo);
      if (info == null) break missingId;

      // All fourteen lookups succeeded. The root cast throws a ClassCastException if the view is
      // some other ViewGroup type.
      return new EditOperationModeTimerBinding((ConstraintLayout) view, action, guidelineEnd, guidelineStart, guidelineTop, cancel, close, timeoutGroup, seconds10, minute1, seconds30, minutes3, disabled, title, info);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
