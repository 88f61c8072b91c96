/*
 * Exposes the fifteen required children of a ConstraintLayout-rooted screen built from
 * activity_maneagable_devices. These are two ComposeViews, two floating action buttons, a
 * FrameLayout, a radio group and three radio buttons, a RecyclerView, a HorizontalScrollView, a
 * SwipeRefreshLayout, a TextInputLayout and two texts. Both inflate overloads end in bind, which
 * looks the children up by id in a fixed order. bind throws a NullPointerException naming the
 * first one absent, and otherwise casts the root and builds the object, so every field is non-null
 * once an instance exists.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class ManageableDevicesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView envMarker;

  /**
   * Bound to id cvStateFilter. It shares the ComposeView type with envMarker, so only the id tells
   * the two apart.
   */
  @NonNull
  public final ComposeView stateFilter;

  /**
   * Bound to id fabManageableDevicesAddPanel.
   */
  @NonNull
  public final FloatingActionButton addPanel;

  /**
   * Bound to id fabManageableDevicesMessages.
   */
  @NonNull
  public final FloatingActionButton messages;

  /**
   * Bound to id flManageableDevices.
   */
  @NonNull
  public final FrameLayout panels;

  /**
   * filter1 to filter3 are found by their own ids, rbFilter1 to rbFilter3, not through
   * filterSearch; bind never checks that they belong to that group.
   */
  @NonNull
  public final RadioButton filter1;

  @NonNull
  public final RadioButton filter2;

  @NonNull
  public final RadioButton filter3;

  /**
   * Bound to id rgFilterSearch.
   */
  @NonNull
  public final RadioGroup filterSearch;

  @NonNull
  public final RecyclerView rvManageableDevices;

  @NonNull
  public final HorizontalScrollView scrlFilter;

  /**
   * Bound to id srlManageableDevices. It is found independently of rvManageableDevices, and bind
   * does not check how the two are nested.
   */
  @NonNull
  public final SwipeRefreshLayout srlManageableDevices;

  @NonNull
  public final TextInputLayout tilAccount;

  @NonNull
  public final TextView tvManageableDevicesMessages;

  @NonNull
  public final TextView tvReferenceToWeb;

  /**
   * Private; it takes the root plus the fifteen views in the order bind finds them.
   */
  private ManageableDevicesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView envMarker, @NonNull ComposeView stateFilter,
      @NonNull FloatingActionButton addPanel, @NonNull FloatingActionButton messages,
      @NonNull FrameLayout panels, @NonNull RadioButton filter1, @NonNull RadioButton filter2,
      @NonNull RadioButton filter3, @NonNull RadioGroup filterSearch,
      @NonNull RecyclerView rvManageableDevices, @NonNull HorizontalScrollView scrlFilter,
      @NonNull SwipeRefreshLayout srlManageableDevices, @NonNull TextInputLayout tilAccount,
      @NonNull TextView tvManageableDevicesMessages, @NonNull TextView tvReferenceToWeb) {
    this.rootView = rootView;
    this.envMarker = envMarker;
    this.stateFilter = stateFilter;
    this.addPanel = addPanel;
    this.messages = messages;
    this.panels = panels;
    this.filter1 = filter1;
    this.filter2 = filter2;
    this.filter3 = filter3;
    this.filterSearch = filterSearch;
    this.rvManageableDevices = rvManageableDevices;
    this.scrlFilter = scrlFilter;
    this.srlManageableDevices = srlManageableDevices;
    this.tilAccount = tilAccount;
    this.tvManageableDevicesMessages = tvManageableDevicesMessages;
    this.tvReferenceToWeb = tvReferenceToWeb;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageableDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the addView branch of the other overload is skipped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageableDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. A true attachToParent needs a non-null parent, because
    // attaching happens through addView below.
    View root = inflater.inflate(R.layout.activity_maneagable_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageableDevicesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in the order written. If both rbFilter2 and tilAccount are absent, the break
    // happens at rbFilter2, id still holds R.id.rbFilter2, and only that name reaches the message.
    missingId: {
      id = R.id.cvEnvMarker;
      ComposeView envMarker = ViewBindings.findChildViewById(rootView, id);
      if (envMarker == null) {
        break missingId;
      }

      id = R.id.cvStateFilter;
      ComposeView stateFilter = ViewBindings.findChildViewById(rootView, id);
      if (stateFilter == null) {
        break missingId;
      }

      id = R.id.fabManageableDevicesAddPanel;
      // Typed as FloatingActionButton, so a view with this id of another type throws a
      // ClassCastException at this assignment rather than producing a missing-view error.
      FloatingActionButton addPanel = ViewBindings.findChildViewById(rootView, id);
      if (addPanel == null) {
        break missingId;
      }

      id = R.id.fabManageableDevicesMessages;
      FloatingActionButton messages = ViewBindings.findChildViewById(rootView, id);
      if (messages == null) {
        break missingId;
      }

      id = R.id.flManageableDevices;
      FrameLayout panels = ViewBindings.findChildViewById(rootView, id);
      if (panels == null) {
        break missingId;
      }

      id = R.id.rbFilter1;
      RadioButton filter1 = ViewBindings.findChildViewById(rootView, id);
      if (filter1 == null) {
        break missingId;
      }

      id = R.id.rbFilter2;
      RadioButton filter2 = ViewBindings.findChildViewById(rootView, id);
      if (filter2 == null) {
        break missingId;
      }

      id = R.id.rbFilter3;
      RadioButton filter3 = ViewBindings.findChildViewById(rootView, id);
      if (filter3 == null) {
        break missingId;
      }

      id = R.id.rgFilterSearch;
      RadioGroup filterSearch = ViewBindings.findChildViewById(rootView, id);
      if (filterSearch == null) {
        break missingId;
      }

      id = R.id.rvManageableDevices;
      RecyclerView rvManageableDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvManageableDevices == null) {
        break missingId;
      }

      id = R.id.scrlFilter;
      HorizontalScrollView scrlFilter = ViewBindings.findChildViewById(rootView, id);
      if (scrlFilter == null) {
        break missingId;
      }

      id = R.id.srlManageableDevices;
      SwipeRefreshLayout srlManageableDevices = ViewBindings.findChildViewById(rootView, id);
      if (srlManageableDevices == null) {
        break missingId;
      }

      // A missing TextInputLayout here is reported only if every earlier lookup, from cvEnvMarker
      // through srlManageableDevices, succeeded.
      id = R.id.tilAccount;
      TextInputLayout tilAccount = ViewBindings.findChildViewById(rootView, id);
      if (tilAccount == null) {
        break missingId;
      }

      id = R.id.tvManageableDevicesMessages;
      TextView tvManageableDevicesMessages = ViewBindings.findChildViewById(rootView, id);
      if (tvManageableDevicesMessages == null) {
        break missingId;
      }

      id = R.id.tvReferenceToWeb;
      TextView tvReferenceToWeb = ViewBindings.findChildViewById(rootView, id);
      if (tvReferenceToWeb == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed; the root cast can still throw a
      // ClassCastException.
      return new ManageableDevicesBinding((ConstraintLayout) rootView, envMarker, stateFilter,
          addPanel, messages, panels, filter1, filter2, filter3, filterSearch, rvManageableDevices,
          scrlFilter, srlManageableDevices, tilAccount, tvManageableDevicesMessages,
          tvReferenceToWeb);
    }
    // getResourceName turns the failing id into its package:id/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
