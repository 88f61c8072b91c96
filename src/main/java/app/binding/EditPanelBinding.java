/*
 * Holds typed references to every child of a large ConstraintLayout screen: buttons, status icons,
 * text labels, layout helpers, a Compose host and many FieldView rows. Callers use these fields
 * instead of repeated ID lookups. The only entry point, bind, takes a hierarchy the caller has
 * already inflated. It looks up each child by ID in field order and either returns an immutable
 * binding with every field set or throws a NullPointerException naming the first absent ID. The
 * included no-connection block is wrapped in its own NoConnectionBinding before it is stored, so
 * one binding nests inside the other.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;
import org.dorbezo.mss.general.FieldView;

public final class EditPanelBinding implements ViewBinding {
  /**
   * The hierarchy root passed to bind. It is private and exposed only through getRoot as a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnEditPanelUpdateFirmware;

  @NonNull
  public final Button btnRestartPanel;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout clAll;

  @NonNull
  public final ConstraintLayout clBattery;

  /**
   * A ComposeView embedded in the classic view tree; this binding only holds the reference and
   * sets no content on it.
   */
  @NonNull
  public final ComposeView cvSimExtendedInfo;

  /**
   * Typed as a plain View, so bind accepts any view class carrying this ID.
   */
  @NonNull
  public final View dividerPanelInformation;

  /**
   * FieldView comes from org.dorbezo.mss.general rather than the platform. Fifteen fields of this
   * type follow, and bind requires each of them to be present.
   */
  @NonNull
  public final FieldView fieldViewEditAirRaidAlarm;

  @NonNull
  public final FieldView fieldViewEditAutoCancelTimeout;

  @NonNull
  public final FieldView fieldViewEditPanelAutoUpdate;

  @NonNull
  public final FieldView fieldViewEditPanelCountry;

  @NonNull
  public final FieldView fieldViewEditPanelDhcp;

  @NonNull
  public final FieldView fieldViewEditPanelGroups;

  @NonNull
  public final FieldView fieldViewEditPanelIndication;

  @NonNull
  public final FieldView fieldViewEditPanelName;

  @NonNull
  public final FieldView fieldViewEditPanelNetwork;

  @NonNull
  public final FieldView fieldViewEditPanelWifi;

  @NonNull
  public final FieldView fieldViewEditPinCodeLength;

  @NonNull
  public final FieldView fieldViewEditRadioJamDetection;

  @NonNull
  public final FieldView fieldViewEditTimeZone;

  @NonNull
  public final FieldView fieldViewEditTrackSim;

  @NonNull
  public final FieldView fieldViewEditTrackTamper;

  /**
   * Guidelines are ConstraintLayout helpers, but they still count as required: if one is absent
   * from the layout, bind fails just as it would for a visible view.
   */
  @NonNull
  public final Guideline guideline13;

  @NonNull
  public final Guideline guideline14;

  @NonNull
  public final Guideline guideline2;

  /**
   * Holds a child binding rather than a View. bind builds it from the included view with
   * NoConnectionBinding.bind, so the included block's children are reachable as
   * includeNoConnectionView's fields.
   */
  @NonNull
  public final NoConnectionBinding includeNoConnectionView;

  @NonNull
  public final ImageView ivManual;

  @NonNull
  public final ImageView ivPanel;

  @NonNull
  public final ImageView ivPanelBattery;

  @NonNull
  public final ImageView ivPanelPower;

  @NonNull
  public final ImageView ivPanelTamper;

  @NonNull
  public final ImageView ivPanelWifi;

  @NonNull
  public final ImageView ivPanelWiredLink;

  @NonNull
  public final ImageView ivSimSignal;

  /**
   * This is androidx.legacy.widget.Space, not android.widget.Space. The view in the layout under
   * R.id.spacer must be of this class, or the lookup's typed assignment fails.
   */
  @NonNull
  public final Space spacer;

  @NonNull
  public final TextView tvDivider1;

  @NonNull
  public final TextView tvEditPanelAccount;

  @NonNull
  public final TextView tvEditPanelBattery;

  @NonNull
  public final TextView tvEditPanelWifi;

  @NonNull
  public final TextView tvEngineeringModeTime;

  @NonNull
  public final TextView tvFirmwareVersion;

  @NonNull
  public final TextView tvPanelInformationHint;

  @NonNull
  public final TextView tvPanelSerial;

  @NonNull
  public final TextView tvSimSignal;

  @NonNull
  public final TextView tvSimType;

  @NonNull
  public final TextView tvTraffic;

  @NonNull
  public final TextView tvWifiSymbol;

  private EditPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnEditPanelUpdateFirmware, @NonNull Button btnRestartPanel,
      @NonNull CardView cardView, @NonNull ConstraintLayout clAll,
      @NonNull ConstraintLayout clBattery, @NonNull ComposeView cvSimExtendedInfo,
      @NonNull View dividerPanelInformation, @NonNull FieldView fieldViewEditAirRaidAlarm,
      @NonNull FieldView fieldViewEditAutoCancelTimeout,
      @NonNull FieldView fieldViewEditPanelAutoUpdate,
      @NonNull FieldView fieldViewEditPanelCountry, @NonNull FieldView fieldViewEditPanelDhcp,
      @NonNull FieldView fieldViewEditPanelGroups, @NonNull FieldView fieldViewEditPanelIndication,
      @NonNull FieldView fieldViewEditPanelName, @NonNull FieldView fieldViewEditPanelNetwork,
      @NonNull FieldView fieldViewEditPanelWifi, @NonNull FieldView fieldViewEditPinCodeLength,
      @NonNull FieldView fieldViewEditRadioJamDetection,
      @NonNull FieldView fieldViewEditTimeZone, @NonNull FieldView fieldViewEditTrackSim,
      @NonNull FieldView fieldViewEditTrackTamper, @NonNull Guideline guideline13,
      @NonNull Guideline guideline14, @NonNull Guideline guideline2,
      @NonNull NoConnectionBinding includeNoConnectionView, @NonNull ImageView ivManual,
      @NonNull ImageView ivPanel, @NonNull ImageView ivPanelBattery,
      @NonNull ImageView ivPanelPower, @NonNull ImageView ivPanelTamper,
      @NonNull ImageView ivPanelWifi, @NonNull ImageView ivPanelWiredLink,
      @NonNull ImageView ivSimSignal, @NonNull Space spacer, @NonNull TextView tvDivider1,
      @NonNull TextView tvEditPanelAccount, @NonNull TextView tvEditPanelBattery,
      @NonNull TextView tvEditPanelWifi, @NonNull TextView tvEngineeringModeTime,
      @NonNull TextView tvFirmwareVersion, @NonNull TextView tvPanelInformationHint,
      @NonNull TextView tvPanelSerial, @NonNull TextView tvSimSignal, @NonNull TextView tvSimType,
      @NonNull TextView tvTraffic, @NonNull TextView tvWifiSymbol) {
    this.rootView = rootView;
    this.btnEditPanelUpdateFirmware = btnEditPanelUpdateFirmware;
    this.btnRestartPanel = btnRestartPanel;
    this.cardView = cardView;
    this.clAll = clAll;
    this.clBattery = clBattery;
    this.cvSimExtendedInfo = cvSimExtendedInfo;
    this.dividerPanelInformation = dividerPanelInformation;
    this.fieldViewEditAirRaidAlarm = fieldViewEditAirRaidAlarm;
    this.fieldViewEditAutoCancelTimeout = fieldViewEditAutoCancelTimeout;
    this.fieldViewEditPanelAutoUpdate = fieldViewEditPanelAutoUpdate;
    this.fieldViewEditPanelCountry = fieldViewEditPanelCountry;
    this.fieldViewEditPanelDhcp = fieldViewEditPanelDhcp;
    this.fieldViewEditPanelGroups = fieldViewEditPanelGroups;
    this.fieldViewEditPanelIndication = fieldViewEditPanelIndication;
    this.fieldViewEditPanelName = fieldViewEditPanelName;
    this.fieldViewEditPanelNetwork = fieldViewEditPanelNetwork;
    this.fieldViewEditPanelWifi = fieldViewEditPanelWifi;
    this.fieldViewEditPinCodeLength = fieldViewEditPinCodeLength;
    this.fieldViewEditRadioJamDetection = fieldViewEditRadioJamDetection;
    this.fieldViewEditTimeZone = fieldViewEditTimeZone;
    this.fieldViewEditTrackSim = fieldViewEditTrackSim;
    this.fieldViewEditTrackTamper = fieldViewEditTrackTamper;
    this.guideline13 = guideline13;
    this.guideline14 = guideline14;
    this.guideline2 = guideline2;
    this.includeNoConnectionView = includeNoConnectionView;
    this.ivManual = ivManual;
    this.ivPanel = ivPanel;
    this.ivPanelBattery = ivPanelBattery;
    this.ivPanelPower = ivPanelPower;
    this.ivPanelTamper = ivPanelTamper;
    this.ivPanelWifi = ivPanelWifi;
    this.ivPanelWiredLink = ivPanelWiredLink;
    this.ivSimSignal = ivSimSignal;
    this.spacer = spacer;
    this.tvDivider1 = tvDivider1;
    this.tvEditPanelAccount = tvEditPanelAccount;
    this.tvEditPanelBattery = tvEditPanelBattery;
    this.tvEditPanelWifi = tvEditPanelWifi;
    this.tvEngineeringModeTime = tvEngineeringModeTime;
    this.tvFirmwareVersion = tvFirmwareVersion;
    this.tvPanelInformationHint = tvPanelInformationHint;
    this.tvPanelSerial = tvPanelSerial;
    this.tvSimSignal = tvSimSignal;
    this.tvSimType = tvSimType;
    this.tvTraffic = tvTraffic;
    this.tvWifiSymbol = tvWifiSymbol;
  }

  /**
   * Returns the same root view that was given to bind, cast to ConstraintLayout. Add it to a
   * window or parent through this reference, not through clAll or cardView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Requires rootView to be the root of an already inflated hierarchy, since this class has no
   * inflate method. Lookups run in field order, so when several views are absent the error names
   * the earliest one; for example, if both ivPanel and tvTraffic are absent, the message names
   * ivPanel.
   */
  @NonNull
  public static EditPanelBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID for the error message.
    int id;
    missingId: {
      id = R.id.btnEditPanelUpdateFirmware;
      // findChildViewById is generic, so the cast to Button happens at this assignment. A view
      // with the right ID but the wrong class throws ClassCastException here, not the "Missing
      // required view" error.
      Button btnEditPanelUpdateFirmware = ViewBindings.findChildViewById(rootView, id);
      if (btnEditPanelUpdateFirmware == null) {
        break missingId;
      }

      id = R.id.btnRestartPanel;
      Button btnRestartPanel = ViewBindings.findChildViewById(rootView, id);
      if (btnRestartPanel == null) {
        break missingId;
      }

      id = R.id.cardView;
      // findChildViewById searches the children of rootView, so an ID placed on the root itself
      // would not be found here.
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.clAll;
      ConstraintLayout clAll = ViewBindings.findChildViewById(rootView, id);
      if (clAll == null) {
        break missingId;
      }

      id = R.id.clBattery;
      ConstraintLayout clBattery = ViewBindings.findChildViewById(rootView, id);
      if (clBattery == null) {
        break missingId;
      }

      id = R.id.cvSimExtendedInfo;
      // Only the presence of the ComposeView is checked; whether it has content is left to its
      // users.
      ComposeView cvSimExtendedInfo = ViewBindings.findChildViewById(rootView, id);
      if (cvSimExtendedInfo == null) {
        break missingId;
      }

      id = R.id.dividerPanelInformation;
      // Because the target type is View, this lookup cannot fail on class, only on absence.
      View dividerPanelInformation = ViewBindings.findChildViewById(rootView, id);
      if (dividerPanelInformation == null) {
        break missingId;
      }

      id = R.id.fieldViewEditAirRaidAlarm;
      // Each FieldView lookup below follows the same pattern. Adding a new FieldView row means
      // adding a field, a constructor parameter and its assignment, a lookup in the matching
      // alphabetical slot, and an argument to the final constructor call.
      FieldView fieldViewEditAirRaidAlarm = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditAirRaidAlarm == null) {
        break missingId;
      }

      id = R.id.fieldViewEditAutoCancelTimeout;
      FieldView fieldViewEditAutoCancelTimeout = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditAutoCancelTimeout == null) {
        break missingId;
      }

      id = R.id.fieldViewEditPanelAutoUpdate;
      FieldView fieldViewEditPanelAutoUpdate = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditPanelAutoUpdate == null) {
        break missingId;
      }

      id = R.id.fieldViewEditPanelCountry;
      FieldView fieldViewEditPanelCountry = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditPanelCountry == null) {
        break missingId;
      }

      id = R.id.fieldViewEditPanelDhcp;
      FieldView fieldViewEditPanelDhcp = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditPanelDhcp == null) {
        break missingId;
      }

      id = R.id.fieldViewEditPanelGroups;
      FieldView fieldViewEditPanelGroups = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditPanelGroups == null) {
        break missingId;
      }

      id = R.id.fieldViewEditPanelIndication;
      FieldView fieldViewEditPanelIndication = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditPanelIndication == null) {
        break missingId;
      }

      id = R.id.fieldViewEditPanelName;
      FieldView fieldViewEditPanelName = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditPanelName == null) {
        break missingId;
      }

      id = R.id.fieldViewEditPanelNetwork;
      FieldView fieldViewEditPanelNetwork = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditPanelNetwork == null) {
        break missingId;
      }

      id = R.id.fieldViewEditPanelWifi;
      FieldView fieldViewEditPanelWifi = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditPanelWifi == null) {
        break missingId;
      }

      id = R.id.fieldViewEditPinCodeLength;
      FieldView fieldViewEditPinCodeLength = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditPinCodeLength == null) {
        break missingId;
      }

      id = R.id.fieldViewEditRadioJamDetection;
      FieldView fieldViewEditRadioJamDetection = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditRadioJamDetection == null) {
        break missingId;
      }

      id = R.id.fieldViewEditTimeZone;
      FieldView fieldViewEditTimeZone = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditTimeZone == null) {
        break missingId;
      }

      id = R.id.fieldViewEditTrackSim;
      FieldView fieldViewEditTrackSim = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditTrackSim == null) {
        break missingId;
      }

      id = R.id.fieldViewEditTrackTamper;
      FieldView fieldViewEditTrackTamper = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEditTrackTamper == null) {
        break missingId;
      }

      id = R.id.guideline13;
      // Guideline IDs go through the same null check as visible views, so removing a guideline
      // from the layout makes bind throw.
      Guideline guideline13 = ViewBindings.findChildViewById(rootView, id);
      if (guideline13 == null) {
        break missingId;
      }

      id = R.id.guideline14;
      Guideline guideline14 = ViewBindings.findChildViewById(rootView, id);
      if (guideline14 == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.includeNoConnectionView;
      // Looked up as a plain View first, so that if the include is absent, id still holds
      // R.id.includeNoConnectionView and the error names the include itself.
      View includeNoConnectionView = ViewBindings.findChildViewById(rootView, id);
      if (includeNoConnectionView == null) {
        break missingId;
      }
      // Runs only after the null check above, so NoConnectionBinding.bind always receives a
      // non-null view. The binding it returns, not the raw View, is what the constructor stores.
      NoConnectionBinding binding_includeNoConnectionView = NoConnectionBinding.bind(includeNoConnectionView);

      id = R.id.ivManual;
      ImageView ivManual = ViewBindings.findChildViewById(rootView, id);
      if (ivManual == null) {
        break missingId;
      }

      id = R.id.ivPanel;
      ImageView ivPanel = ViewBindings.findChildViewById(rootView, id);
      if (ivPanel == null) {
        break missingId;
      }

      id = R.id.ivPanelBattery;
      ImageView ivPanelBattery = ViewBindings.findChildViewById(rootView, id);
      if (ivPanelBattery == null) {
        break missingId;
      }

      id = R.id.ivPanelPower;
      ImageView ivPanelPower = ViewBindings.findChildViewById(rootView, id);
      if (ivPanelPower == null) {
        break missingId;
      }

      id = R.id.ivPanelTamper;
      ImageView ivPanelTamper = ViewBindings.findChildViewById(rootView, id);
      if (ivPanelTamper == null) {
        break missingId;
      }

      id = R.id.ivPanelWifi;
      ImageView ivPanelWifi = ViewBindings.findChildViewById(rootView, id);
      if (ivPanelWifi == null) {
        break missingId;
      }

      id = R.id.ivPanelWiredLink;
      ImageView ivPanelWiredLink = ViewBindings.findChildViewById(rootView, id);
      if (ivPanelWiredLink == null) {
        break missingId;
      }

      id = R.id.ivSimSignal;
      ImageView ivSimSignal = ViewBindings.findChildViewById(rootView, id);
      if (ivSimSignal == null) {
        break missingId;
      }

      id = R.id.spacer;
      // The typed assignment requires this view to be the androidx legacy Space class. A platform
      // Space with this ID would throw ClassCastException.
      Space spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.tvDivider1;
      TextView tvDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDivider1 == null) {
        break missingId;
      }

      id = R.id.tvEditPanelAccount;
      TextView tvEditPanelAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvEditPanelAccount == null) {
        break missingId;
      }

      id = R.id.tvEditPanelBattery;
      TextView tvEditPanelBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvEditPanelBattery == null) {
        break missingId;
      }

      id = R.id.tvEditPanelWifi;
      TextView tvEditPanelWifi = ViewBindings.findChildViewById(rootView, id);
      if (tvEditPanelWifi == null) {
        break missingId;
      }

      id = R.id.tvEngineeringModeTime;
      TextView tvEngineeringModeTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEngineeringModeTime == null) {
        break missingId;
      }

      id = R.id.tvFirmwareVersion;
      TextView tvFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareVersion == null) {
        break missingId;
      }

      id = R.id.tvPanelInformationHint;
      TextView tvPanelInformationHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPanelInformationHint == null) {
        break missingId;
      }

      id = R.id.tvPanelSerial;
      TextView tvPanelSerial = ViewBindings.findChildViewById(rootView, id);
      if (tvPanelSerial == null) {
        break missingId;
      }

      id = R.id.tvSimSignal;
      TextView tvSimSignal = ViewBindings.findChildViewById(rootView, id);
      if (tvSimSignal == null) {
        break missingId;
      }

      id = R.id.tvSimType;
      TextView tvSimType = ViewBindings.findChildViewById(rootView, id);
      if (tvSimType == null) {
        break missingId;
      }

      id = R.id.tvTraffic;
      TextView tvTraffic = ViewBindings.findChildViewById(rootView, id);
      if (tvTraffic == null) {
        break missingId;
      }

      id = R.id.tvWifiSymbol;
      // The last of the forty-seven lookups. Reaching the return below means every field is
      // non-null.
      TextView tvWifiSymbol = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiSymbol == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the root is not a ConstraintLayout, even after
      // every child lookup has succeeded. Arguments must stay in the constructor's parameter
      // order, because several neighbouring parameters share a type and a swap would still
      // compile.
      return new EditPanelBinding((ConstraintLayout) rootView, btnEditPanelUpdateFirmware,
          btnRestartPanel, cardView, clAll, clBattery, cvSimExtendedInfo, dividerPanelInformation,
          fieldViewEditAirRaidAlarm, fieldViewEditAutoCancelTimeout, fieldViewEditPanelAutoUpdate,
          fieldViewEditPanelCountry, fieldViewEditPanelDhcp, fieldViewEditPanelGroups,
          fieldViewEditPanelIndication, fieldViewEditPanelName, fieldViewEditPanelNetwork,
          fieldViewEditPanelWifi, fieldViewEditPinCodeLength, fieldViewEditRadioJamDetection,
          fieldViewEditTimeZone, fieldViewEditTrackSim, fieldViewEditTrackTamper, guideline13,
          guideline14, guideline2, binding_includeNoConnectionView, ivManual, ivPanel,
          ivPanelBattery, ivPanelPower, ivPanelTamper, ivPanelWifi, ivPanelWiredLink, ivSimSignal,
          spacer, tvDivider1, tvEditPanelAccount, tvEditPanelBattery, tvEditPanelWifi,
          tvEngineeringModeTime, tvFirmwareVersion, tvPanelInformationHint, tvPanelSerial,
          tvSimSignal, tvSimType, tvTraffic, tvWifiSymbol);
    }
    // getResourceName gives the full "package:type/entry" form, for example
    // "org.dorbezo.mss:id/btnRestartPanel", so the message names the exact missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Every absent view produces a NullPointerException, never a more specific type. Callers that
    // catch it cannot tell which view failed except by reading the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
