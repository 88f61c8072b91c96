/*
 * Gives typed access to a layout with a ConstraintLayout root that holds a nested
 * ConstraintLayout, a ComposeView, six FieldView rows and two included sub-layouts. inflate
 * creates the tree and calls bind. bind looks each view up by id in a fixed order and binds both
 * includes through DorvoTiaItemBinding.bind. It then returns a fully populated instance, or throws
 * naming the first id it could not find, so every public field is non-null once an instance
 * exists.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;
import org.dorbezo.mss.general.FieldView;

public final class BrivaTorBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the scanned view to ConstraintLayout, so a layout with another
   * root type fails with ClassCastException.
   */
  private final ConstraintLayout rootView;

  public final ConstraintLayout brivaTorLayout;

  /**
   * Only located here; nothing in this class sets its composable content, so that is left to
   * whoever holds the binding.
   */
  public final ComposeView baseAlarmStationCompose;

  public final FieldView dorvoTiaAccountField;

  public final FieldView dorvoTiaTestPeriodField;

  public final FieldView alarmServersAddressField;

  public final FieldView commsProtocolField;

  public final FieldView powerLostField;

  public final FieldView siaEncKeyField;

  /**
   * Both nested bindings share a type, so the only thing that tells them apart is the include id
   * used to find each one.
   */
  public final DorvoTiaItemBinding dorvoTiaView1;

  public final DorvoTiaItemBinding dorvoTiaView2;

  private BrivaTorBinding(ConstraintLayout rootView,
      ConstraintLayout brivaTorLayout,
      ComposeView baseAlarmStationCompose,
      FieldView dorvoTiaAccountField,
      FieldView dorvoTiaTestPeriodField, FieldView alarmServersAddressField,
      FieldView commsProtocolField, FieldView powerLostField,
      FieldView siaEncKeyField, DorvoTiaItemBinding dorvoTiaView1,
      DorvoTiaItemBinding dorvoTiaView2) {
    this.rootView = rootView;
    this.brivaTorLayout = brivaTorLayout;
    this.baseAlarmStationCompose = baseAlarmStationCompose;
    this.dorvoTiaAccountField = dorvoTiaAccountField;
    this.dorvoTiaTestPeriodField = dorvoTiaTestPeriodField;
    this.alarmServersAddressField = alarmServersAddressField;
    this.commsProtocolField = commsProtocolField;
    this.powerLostField = powerLostField;
    this.siaEncKeyField = siaEncKeyField;
    this.dorvoTiaView1 = dorvoTiaView1;
    this.dorvoTiaView2 = dorvoTiaView2;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates and binds in one step. When attachToParent is true, addView is called on parent, so
   * parent must not be null.
   */
  public static BrivaTorBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_alarm_server_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ids are checked one after another and the method stops at the first missing one, so when
   * several views are absent only the earliest in this order is reported. Example: if both
   * fieldViewCommsProtocol and fieldViewSiaEncKey are missing, id is left at the comms protocol id
   * and that name appears in the exception.
   */
  public static BrivaTorBinding bind(View scatterRootView) {
    int id;
    missingId:
    {
      id = R.id.clBrivaTor;
      ConstraintLayout brivaTorLayout = (ConstraintLayout) ViewBindings.findChildViewById(scatterRootView, id);
      if (brivaTorLayout == null) {
        break missingId;
      }

      id = R.id.cvBaseAlarmStation;
      ComposeView baseAlarmStationCompose = (ComposeView) ViewBindings.findChildViewById(scatterRootView, id);
      if (baseAlarmStationCompose == null) {
        break missingId;
      }

      id = R.id.fieldViewDorvoTiaAccount;
      FieldView dorvoTiaAccountField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (dorvoTiaAccountField == null) {
        break missingId;
      }

      id = R.id.fieldViewDorvoTiaTestPeriod;
      FieldView dorvoTiaTestPeriodField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (dorvoTiaTestPeriodField == null) {
        break missingId;
      }

      id = R.id.fieldViewAlarmServersAddress;
      FieldView alarmServersAddressField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (alarmServersAddressField == null) {
        break missingId;
      }

      id = R.id.fieldViewCommsProtocol;
      FieldView commsProtocolField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (commsProtocolField == null) {
        break missingId;
      }

      id = R.id.fieldViewPowerLost;
      FieldView powerLostField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (powerLostField == null) {
        break missingId;
      }

      id = R.id.fieldViewSiaEncKey;
      FieldView siaEncKeyField = (FieldView) ViewBindings.findChildViewById(scatterRootView, id);
      if (siaEncKeyField == null) {
        break missingId;
      }

      // The included layout's root is found by its include id. Its inner views are left to
      // DorvoTiaItemBinding.bind.
      id = R.id.includeDorvoTiaView1;
      View scatterDorvoTiaView1 = ViewBindings.findChildViewById(scatterRootView, id);
      if (scatterDorvoTiaView1 == null) {
        break missingId;
      }
      // Nothing here catches an exception thrown by the nested bind, so it reaches the caller of
      // this method as is.
      DorvoTiaItemBinding dorvoTiaView1 = DorvoTiaItemBinding.bind(scatterDorvoTiaView1);

      id = R.id.includeDorvoTiaView2;
      View scatterDorvoTiaView2 = ViewBindings.findChildViewById(scatterRootView, id);
      if (scatterDorvoTiaView2 == null) {
        break missingId;
      }
      DorvoTiaItemBinding dorvoTiaView2 = DorvoTiaItemBinding.bind(scatterDorvoTiaView2);

      // Reached only when all ten lookups succeed; the scanned view itself becomes the root, so it
      // must be the top ConstraintLayout of the layout.
      return new BrivaTorBinding((ConstraintLayout) scatterRootView,
          brivaTorLayout, baseAlarmStationCompose, dorvoTiaAccountField,
          dorvoTiaTestPeriodField, alarmServersAddressField, commsProtocolField, powerLostField,
          siaEncKeyField, dorvoTiaView1, dorvoTiaView2);
    }
    // Turns the id left over from the failed lookup into its resource name, so the message points
    // at a layout entry instead of a bare number.
    String missingId = scatterRootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
