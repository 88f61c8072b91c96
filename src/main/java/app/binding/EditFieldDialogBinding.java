/*
 * Binds a ConstraintLayout-rooted view tree to twelve typed fields, failing fast if any required
 * descendant is absent. bind sets id before each lookup, checks for null, and on the first miss
 * breaks out to build an error from that id. It uses the same field set as an edit-field layout
 * whose action button is found under includeBtnEditFieldAction, and it checks etlEditField first.
 * The private constructor only stores references, and getRoot returns the view originally passed
 * to bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import org.dorbezo.mss.R;

public final class EditFieldDialogBinding implements ViewBinding {
  /**
   * Set once from the cast rootView and exposed through getRoot; it does not change after
   * construction.
   */
  private final ConstraintLayout root;

  public final AppCompatEditText etlEditField;

  public final Guideline glEditFieldEnd;

  public final Guideline glEditFieldStart;

  public final Guideline glPidEditTop;

  /**
   * Looked up by its own id like the other fields; bind requires it to be present and a Button, or
   * it fails.
   */
  public final Button includeBtnEditFieldAction;

  public final Button includeBtnEditFieldCancel;

  public final ImageView ivEditFieldClose;

  public final TextInputLayout tilEditField;

  public final TextView tvEditFieldFieldTitle;

  public final TextView tvEditFieldHint;

  public final TextView tvEditFieldHintTop;

  public final TextView tvEditFieldTitle;

  /**
   * Reached only from bind, so every argument has already been checked for null; the constructor
   * itself checks nothing.
   */
  private EditFieldDialogBinding(ConstraintLayout root, AppCompatEditText etlEditField,
      Guideline glEditFieldEnd, Guideline glEditFieldStart, Guideline glPidEditTop,
      Button includeBtnEditFieldAction, Button includeBtnEditFieldCancel,
      ImageView ivEditFieldClose, TextInputLayout tilEditField, TextView tvEditFieldFieldTitle,
      TextView tvEditFieldHint, TextView tvEditFieldHintTop, TextView tvEditFieldTitle) {
    this.root = root;
    this.etlEditField = etlEditField;
    this.glEditFieldEnd = glEditFieldEnd;
    this.glEditFieldStart = glEditFieldStart;
    this.glPidEditTop = glPidEditTop;
    this.includeBtnEditFieldAction = includeBtnEditFieldAction;
    this.includeBtnEditFieldCancel = includeBtnEditFieldCancel;
    this.ivEditFieldClose = ivEditFieldClose;
    this.tilEditField = tilEditField;
    this.tvEditFieldFieldTitle = tvEditFieldFieldTitle;
    this.tvEditFieldHint = tvEditFieldHint;
    this.tvEditFieldHintTop = tvEditFieldHintTop;
    this.tvEditFieldTitle = tvEditFieldTitle;
  }

  /**
   * Resolves twelve descendants in a fixed order. The order decides which id is reported when more
   * than one is absent: if both glEditFieldStart and tilEditField are missing, only
   * glEditFieldStart is named.
   */
  public static EditFieldDialogBinding bind(View rootView) {
    int id;
    // The labeled block gives every nested null check one common exit. Without it, each failure
    // branch would need its own throw.
    missingId: {
      id = R.id.etlEditField;
      // Returns null, not an exception, when the id is absent; the null check below turns that
      // into a break.
      AppCompatEditText etlEditField = ViewBindings.findChildViewById(rootView, id);
      if (etlEditField != null) {
        id = R.id.glEditFieldEnd;
        Guideline glEditFieldEnd = ViewBindings.findChildViewById(rootView, id);
        if (glEditFieldEnd != null) {
          id = R.id.glEditFieldStart;
          Guideline glEditFieldStart = ViewBindings.findChildViewById(rootView, id);
          if (glEditFieldStart != null) {
            id = R.id.glPidEditTop;
            Guideline glPidEditTop = ViewBindings.findChildViewById(rootView, id);
            if (glPidEditTop != null) {
              id = R.id.includeBtnEditFieldAction;
              Button includeBtnEditFieldAction = ViewBindings.findChildViewById(rootView, id);
              if (includeBtnEditFieldAction != null) {
                id = R.id.includeBtnEditFieldCancel;
                Button includeBtnEditFieldCancel = ViewBindings.findChildViewById(rootView, id);
                if (includeBtnEditFieldCancel != null) {
                  id = R.id.ivEditFieldClose;
                  ImageView ivEditFieldClose = ViewBindings.findChildViewById(rootView, id);
                  if (ivEditFieldClose != null) {
                    id = R.id.tilEditField;
                    TextInputLayout tilEditField = ViewBindings.findChildViewById(rootView, id);
                    if (tilEditField != null) {
                      id = R.id.tvEditFieldFieldTitle;
                      TextView tvEditFieldFieldTitle = ViewBindings.findChildViewById(rootView, id);
                      if (tvEditFieldFieldTitle != null) {
                        id = R.id.tvEditFieldHint;
                        TextView tvEditFieldHint = ViewBindings.findChildViewById(rootView, id);
                        if (tvEditFieldHint != null) {
                          id = R.id.tvEditFieldHintTop;
                          TextView tvEditFieldHintTop = ViewBindings.findChildViewById(rootView, id);
                          if (tvEditFieldHintTop != null) {
                            id = R.id.tvEditFieldTitle;
                            TextView tvEditFieldTitle = ViewBindings.findChildViewById(rootView, id);
                            if (tvEditFieldTitle != null) {
                              // The cast throws ClassCastException if rootView is not a
                              // ConstraintLayout. That can only surface after all lookups have
                              // passed, because the cast sits on the success path.
                              return new EditFieldDialogBinding((ConstraintLayout) rootView, etlEditField, glEditFieldEnd, glEditFieldStart, glPidEditTop, includeBtnEditFieldAction, includeBtnEditFieldCancel, ivEditFieldClose, tilEditField, tvEditFieldFieldTitle, tvEditFieldHint, tvEditFieldHintTop, tvEditFieldTitle);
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
      // Leaving the block here means no return happened, so id holds the id of the view that was
      // not found.
      break missingId;
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Uses NullPointerException as the failure type, so callers catching that type also catch
    // layout mismatches.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public ConstraintLayout getRoot() {
    // Returns the root given to bind, not a copy or a new lookup.
    return root;
  }
}
