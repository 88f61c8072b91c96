/*
 * Wraps a layout whose root is a ConstraintLayout and gives typed access to that root and to its
 * one RecyclerView. bind is the only way to build an instance, and it throws at once if the list
 * view is absent.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class DevicesWithIssuesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView devicesList;

  private DevicesWithIssuesBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView devicesList) {
    this.rootView = rootView;
    this.devicesList = devicesList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevicesWithIssuesBinding bind(@NonNull View rootView) {
    int id = R.id.rvDevicesWithIssues;
    RecyclerView devicesList = ViewBindings.findChildViewById(rootView, id);
    // A null result means no view with this id sits under rootView. The thrown message gives the
    // id's resource name rather than its raw integer.
    if (devicesList == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new DevicesWithIssuesBinding((ConstraintLayout) rootView, devicesList);
  }
}
