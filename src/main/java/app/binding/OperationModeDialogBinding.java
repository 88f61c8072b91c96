/*
 * Holds typed references to a ConstraintLayout root's two buttons, close image, RecyclerView and
 * two text views. bind looks each one up by resource ID in a fixed order, throws
 * NullPointerException naming the first ID not found, and otherwise calls the private constructor.
 * No adapter or listener is set here; the fields are references only, for callers to configure.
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

public final class OperationModeDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnEditOperationModeAction;

  @NonNull
  public final Button includeBtnEditOperationModeCancel;

  /**
   * Shares its field name and resource ID with the close image in the edit-field bindings, so each
   * layout must still declare that ID itself for bind to succeed.
   */
  @NonNull
  public final ImageView ivEditFieldClose;

  @NonNull
  public final RecyclerView rvGroups;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvTitle;

  private OperationModeDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnEditOperationModeAction, @NonNull Button includeBtnEditOperationModeCancel,
      @NonNull ImageView ivEditFieldClose, @NonNull RecyclerView rvGroups,
      @NonNull TextView tvHint, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnEditOperationModeAction = btnEditOperationModeAction;
    this.includeBtnEditOperationModeCancel = includeBtnEditOperationModeCancel;
    this.ivEditFieldClose = ivEditFieldClose;
    this.rvGroups = rvGroups;
    this.tvHint = tvHint;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a binding only when all six children resolve; the labeled block below is left by break
   * on the first null, skipping the remaining lookups.
   */
  public static OperationModeDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnEditOperationModeAction;
      Button btnEditOperationModeAction = ViewBindings.findChildViewById(rootView, id);
      if (btnEditOperationModeAction == null) {
        break missingId;
      }

      id = R.id.includeBtnEditOperationModeCancel;
      Button includeBtnEditOperationModeCancel = ViewBindings.findChildViewById(rootView, id);
      if (includeBtnEditOperationModeCancel == null) {
        break missingId;
      }

      id = R.id.ivEditFieldClose;
      ImageView ivEditFieldClose = ViewBindings.findChildViewById(rootView, id);
      if (ivEditFieldClose == null) {
        break missingId;
      }

      id = R.id.rvGroups;
      // The lookup's type comes from the variable, so a view with this ID that is not a
      // RecyclerView throws ClassCastException here.
      RecyclerView rvGroups = ViewBindings.findChildViewById(rootView, id);
      if (rvGroups == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a ConstraintLayout fails with
      // ClassCastException only after all six children were found.
      return new OperationModeDialogBinding((ConstraintLayout) rootView,
          btnEditOperationModeAction, includeBtnEditOperationModeCancel, ivEditFieldClose, rvGroups,
          tvHint, tvTitle);
    }
    // id is the ID whose lookup failed, turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
