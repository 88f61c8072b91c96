/*
 * Binds thirteen views from a ConstraintLayout-rooted tree to typed public fields, checking each
 * one in the order the fields are declared. Four Guideline fields map to underscore-style ids such
 * as gl_bottom, while the rest use ids matching their field names. The first id that cannot be
 * found stops binding and is reported by resource name through a NullPointerException. Instances
 * come only from bind, and getRoot returns the root that was bound.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import org.dorbezo.mss.R;

public final class EditTextDialogBinding implements ViewBinding {
  /**
   * Only reachable through getRoot; it is the same view object bind received.
   */
  private final ConstraintLayout root;

  public final Button btnCancel;

  public final Button btnChange;

  /**
   * Typed as ImageButton rather than Button, so the view behind this id must be an ImageButton or
   * a subclass.
   */
  public final ImageButton btnCloseDialog;

  public final AppCompatEditText etEditText;

  /**
   * Field names follow camel case while the ids use underscores, as the lookups for gl_bottom,
   * gl_left, gl_right and gl_top in bind show.
   */
  public final Guideline glBottom;

  public final Guideline glLeft;

  public final Guideline glRight;

  public final Guideline glTop;

  public final TextView textView11;

  public final TextInputLayout tilEditText;

  public final TextView tvEditTextTitle;

  public final TextView tvNetworkName;

  public final TextView tvTitle;

  /**
   * Stores references only; non-null values are ensured by bind, its sole caller.
   */
  private EditTextDialogBinding(ConstraintLayout root, Button btnCancel, Button btnChange,
      ImageButton btnCloseDialog, AppCompatEditText etEditText, Guideline glBottom, Guideline glLeft,
      Guideline glRight, Guideline glTop, TextView textView11, TextInputLayout tilEditText,
      TextView tvEditTextTitle, TextView tvNetworkName, TextView tvTitle) {
    this.root = root;
    this.btnCancel = btnCancel;
    this.btnChange = btnChange;
    this.btnCloseDialog = btnCloseDialog;
    this.etEditText = etEditText;
    this.glBottom = glBottom;
    this.glLeft = glLeft;
    this.glRight = glRight;
    this.glTop = glTop;
    this.textView11 = textView11;
    this.tilEditText = tilEditText;
    this.tvEditTextTitle = tvEditTextTitle;
    this.tvNetworkName = tvNetworkName;
    this.tvTitle = tvTitle;
  }

  /**
   * Walks thirteen ids in order and returns a new binding only if every one resolves. Otherwise it
   * throws NullPointerException naming the first absent id.
   */
  public static EditTextDialogBinding bind(View rootView) {
    // Assigned right before each lookup, so on exit from the block it identifies exactly the view
    // that was not found.
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel != null) {
        id = R.id.btnChange;
        Button btnChange = ViewBindings.findChildViewById(rootView, id);
        if (btnChange != null) {
          id = R.id.btnCloseDialog;
          ImageButton btnCloseDialog = ViewBindings.findChildViewById(rootView, id);
          if (btnCloseDialog != null) {
            id = R.id.etEditText;
            AppCompatEditText etEditText = ViewBindings.findChildViewById(rootView, id);
            if (etEditText != null) {
              // The id name uses underscores while the field is camel case; the field gets the
              // value found under gl_bottom.
              id = R.id.gl_bottom;
              Guideline glBottom = ViewBindings.findChildViewById(rootView, id);
              if (glBottom != null) {
                id = R.id.gl_left;
                Guideline glLeft = ViewBindings.findChildViewById(rootView, id);
                if (glLeft != null) {
                  id = R.id.gl_right;
                  Guideline glRight = ViewBindings.findChildViewById(rootView, id);
                  if (glRight != null) {
                    id = R.id.gl_top;
                    Guideline glTop = ViewBindings.findChildViewById(rootView, id);
                    if (glTop != null) {
                      id = R.id.textView11;
                      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
                      if (textView11 != null) {
                        id = R.id.tilEditText;
                        TextInputLayout tilEditText = ViewBindings.findChildViewById(rootView, id);
                        if (tilEditText != null) {
                          id = R.id.tvEditTextTitle;
                          TextView tvEditTextTitle = ViewBindings.findChildViewById(rootView, id);
                          if (tvEditTextTitle != null) {
                            id = R.id.tvNetworkName;
                            TextView tvNetworkName = ViewBindings.findChildViewById(rootView, id);
                            if (tvNetworkName != null) {
                              id = R.id.tvTitle;
                              TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
                              if (tvTitle != null) {
                                // The cast throws ClassCastException if the root is not a
                                // ConstraintLayout, even when all children were found.
                                return new EditTextDialogBinding((ConstraintLayout) rootView, btnCancel, btnChange, btnCloseDialog, etEditText, glBottom, glLeft, glRight, glTop, textView11, tilEditText, tvEditTextTitle, tvNetworkName, tvTitle);
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      // Every null check that fails falls through to this break. For example, a missing
      // tvNetworkName leaves id set to its id, and tvTitle is never looked up.
      break missingId;
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins a fixed prefix with the resource name from getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
