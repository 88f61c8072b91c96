/*
 * Binds a ConstraintLayout-rooted layout holding two buttons, a close image, a RecyclerView and
 * two texts to typed fields. Instances come only from bind, called on a view the caller already
 * has. bind looks up the six children by id in order, throws a NullPointerException naming the
 * first one absent, and otherwise builds the object around the cast root.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class EditOperationModeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button action;

  /**
   * Looked up under id includeBtnEditOperationModeCancel and typed as a Button, so the view with
   * that id must itself be a Button or the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final Button cancel;

  @NonNull
  public final ImageView editFieldClose;

  @NonNull
  public final RecyclerView rvGroups;

  /**
   * Bound to id tvEditOperationModeTitle.
   */
  @NonNull
  public final TextView editFieldTitle;

  @NonNull
  public final TextView info;

  private EditOperationModeBinding(@NonNull ConstraintLayout rootView, @NonNull Button action,
      @NonNull Button cancel, @NonNull ImageView editFieldClose, @NonNull RecyclerView rvGroups,
      @NonNull TextView editFieldTitle, @NonNull TextView info) {
    this.rootView = rootView;
    this.action = action;
    this.cancel = cancel;
    this.editFieldClose = editFieldClose;
    this.rvGroups = rvGroups;
    this.editFieldTitle = editFieldTitle;
    this.info = info;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditOperationModeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is reassigned before each lookup so that a break leaves the failing id in it; with only
    // rvGroups missing, the message names rvGroups.
    missingId: {
      id = R.id.btnEditOperationModeAction;
      Button action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.includeBtnEditOperationModeCancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.ivEditFieldClose;
      ImageView editFieldClose = ViewBindings.findChildViewById(rootView, id);
      if (editFieldClose == null) {
        break missingId;
      }

      id = R.id.rvGroups;
      RecyclerView rvGroups = ViewBindings.findChildViewById(rootView, id);
      if (rvGroups == null) {
        break missingId;
      }

      id = R.id.tvEditOperationModeTitle;
      TextView editFieldTitle = ViewBindings.findChildViewById(rootView, id);
      if (editFieldTitle == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      // The cast happens after all six lookups, so a wrong root type surfaces as a
      // ClassCastException rather than as a missing-view message.
      return new EditOperationModeBinding((ConstraintLayout) rootView, action, cancel,
          editFieldClose, rvGroups, editFieldTitle, info);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
