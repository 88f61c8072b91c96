/*
 * Gives typed access to a layout whose ConstraintLayout root contains two FloatingActionButtons
 * and a RecyclerView. inflate builds the tree and passes it to bind. bind finds the three views by
 * id in order and returns them together, or throws with the resource name of the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.dorbezo.mss.R;

public final class UsersBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final FloatingActionButton transferOwnershipButton;

  public final FloatingActionButton addUserButton;

  public final RecyclerView usersList;

  private UsersBinding(ConstraintLayout rootView,
      FloatingActionButton transferOwnershipButton,
      FloatingActionButton addUserButton, RecyclerView usersList) {
    this.rootView = rootView;
    this.transferOwnershipButton = transferOwnershipButton;
    this.addUserButton = addUserButton;
    this.usersList = usersList;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static UsersBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached, so the returned root is the layout's own view in both cases; when
    // attachToParent is true it is added afterwards and parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups stop at the first null result. Example: if fabUsersAdd is missing,
   * fabTransferOwnership is found, id is left at the fabUsersAdd id, and rvUsers is never
   * searched.
   */
  public static UsersBinding bind(View scatterRootView) {
    int id;
    missingId:
    {
      id = R.id.fabTransferOwnership;
      FloatingActionButton transferOwnershipButton = (FloatingActionButton) ViewBindings.findChildViewById(scatterRootView, id);
      if (transferOwnershipButton == null) {
        break missingId;
      }

      id = R.id.fabUsersAdd;
      FloatingActionButton addUserButton = (FloatingActionButton) ViewBindings.findChildViewById(scatterRootView, id);
      if (addUserButton == null) {
        break missingId;
      }

      id = R.id.rvUsers;
      // The RecyclerView is only located; no adapter or layout manager is set here, so the caller
      // must configure it before it can show items.
      RecyclerView usersList = (RecyclerView) ViewBindings.findChildViewById(scatterRootView, id);
      if (usersList == null) {
        break missingId;
      }

      return new UsersBinding((ConstraintLayout) scatterRootView, transferOwnershipButton, addUserButton, usersList);
    }
    String missingId = scatterRootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
