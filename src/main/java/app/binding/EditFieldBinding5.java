/*
 * Wraps an already inflated view tree whose root is a ConstraintLayout and exposes twelve of its
 * descendants as typed final fields, all resolved once by bind. bind looks up each id in a fixed
 * order, stops at the first one it cannot find, and throws with that id's resource name. Only when
 * every lookup succeeds does it build the object through the private constructor. Callers inflate
 * the layout themselves and pass its root to bind, and getRoot later returns that same root.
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

public final class EditFieldBinding5 implements ViewBinding {
  /**
   * Holds the view passed to bind after it has been cast to ConstraintLayout; it is reachable only
   * through getRoot.
   */
  private final ConstraintLayout root;

  public final Button btnEditFieldAction;

  /**
   * Declared as AppCompatEditText, so if the view with this id has another type, the assignment in
   * bind throws ClassCastException rather than yielding null.
   */
  public final AppCompatEditText etlEditField;

  public final Guideline glEditFieldEnd;

  public final Guideline glEditFieldStart;

  public final Guideline glPidEditTop;

  public final Button includeBtnEditFieldCancel;

  public final ImageView ivEditFieldClose;

  public final TextInputLayout tilEditField;

  public final TextView tvEditFieldFieldTitle;

  public final TextView tvEditFieldHint;

  public final TextView tvEditFieldHintTop;

  public final TextView tvEditFieldTitle;

  /**
   * Private, so bind is the only way to create an instance, and bind calls it only after every
   * lookup has returned a non-null view.
   */
  private EditFieldBinding5(ConstraintLayout root, Button btnEditFieldAction,
      AppCompatEditText etlEditField, Guideline glEditFieldEnd, Guideline glEditFieldStart,
      Guideline glPidEditTop, Button includeBtnEditFieldCancel, ImageView ivEditFieldClose,
      TextInputLayout tilEditField, TextView tvEditFieldFieldTitle, TextView tvEditFieldHint,
      TextView tvEditFieldHintTop, TextView tvEditFieldTitle) {
    this.root = root;
    this.btnEditFieldAction = btnEditFieldAction;
    this.etlEditField = etlEditField;
    this.glEditFieldEnd = glEditFieldEnd;
    this.glEditFieldStart = glEditFieldStart;
    this.glPidEditTop = glPidEditTop;
    this.includeBtnEditFieldCancel = includeBtnEditFieldCancel;
    this.ivEditFieldClose = ivEditFieldClose;
    this.tilEditField = tilEditField;
    this.tvEditFieldFieldTitle = tvEditFieldFieldTitle;
    this.tvEditFieldHint = tvEditFieldHint;
    this.tvEditFieldHintTop = tvEditFieldHintTop;
    this.tvEditFieldTitle = tvEditFieldTitle;
  }

  /**
   * Throws NullPointerException naming the first required id not found under rootView, or
   * ClassCastException if rootView is not a ConstraintLayout.
   */
  public static EditFieldBinding5 bind(View rootView) {
    // Declared outside the labeled block so that, after the break, it still holds the last id
    // tried, which is the one whose lookup returned null.
    int id;
    // A single break on this label leaves all the nested checks at once. The String local declared
    // later can reuse the name missingId because Java keeps labels in their own namespace.
    missingId: {
      id = R.id.btnEditFieldAction;
      // findChildViewById returns null when no descendant has this id, and a null sends control
      // straight to the break.
      Button btnEditFieldAction = ViewBindings.findChildViewById(rootView, id);
      if (btnEditFieldAction != null) {
        id = R.id.etlEditField;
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
                              // Runs only after all twelve lookups succeed; the root cast is the
                              // last point at which bind can fail.
                              return new EditFieldBinding5((ConstraintLayout) rootView, btnEditFieldAction, etlEditField, glEditFieldEnd, glEditFieldStart, glPidEditTop, includeBtnEditFieldCancel, ivEditFieldClose, tilEditField, tvEditFieldFieldTitle, tvEditFieldHint, tvEditFieldHintTop, tvEditFieldTitle);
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
      // Every failed lookup ends here. For example, if etlEditField is absent, id was last set to
      // that id, no later lookup runs, and the message names it.
      break missingId;
    }
    // Turns the numeric id into its full package:type/name resource name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
