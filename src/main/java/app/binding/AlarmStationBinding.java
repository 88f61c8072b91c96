/*
 * Gives typed, final references to the nine child views of a layout whose root is a
 * ConstraintLayout, so callers read fields instead of searching the hierarchy. The static bind
 * method is the only entry point. It looks up each child by id under the given root in a fixed
 * order, stops at the first one that is absent and throws naming it, and calls the private
 * constructor only when all are found. getRoot later returns the same root view that was passed to
 * bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class AlarmStationBinding implements ViewBinding {
  /**
   * The view handed to bind, returned by getRoot to meet the ViewBinding contract.
   */
  private final ConstraintLayout rootLayout;

  public final Button btnAction;

  public final Guideline guideline17;

  public final Guideline guideline18;

  public final ImageView imageView15;

  public final ImageView ivAlarmStationLogo;

  public final TextView textView20;

  public final TextView tvAlarmStationDescription;

  public final TextView tvAlarmStationName;

  public final TextView tvAlarmStationPhone;

  /**
   * Private so instances come only from bind, which has already checked that no argument is null.
   */
  private AlarmStationBinding(ConstraintLayout rootLayout, Button btnAction, Guideline guideline17,
      Guideline guideline18, ImageView imageView15, ImageView ivAlarmStationLogo,
      TextView textView20, TextView tvAlarmStationDescription, TextView tvAlarmStationName,
      TextView tvAlarmStationPhone) {
    this.rootLayout = rootLayout;
    this.btnAction = btnAction;
    this.guideline17 = guideline17;
    this.guideline18 = guideline18;
    this.imageView15 = imageView15;
    this.ivAlarmStationLogo = ivAlarmStationLogo;
    this.textView20 = textView20;
    this.tvAlarmStationDescription = tvAlarmStationDescription;
    this.tvAlarmStationName = tvAlarmStationName;
    this.tvAlarmStationPhone = tvAlarmStationPhone;
  }

  public static AlarmStationBinding bind(View view) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Labeled block: any break skips the return and falls to the error code below, so the lines
    // after the block run only when a lookup failed.
    missingId: {
      id = R.id.btnAction;
      // The generic lookup is cast to Button on assignment, so a view with this id but another
      // class throws ClassCastException rather than the missing-view error.
      Button btnAction = ViewBindings.findChildViewById(view, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.guideline17;
      Guideline guideline17 = ViewBindings.findChildViewById(view, id);
      if (guideline17 == null) {
        break missingId;
      }

      id = R.id.guideline18;
      Guideline guideline18 = ViewBindings.findChildViewById(view, id);
      if (guideline18 == null) {
        break missingId;
      }

      id = R.id.imageView15;
      ImageView imageView15 = ViewBindings.findChildViewById(view, id);
      if (imageView15 == null) {
        break missingId;
      }

      id = R.id.ivAlarmStationLogo;
      ImageView ivAlarmStationLogo = ViewBindings.findChildViewById(view, id);
      if (ivAlarmStationLogo == null) {
        break missingId;
      }

      id = R.id.textView20;
      TextView textView20 = ViewBindings.findChildViewById(view, id);
      if (textView20 == null) {
        break missingId;
      }

      id = R.id.tvAlarmStationDescription;
      TextView tvAlarmStationDescription = ViewBindings.findChildViewById(view, id);
      if (tvAlarmStationDescription == null) {
        break missingId;
      }

      id = R.id.tvAlarmStationName;
      TextView tvAlarmStationName = ViewBindings.findChildViewById(view, id);
      if (tvAlarmStationName == null) {
        break missingId;
      }

      id = R.id.tvAlarmStationPhone;
      TextView tvAlarmStationPhone = ViewBindings.findChildViewById(view, id);
      if (tvAlarmStationPhone == null) {
        break missingId;
      }

      // The cast requires the root itself to be a ConstraintLayout; the lookups above search only
      // below the root, so its own type is first checked here.
      return new AlarmStationBinding((ConstraintLayout) view, btnAction, guideline17, guideline18,
          imageView15, ivAlarmStationLogo, textView20, tvAlarmStationDescription, tvAlarmStationName,
          tvAlarmStationPhone);
    }
    // Example: if btnAction and both guidelines are found but imageView15 is not, id still holds
    // R.id.imageView15 and the message names it; later views are never checked.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootLayout;
  }
}
