/*
 * Gives typed access to a layout whose ConstraintLayout root holds one FrameLayout. inflate builds
 * the view tree and passes it to bind, which finds the frame by id and either returns the binding
 * or throws with the resource name of the missing view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class AlarmStationHolderBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout alarmStationFrame;

  private AlarmStationHolderBinding(ConstraintLayout rootView,
      FrameLayout alarmStationFrame) {
    this.rootView = rootView;
    this.alarmStationFrame = alarmStationFrame;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AlarmStationHolderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the layout's own root as the return value, since attaching here
    // would return the parent instead. The view is added only on request, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_alarm_station_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlarmStationHolderBinding bind(View scatterRootView) {
    int id;
    // A failed lookup breaks out of this block to the throw, and id still holds the id that was
    // tried.
    missingId:
    {
      id = R.id.flAlarmStation;
      FrameLayout alarmStationFrame = (FrameLayout) ViewBindings.findChildViewById(scatterRootView, id);
      if (alarmStationFrame == null) {
        break missingId;
      }

      return new AlarmStationHolderBinding((ConstraintLayout) scatterRootView, alarmStationFrame);
    }
    String missingId = scatterRootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
