/*
 * Collects the views of a card layout: a CardView, two inner ConstraintLayouts, eleven FieldView
 * rows, a guideline, two ImageViews, two TextViews, and one included sub-layout bound through
 * NoConnectionBinding. Only bind is offered, so callers inflate the layout themselves and pass its
 * root. bind resolves each id in a fixed order and hands the include to NoConnectionBinding.bind.
 * It returns an instance only when every lookup succeeds, and otherwise throws naming the first id
 * not found.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;
import org.dorbezo.mss.general.FieldView;

public final class ZoneDetailsBinding implements ViewBinding {
  /**
   * This is the view passed to bind, not allContainer, which is a descendant found by its own id.
   */
  private final ConstraintLayout rootView;

  public final CardView cardView;

  public final ConstraintLayout allContainer;

  public final ConstraintLayout cardParametersContainer;

  /**
   * The binding only finds and casts these rows. A layout entry that has one of these ids but a
   * different view type fails with ClassCastException inside bind.
   */
  public final FieldView armDisarmInputField;

  public final FieldView entryDelayField;

  public final FieldView exitDelayField;

  public final FieldView forceArmField;

  public final FieldView groupField;

  public final FieldView installationField;

  public final FieldView armStayDelayEntryField;

  public final FieldView armStayDelayExitField;

  public final FieldView violationCheckTimeField;

  public final FieldView violationImpulseCountField;

  public final FieldView zoneNameField;

  /**
   * Bound even though it only positions other views, so its absence still makes bind throw.
   */
  public final Guideline guideline;

  /**
   * Holds the binding built for the included layout, not the include's root View.
   */
  public final NoConnectionBinding noConnectionView;

  public final ImageView alarmIcon;

  public final ImageView deviceIcon;

  public final TextView indexAndTypeText;

  public final TextView sensorTestModeText;

  /**
   * Private constructor whose argument order must mirror the call in bind. Eleven neighbouring
   * FieldView parameters share a type, so a swap would compile yet bind the wrong rows.
   */
  private ZoneDetailsBinding(ConstraintLayout rootView, CardView cardView,
      ConstraintLayout allContainer, ConstraintLayout cardParametersContainer,
      FieldView armDisarmInputField, FieldView entryDelayField,
      FieldView exitDelayField, FieldView forceArmField,
      FieldView groupField, FieldView installationField,
      FieldView armStayDelayEntryField, FieldView armStayDelayExitField,
      FieldView violationCheckTimeField, FieldView violationImpulseCountField,
      FieldView zoneNameField, Guideline guideline,
      NoConnectionBinding noConnectionView, ImageView alarmIcon,
      ImageView deviceIcon, TextView indexAndTypeText,
      TextView sensorTestModeText) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.allContainer = allContainer;
    this.cardParametersContainer = cardParametersContainer;
    this.armDisarmInputField = armDisarmInputField;
    this.entryDelayField = entryDelayField;
    this.exitDelayField = exitDelayField;
    this.forceArmField = forceArmField;
    this.groupField = groupField;
    this.installationField = installationField;
    this.armStayDelayEntryField = armStayDelayEntryField;
    this.armStayDelayExitField = armStayDelayExitField;
    this.violationCheckTimeField = violationCheckTimeField;
    this.violationImpulseCountField = violationImpulseCountField;
    this.zoneNameField = zoneNameField;
    this.guideline = guideline;
    this.noConnectionView = noConnectionView;
    this.alarmIcon = alarmIcon;
    this.deviceIcon = deviceIcon;
    this.indexAndTypeText = indexAndTypeText;
    this.sensorTestModeText = sensorTestModeText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup searches the descendants of the given root, and the first null result jumps to the
   * throw with id still set. Example: if clCardParameters is absent, cardView2 and clAll are
   * found, id is left at the clCardParameters id, and that name is reported while later lookups
   * are skipped.
   */
  public static ZoneDetailsBinding bind(View scatterRootView) {
    int id;
    missingId:
    {
      id = R.id.cardView2;
      CardView cardView = (CardView) ViewBindings.findChildViewById(scatterRootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.clAll;
      ConstraintLayout allContainer = (ConstraintLayout) ViewBindings.findChildViewById(scatterRootView, id);
      if (allContainer == null) {
        break missingId;
      }

      id = R.id.clCardParameters;
      ConstraintLayout cardParametersContainer = (ConstraintLayout) ViewBindings.findChildViewById(scatterRootView, id);
      if (cardParametersContainer == null) {
        break missingId;
      }

      id = R.id.fieldViewEditArmDisarmInput;
      FieldView armDisarmInputField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (armDisarmInputField == null) {
        break missingId;
      }

      id = R.id.fieldViewEditEntryDelay;
      FieldView entryDelayField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (entryDelayField == null) {
        break missingId;
      }

      id = R.id.fieldViewEditExitDelay;
      FieldView exitDelayField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (exitDelayField == null) {
        break missingId;
      }

      id = R.id.fieldViewEditForceArm;
      FieldView forceArmField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (forceArmField == null) {
        break missingId;
      }

      id = R.id.fieldViewEditGroup;
      FieldView groupField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (groupField == null) {
        break missingId;
      }

      id = R.id.fieldViewEditInstallation;
      FieldView installationField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (installationField == null) {
        break missingId;
      }

      id = R.id.fieldViewSensorArmStayDelayEntry;
      FieldView armStayDelayEntryField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (armStayDelayEntryField == null) {
        break missingId;
      }

      id = R.id.fieldViewSensorArmStayDelayExit;
      FieldView armStayDelayExitField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (armStayDelayExitField == null) {
        break missingId;
      }

      id = R.id.fieldViewViolationCheckTime;
      FieldView violationCheckTimeField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (violationCheckTimeField == null) {
        break missingId;
      }

      id = R.id.fieldViewViolationImpulseCount;
      FieldView violationImpulseCountField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (violationImpulseCountField == null) {
        break missingId;
      }

      id = R.id.fieldViewZoneName;
      FieldView zoneNameField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (zoneNameField == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(scatterRootView, id);
      if (guideline == null) {
        break missingId;
      }

      // The include id is what locates the included root here. Whatever the nested bind throws is
      // not caught, so it propagates to the caller.
      id = R.id.includeNoConnectionView;
      View scatterNoConnectionView = ViewBindings.findChildViewById(scatterRootView, id);
      if (scatterNoConnectionView == null) {
        break missingId;
      }
      NoConnectionBinding noConnectionView = NoConnectionBinding.bind(scatterNoConnectionView);

      // The two icons are only located; what they display is set outside this class.
      id = R.id.ivAlarm;
      ImageView alarmIcon = (ImageView) ViewBindings.findChildViewById(scatterRootView, id);
      if (alarmIcon == null) {
        break missingId;
      }

      id = R.id.ivDevice;
      ImageView deviceIcon = (ImageView) ViewBindings.findChildViewById(scatterRootView, id);
      if (deviceIcon == null) {
        break missingId;
      }

      id = R.id.tvIndexAndType;
      TextView indexAndTypeText = (TextView) ViewBindings.findChildViewById(scatterRootView, id);
      if (indexAndTypeText == null) {
        break missingId;
      }

      // The last lookup; once it succeeds, no break can happen and control reaches the return.
      id = R.id.tvSensorTestMode;
      TextView sensorTestModeText = (TextView) ViewBindings.findChildViewById(scatterRootView, id);
      if (sensorTestModeText == null) {
        break missingId;
      }

      // Reached after all twenty lookups succeed. The root cast requires the layout's top view to
      // be a ConstraintLayout, separate from the CardView and inner containers found above.
      return new ZoneDetailsBinding((ConstraintLayout) scatterRootView, cardView, allContainer, cardParametersContainer, armDisarmInputField, entryDelayField, exitDelayField, forceArmField, groupField, installationField, armStayDelayEntryField, armStayDelayExitField, violationCheckTimeField, violationImpulseCountField, zoneNameField, guideline, noConnectionView, alarmIcon, deviceIcon, indexAndTypeText, sensorTestModeText);
    }
    // Only a break reaches this point, so id is the resource id whose lookup returned null, and
    // its name goes into the message.
    String missingId = scatterRootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
