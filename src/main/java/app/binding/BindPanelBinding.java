/*
 * Wraps a panel layout rooted in a ConstraintLayout, binding a progress bar, a RecyclerView and
 * two hint TextViews found by id under the given view. bind either returns an instance with all
 * four set or throws a NullPointerException naming the first id it could not find.
 */
package app.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.dorbezo.mss.R;

public final class BindPanelBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final TextView addingHint;

  public final RecyclerView devicesList;

  public final ProgressBar progress;

  public final TextView searchingHint;

  /**
   * Parameters are not in field declaration order. addingHint and searchingHint share a type, so
   * swapping them in the call at the end of bind would still compile but attach each field to the
   * other view.
   */
  private BindPanelBinding(ConstraintLayout root, ProgressBar progress, RecyclerView devicesList,
      TextView addingHint, TextView searchingHint) {
    this.root = root;
    this.progress = progress;
    this.devicesList = devicesList;
    this.addingHint = addingHint;
    this.searchingHint = searchingHint;
  }

  public static BindPanelBinding bind(View view) {
    int id;
    missingId: {
      // Lookups run in the order pbBindPanel, rvDevicesAdding, tvAddingDeviceHint,
      // tvSearchingHint, so only the first missing one is reported.
      id = R.id.pbBindPanel;
      ProgressBar progress = ViewBindings.findChildViewById(view, R.id.pbBindPanel);
      if (progress == null) break missingId;

      id = R.id.rvDevicesAdding;
      RecyclerView devicesList = ViewBindings.findChildViewById(view, R.id.rvDevicesAdding);
      if (devicesList == null) break missingId;

      id = R.id.tvAddingDeviceHint;
      TextView addingHint = ViewBindings.findChildViewById(view, R.id.tvAddingDeviceHint);
      if (addingHint == null) break missingId;

      id = R.id.tvSearchingHint;
      TextView searchingHint = ViewBindings.findChildViewById(view, R.id.tvSearchingHint);
      if (searchingHint == null) break missingId;

      return new BindPanelBinding((ConstraintLayout) view, progress, devicesList, addingHint, searchingHint);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
