/*
 * Binds a small ConstraintLayout-rooted view to four required children, found in a fixed order by
 * bind. If any is absent, bind throws a NullPointerException naming the first missing id.
 * Otherwise it returns an instance whose getRoot yields the same root view.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class FirmwareUpdateSuggestionBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final Button btnUpdate;

  public final ImageView ivFirmwareUpdateSuggestionClose;

  public final TextView tvUpdateFirmwareTitle;

  public final TextView tvUpdateSuggestionText;

  private FirmwareUpdateSuggestionBinding(ConstraintLayout root, Button btnUpdate,
      ImageView ivFirmwareUpdateSuggestionClose, TextView tvUpdateFirmwareTitle,
      TextView tvUpdateSuggestionText) {
    this.root = root;
    this.btnUpdate = btnUpdate;
    this.ivFirmwareUpdateSuggestionClose = ivFirmwareUpdateSuggestionClose;
    this.tvUpdateFirmwareTitle = tvUpdateFirmwareTitle;
    this.tvUpdateSuggestionText = tvUpdateSuggestionText;
  }

  /**
   * Checks four ids in declared order. With btnUpdate present but ivFirmwareUpdateSuggestionClose
   * absent, id names the close view and the two text views are never looked up.
   */
  public static FirmwareUpdateSuggestionBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btnUpdate;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate != null) {
        id = R.id.ivFirmwareUpdateSuggestionClose;
        ImageView ivFirmwareUpdateSuggestionClose = ViewBindings.findChildViewById(rootView, id);
        if (ivFirmwareUpdateSuggestionClose != null) {
          id = R.id.tvUpdateFirmwareTitle;
          TextView tvUpdateFirmwareTitle = ViewBindings.findChildViewById(rootView, id);
          if (tvUpdateFirmwareTitle != null) {
            id = R.id.tvUpdateSuggestionText;
            TextView tvUpdateSuggestionText = ViewBindings.findChildViewById(rootView, id);
            if (tvUpdateSuggestionText != null) {
              return new FirmwareUpdateSuggestionBinding((ConstraintLayout) rootView, btnUpdate, ivFirmwareUpdateSuggestionClose, tvUpdateFirmwareTitle, tvUpdateSuggestionText);
            }
          }
        }
      }
      // Reached only when a lookup returned null; id still holds that lookup's id.
      break missingId;
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException with the id's full resource name appended, not the raw integer.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
