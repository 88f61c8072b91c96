/*
 * Gives direct references to the views of activity_wifi_configure, so callers need no
 * findViewById. inflate builds the layout and hands it to bind. bind looks up each child by id in
 * a fixed order and builds the binding only when all nine are found. The fields are final and set
 * once in the private constructor, and instances come only from inflate or bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

/**
 * Views of activity_wifi_configure: the panel serial, the access points the panel reports, the
 * panel's Wi-Fi state and the connect button.
 */
public final class ActivityWifiConfigureBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts it from the view it is given.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field names differ from the ids: noApsView comes from tvNoWifiAccessPoint, wifiIcon from
   * ivWifiState and scanProgress from pbScan.
   */
  @NonNull
  public final RecyclerView accessPointList;

  @NonNull
  public final Button connectButton;

  @NonNull
  public final TextView connectingView;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView noApsView;

  @NonNull
  public final ProgressBar scanProgress;

  @NonNull
  public final TextView serialText;

  @NonNull
  public final ImageView wifiIcon;

  @NonNull
  public final TextView wifiStateText;

  private ActivityWifiConfigureBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView accessPointList, @NonNull Button connectButton,
      @NonNull TextView connectingView, @NonNull TextView hintText, @NonNull TextView noApsView,
      @NonNull ProgressBar scanProgress, @NonNull TextView serialText, @NonNull ImageView wifiIcon,
      @NonNull TextView wifiStateText) {
    this.rootView = rootView;
    this.accessPointList = accessPointList;
    this.connectButton = connectButton;
    this.connectingView = connectingView;
    this.hintText = hintText;
    this.noApsView = noApsView;
    this.scanProgress = scanProgress;
    this.serialText = serialText;
    this.wifiIcon = wifiIcon;
    this.wifiStateText = wifiStateText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and without attaching.
   */
  @NonNull
  public static ActivityWifiConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWifiConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. The root is added by hand afterwards, so bind gets the inflated
    // root rather than the parent, while the parent still supplies the layout params.
    View root = inflater.inflate(R.layout.activity_wifi_configure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only the first missing id is reported.
   */
  @NonNull
  public static ActivityWifiConfigureBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so when the block is left by break it names the
    // first view that was not found.
    int id;
    // Leaving this block by break skips the return and falls through to the exception; returning
    // from inside it is the only way to succeed.
    missingId: {
      id = R.id.rvAccessPoints;
      RecyclerView accessPointList = ViewBindings.findChildViewById(rootView, id);
      if (accessPointList == null) {
        break missingId;
      }

      id = R.id.btnConnect;
      Button connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.tvConnecting;
      TextView connectingView = ViewBindings.findChildViewById(rootView, id);
      if (connectingView == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.tvNoWifiAccessPoint;
      TextView noApsView = ViewBindings.findChildViewById(rootView, id);
      if (noApsView == null) {
        break missingId;
      }

      id = R.id.pbScan;
      ProgressBar scanProgress = ViewBindings.findChildViewById(rootView, id);
      if (scanProgress == null) {
        break missingId;
      }

      id = R.id.tvSerial;
      TextView serialText = ViewBindings.findChildViewById(rootView, id);
      if (serialText == null) {
        break missingId;
      }

      id = R.id.ivWifiState;
      ImageView wifiIcon = ViewBindings.findChildViewById(rootView, id);
      if (wifiIcon == null) {
        break missingId;
      }

      id = R.id.tvWifiState;
      TextView wifiStateText = ViewBindings.findChildViewById(rootView, id);
      if (wifiStateText == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ActivityWifiConfigureBinding((ConstraintLayout) rootView, accessPointList,
          connectButton, connectingView, hintText, noApsView, scanProgress, serialText, wifiIcon,
          wifiStateText);
    }
    // getResourceName gives the full name in package:type/entry form, so a missing btnConnect is
    // named in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
