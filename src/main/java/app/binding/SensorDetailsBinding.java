/*
 * Maps a ConstraintLayout-rooted layout onto thirty-two public final fields. Thirty-one are child
 * views, among them custom FieldView widgets, two RecyclerViews and a CardView, and one is a
 * nested binding for an included layout. bind is the only way to build an instance: it resolves
 * each id under the given root in declaration order, hands the included layout's root to
 * NoConnectionBinding.bind, and throws a NullPointerException naming the first id that cannot be
 * found. The private constructor is called only after every lookup succeeds, and getRoot then
 * returns the same root that bind received.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;
import org.dorbezo.mss.general.FieldView;

public final class SensorDetailsBinding implements ViewBinding {
  /**
   * The root passed to bind; getRoot exposes it.
   */
  private final ConstraintLayout rootLayout;

  public final Button btnSensorDelete;

  public final Button btnTest;

  public final CardView cardView2;

  public final ConstraintLayout clAll;

  public final ConstraintLayout clBattery;

  public final ConstraintLayout clCardParameters;

  public final ConstraintLayout clTemperature;

  /**
   * Declared as plain View, so any view class carrying this id is accepted.
   */
  public final View dividerSensorInformation;

  /**
   * FieldView is a custom widget from the app's general package; here it is only located by id and
   * stored.
   */
  public final FieldView fieldViewReactionGroupsLed;

  public final FieldView fieldViewReactionGroupsRelay;

  public final FieldView fieldViewRelayActivationTime;

  public final FieldView fieldViewRalveVioName;

  /**
   * Guideline helpers are looked up and required exactly like visible views.
   */
  public final Guideline guideline;

  public final Guideline guidelineCard;

  /**
   * Not a view but a second binding object built over an included layout, so that layout's views
   * are reached through this field's members rather than directly.
   */
  public final NoConnectionBinding includeNoConnectionView;

  public final ImageView ivBattery;

  public final ImageView ivDevice;

  public final ImageView ivManual;

  public final ImageView ivPower;

  public final ImageView ivSignal;

  public final ImageView ivTamper;

  public final ImageView ivTemperature;

  public final RecyclerView rvSettings;

  public final RecyclerView rvZones;

  public final TextView tvBattery;

  public final TextView tvInformation;

  public final TextView tvSensorFirmwareVersion;

  public final TextView tvSensorSerial;

  public final TextView tvSensorTestMode;

  public final TextView tvSensorType;

  public final TextView tvSignal;

  public final TextView tvTemperature;

  /**
   * Private, and arguments are positional with many sharing a type, so any reordering here or in
   * bind's return call must be mirrored exactly or a field ends up holding the wrong view.
   */
  private SensorDetailsBinding(ConstraintLayout rootLayout, Button btnSensorDelete, Button btnTest,
      CardView cardView2, ConstraintLayout clAll, ConstraintLayout clBattery,
      ConstraintLayout clCardParameters, ConstraintLayout clTemperature,
      View dividerSensorInformation, FieldView fieldViewReactionGroupsLed,
      FieldView fieldViewReactionGroupsRelay, FieldView fieldViewRelayActivationTime,
      FieldView fieldViewRalveVioName, Guideline guideline, Guideline guidelineCard,
      NoConnectionBinding includeNoConnectionView, ImageView ivBattery, ImageView ivDevice,
      ImageView ivManual, ImageView ivPower, ImageView ivSignal, ImageView ivTamper,
      ImageView ivTemperature, RecyclerView rvSettings, RecyclerView rvZones, TextView tvBattery,
      TextView tvInformation, TextView tvSensorFirmwareVersion, TextView tvSensorSerial,
      TextView tvSensorTestMode, TextView tvSensorType, TextView tvSignal, TextView tvTemperature) {
    this.rootLayout = rootLayout;
    this.btnSensorDelete = btnSensorDelete;
    this.btnTest = btnTest;
    this.cardView2 = cardView2;
    this.clAll = clAll;
    this.clBattery = clBattery;
    this.clCardParameters = clCardParameters;
    this.clTemperature = clTemperature;
    this.dividerSensorInformation = dividerSensorInformation;
    this.fieldViewReactionGroupsLed = fieldViewReactionGroupsLed;
    this.fieldViewReactionGroupsRelay = fieldViewReactionGroupsRelay;
    this.fieldViewRelayActivationTime = fieldViewRelayActivationTime;
    this.fieldViewRalveVioName = fieldViewRalveVioName;
    this.guideline = guideline;
    this.guidelineCard = guidelineCard;
    this.includeNoConnectionView = includeNoConnectionView;
    this.ivBattery = ivBattery;
    this.ivDevice = ivDevice;
    this.ivManual = ivManual;
    this.ivPower = ivPower;
    this.ivSignal = ivSignal;
    this.ivTamper = ivTamper;
    this.ivTemperature = ivTemperature;
    this.rvSettings = rvSettings;
    this.rvZones = rvZones;
    this.tvBattery = tvBattery;
    this.tvInformation = tvInformation;
    this.tvSensorFirmwareVersion = tvSensorFirmwareVersion;
    this.tvSensorSerial = tvSensorSerial;
    this.tvSensorTestMode = tvSensorTestMode;
    this.tvSensorType = tvSensorType;
    this.tvSignal = tvSignal;
    this.tvTemperature = tvTemperature;
  }

  /**
   * Precondition: view is the root of an inflated copy of the matching layout and is a
   * ConstraintLayout; returns a complete binding or throws, never null.
   */
  public static SensorDetailsBinding bind(View view) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // A break from any lookup skips the return below, so the code after this block runs only on
    // failure, with id holding the first missing resource.
    missingId: {
      id = R.id.btnSensorDelete;
      // The generic lookup is cast to Button on assignment, so a view with this id but another
      // class throws ClassCastException rather than the missing-view error.
      Button btnSensorDelete = ViewBindings.findChildViewById(view, id);
      if (btnSensorDelete == null) {
        break missingId;
      }

      id = R.id.btnTest;
      Button btnTest = ViewBindings.findChildViewById(view, id);
      if (btnTest == null) {
        break missingId;
      }

      id = R.id.cardView2;
      CardView cardView2 = ViewBindings.findChildViewById(view, id);
      if (cardView2 == null) {
        break missingId;
      }

      id = R.id.clAll;
      ConstraintLayout clAll = ViewBindings.findChildViewById(view, id);
      if (clAll == null) {
        break missingId;
      }

      id = R.id.clBattery;
      ConstraintLayout clBattery = ViewBindings.findChildViewById(view, id);
      if (clBattery == null) {
        break missingId;
      }

      id = R.id.clCardParameters;
      ConstraintLayout clCardParameters = ViewBindings.findChildViewById(view, id);
      if (clCardParameters == null) {
        break missingId;
      }

      id = R.id.clTemperature;
      ConstraintLayout clTemperature = ViewBindings.findChildViewById(view, id);
      if (clTemperature == null) {
        break missingId;
      }

      id = R.id.dividerSensorInformation;
      // The null test still runs for this untyped lookup, so the divider is as mandatory as the
      // typed views.
      View dividerSensorInformation = ViewBindings.findChildViewById(view, id);
      if (dividerSensorInformation == null) {
        break missingId;
      }

      id = R.id.fieldViewReactionGroupsLed;
      // Four FieldView lookups follow in a row; the first absent one ends bind, and the others are
      // never checked.
      FieldView fieldViewReactionGroupsLed = ViewBindings.findChildViewById(view, id);
      if (fieldViewReactionGroupsLed == null) {
        break missingId;
      }

      id = R.id.fieldViewReactionGroupsRelay;
      FieldView fieldViewReactionGroupsRelay = ViewBindings.findChildViewById(view, id);
      if (fieldViewReactionGroupsRelay == null) {
        break missingId;
      }

      id = R.id.fieldViewRelayActivationTime;
      FieldView fieldViewRelayActivationTime = ViewBindings.findChildViewById(view, id);
      if (fieldViewRelayActivationTime == null) {
        break missingId;
      }

      id = R.id.fieldViewRalveVioName;
      FieldView fieldViewRalveVioName = ViewBindings.findChildViewById(view, id);
      if (fieldViewRalveVioName == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(view, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guidelineCard;
      Guideline guidelineCard = ViewBindings.findChildViewById(view, id);
      if (guidelineCard == null) {
        break missingId;
      }

      id = R.id.includeNoConnectionView;
      // Only the include's root is fetched at this level, under R.id.includeNoConnectionView, and
      // it must exist like any other view.
      View includeNoConnectionRoot = ViewBindings.findChildViewById(view, id);
      if (includeNoConnectionRoot == null) {
        break missingId;
      }
      // Delegates to the nested binding's bind on that root; anything it throws passes straight
      // out of this method uncaught, and the lookups from ivBattery onward never run.
      NoConnectionBinding includeNoConnectionView = NoConnectionBinding.bind(includeNoConnectionRoot);

      id = R.id.ivBattery;
      ImageView ivBattery = ViewBindings.findChildViewById(view, id);
      if (ivBattery == null) {
        break missingId;
      }

      id = R.id.ivDevice;
      ImageView ivDevice = ViewBindings.findChildViewById(view, id);
      if (ivDevice == null) {
        break missingId;
      }

      id = R.id.ivManual;
      ImageView ivManual = ViewBindings.findChildViewById(view, id);
      if (ivManual == null) {
        break missingId;
      }

      id = R.id.ivPower;
      ImageView ivPower = ViewBindings.findChildViewById(view, id);
      if (ivPower == null) {
        break missingId;
      }

      id = R.id.ivSignal;
      ImageView ivSignal = ViewBindings.findChildViewById(view, id);
      if (ivSignal == null) {
        break missingId;
      }

      id = R.id.ivTamper;
      ImageView ivTamper = ViewBindings.findChildViewById(view, id);
      if (ivTamper == null) {
        break missingId;
      }

      id = R.id.ivTemperature;
      ImageView ivTemperature = ViewBindings.findChildViewById(view, id);
      if (ivTemperature == null) {
        break missingId;
      }

      id = R.id.rvSettings;
      // bind sets no adapter or layout manager on either RecyclerView; it only stores the
      // references.
      RecyclerView rvSettings = ViewBindings.findChildViewById(view, id);
      if (rvSettings == null) {
        break missingId;
      }

      id = R.id.rvZones;
      RecyclerView rvZones = ViewBindings.findChildViewById(view, id);
      if (rvZones == null) {
        break missingId;
      }

      id = R.id.tvBattery;
      TextView tvBattery = ViewBindings.findChildViewById(view, id);
      if (tvBattery == null) {
        break missingId;
      }

      id = R.id.tvInformation;
      TextView tvInformation = ViewBindings.findChildViewById(view, id);
      if (tvInformation == null) {
        break missingId;
      }

      id = R.id.tvSensorFirmwareVersion;
      TextView tvSensorFirmwareVersion = ViewBindings.findChildViewById(view, id);
      if (tvSensorFirmwareVersion == null) {
        break missingId;
      }

      id = R.id.tvSensorSerial;
      TextView tvSensorSerial = ViewBindings.findChildViewById(view, id);
      if (tvSensorSerial == null) {
        break missingId;
      }

      id = R.id.tvSensorTestMode;
      TextView tvSensorTestMode = ViewBindings.findChildViewById(view, id);
      if (tvSensorTestMode == null) {
        break missingId;
      }

      id = R.id.tvSensorType;
      TextView tvSensorType = ViewBindings.findChildViewById(view, id);
      if (tvSensorType == null) {
        break missingId;
      }

      id = R.id.tvSignal;
      TextView tvSignal = ViewBindings.findChildViewById(view, id);
      if (tvSignal == null) {
        break missingId;
      }

      id = R.id.tvTemperature;
      TextView tvTemperature = ViewBindings.findChildViewById(view, id);
      if (tvTemperature == null) {
        break missingId;
      }

      // The cast demands that the root itself be a ConstraintLayout; findChildViewById searches
      // only below it, so the root's own type is never checked before this point.
      return new SensorDetailsBinding((ConstraintLayout) view, btnSensorDelete, btnTest, cardView2, clAll, clBattery, clCardParameters, clTemperature, dividerSensorInformation, fieldViewReactionGroupsLed, fieldViewReactionGroupsRelay, fieldViewRelayActivationTime, fieldViewRalveVioName, guideline, guidelineCard, includeNoConnectionView, ivBattery, ivDevice, ivManual, ivPower, ivSignal, ivTamper, ivTemperature, rvSettings, rvZones, tvBattery, tvInformation, tvSensorFirmwareVersion, tvSensorSerial, tvSensorTestMode, tvSensorType, tvSignal, tvTemperature);
    }
    // Example: if every view through ivTemperature is found but rvSettings is absent, id holds
    // R.id.rvSettings, and since getResourceName returns the package:type/entry form the message
    // ends in id/rvSettings.
    String missingId = view.getResources().getResourceName(id);
    // Unchecked, so no throws clause is needed; no instance is created when this line is reached.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Returns the root captured at construction, the same object bind received, as ViewBinding
   * requires.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootLayout;
  }
}
