/*
 * Gives typed access to a progress bar and a hint text inside a ConstraintLayout-rooted layout.
 * inflate builds the tree from view_dialog_process and hands it to bind. bind finds both children
 * by id and builds the object; a missing child ends in a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class DialogProcessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, offered as a second public handle.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvDialogProcessHint;

  private DialogProcessBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout, @NonNull ProgressBar progressBar,
      @NonNull TextView tvDialogProcessHint) {
    this.rootView = rootView;
    this.layout = layout;
    this.progressBar = progressBar;
    this.tvDialogProcessHint = tvDialogProcessHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProcessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, with parent used only for layout params. The manual addView below needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_dialog_process, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProcessBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Cast before the lookups, so a root of the wrong type fails with a ClassCastException
      // before any missing-view message.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      // The progress bar's id is pbBindPanel, not a name matching the field.
      id = R.id.pbBindPanel;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvDialogProcessHint;
      TextView tvDialogProcessHint = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogProcessHint == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as layout.
      return new DialogProcessBinding(layout, layout, progressBar, tvDialogProcessHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
