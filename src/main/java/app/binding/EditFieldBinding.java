/*
 * Binds an editing view tree to typed fields: a text input with its `TextInputLayout`, two radio
 * buttons with their group, action and cancel buttons, a close image, two titles and three
 * guidelines. `bind` resolves the 13 ids in declaration order beneath the given root. Any failed
 * lookup breaks out of the labelled block, and the first missing id is named in a
 * `NullPointerException`. When all resolve, the root is cast to `ConstraintLayout` and every view
 * is passed by position to the private constructor.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import org.dorbezo.mss.R;

public final class EditFieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * `etlEditField` and `tilEditField` are found independently. `bind` does not check that the edit
   * text sits inside this `TextInputLayout`.
   */
  @NonNull
  public final AppCompatEditText etlEditField;

  @NonNull
  public final Guideline glEditFieldEnd;

  @NonNull
  public final Guideline glEditFieldStart;

  @NonNull
  public final Guideline glPidEditTop;

  /**
   * Found by id anywhere below the root, like every other field; the binding gives these two
   * buttons no special handling.
   */
  @NonNull
  public final Button includeBtnEditFieldAction;

  @NonNull
  public final Button includeBtnEditFieldCancel;

  @NonNull
  public final ImageView ivEditFieldClose;

  /**
   * Both radio buttons and their group are separate required lookups. The binding holds them as
   * plain fields and leaves checked state entirely to callers.
   */
  @NonNull
  public final RadioButton rbEditPhoneUser0;

  @NonNull
  public final RadioButton rbEditPhoneUser1;

  @NonNull
  public final RadioGroup rgEditPhoneUser;

  @NonNull
  public final TextInputLayout tilEditField;

  @NonNull
  public final TextView tvEditFieldTitle;

  @NonNull
  public final TextView tvEditTextTitle;

  /**
   * Assigns each argument to its field by position. Buttons, guidelines and text views appear in
   * adjacent pairs of the same type, so a swapped pair would still compile and cross the fields.
   */
  private EditFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText etlEditField, @NonNull Guideline glEditFieldEnd,
      @NonNull Guideline glEditFieldStart, @NonNull Guideline glPidEditTop,
      @NonNull Button includeBtnEditFieldAction, @NonNull Button includeBtnEditFieldCancel,
      @NonNull ImageView ivEditFieldClose, @NonNull RadioButton rbEditPhoneUser0,
      @NonNull RadioButton rbEditPhoneUser1, @NonNull RadioGroup rgEditPhoneUser,
      @NonNull TextInputLayout tilEditField, @NonNull TextView tvEditFieldTitle,
      @NonNull TextView tvEditTextTitle) {
    this.rootView = rootView;
    this.etlEditField = etlEditField;
    this.glEditFieldEnd = glEditFieldEnd;
    this.glEditFieldStart = glEditFieldStart;
    this.glPidEditTop = glPidEditTop;
    this.includeBtnEditFieldAction = includeBtnEditFieldAction;
    this.includeBtnEditFieldCancel = includeBtnEditFieldCancel;
    this.ivEditFieldClose = ivEditFieldClose;
    this.rbEditPhoneUser0 = rbEditPhoneUser0;
    this.rbEditPhoneUser1 = rbEditPhoneUser1;
    this.rgEditPhoneUser = rgEditPhoneUser;
    this.tilEditField = tilEditField;
    this.tvEditFieldTitle = tvEditFieldTitle;
    this.tvEditTextTitle = tvEditTextTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only descendants of `rootView` are searched, never the root itself. A non-`ViewGroup` root
   * therefore fails on the first id, `etlEditField`.
   */
  @NonNull
  public static EditFieldBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.etlEditField;
      AppCompatEditText etlEditField = ViewBindings.findChildViewById(rootView, id);
      if (etlEditField == null) {
        break missingId;
      }

      id = R.id.glEditFieldEnd;
      Guideline glEditFieldEnd = ViewBindings.findChildViewById(rootView, id);
      if (glEditFieldEnd == null) {
        break missingId;
      }

      id = R.id.glEditFieldStart;
      Guideline glEditFieldStart = ViewBindings.findChildViewById(rootView, id);
      if (glEditFieldStart == null) {
        break missingId;
      }

      id = R.id.glPidEditTop;
      Guideline glPidEditTop = ViewBindings.findChildViewById(rootView, id);
      if (glPidEditTop == null) {
        break missingId;
      }

      id = R.id.includeBtnEditFieldAction;
      Button includeBtnEditFieldAction = ViewBindings.findChildViewById(rootView, id);
      if (includeBtnEditFieldAction == null) {
        break missingId;
      }

      id = R.id.includeBtnEditFieldCancel;
      Button includeBtnEditFieldCancel = ViewBindings.findChildViewById(rootView, id);
      if (includeBtnEditFieldCancel == null) {
        break missingId;
      }

      id = R.id.ivEditFieldClose;
      ImageView ivEditFieldClose = ViewBindings.findChildViewById(rootView, id);
      if (ivEditFieldClose == null) {
        break missingId;
      }

      // Example: if the first seven views are present and `rbEditPhoneUser0` is absent, the break
      // happens with `id` set to `R.id.rbEditPhoneUser0`. The remaining five ids are then never
      // looked up or reported.
      id = R.id.rbEditPhoneUser0;
      RadioButton rbEditPhoneUser0 = ViewBindings.findChildViewById(rootView, id);
      if (rbEditPhoneUser0 == null) {
        break missingId;
      }

      id = R.id.rbEditPhoneUser1;
      RadioButton rbEditPhoneUser1 = ViewBindings.findChildViewById(rootView, id);
      if (rbEditPhoneUser1 == null) {
        break missingId;
      }

      id = R.id.rgEditPhoneUser;
      RadioGroup rgEditPhoneUser = ViewBindings.findChildViewById(rootView, id);
      if (rgEditPhoneUser == null) {
        break missingId;
      }

      id = R.id.tilEditField;
      TextInputLayout tilEditField = ViewBindings.findChildViewById(rootView, id);
      if (tilEditField == null) {
        break missingId;
      }

      id = R.id.tvEditFieldTitle;
      TextView tvEditFieldTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEditFieldTitle == null) {
        break missingId;
      }

      id = R.id.tvEditTextTitle;
      TextView tvEditTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEditTextTitle == null) {
        break missingId;
      }

      // Reached only after all 13 lookups succeed. The cast throws `ClassCastException` if the
      // root is not a `ConstraintLayout`.
      return new EditFieldBinding((ConstraintLayout) rootView, etlEditField, glEditFieldEnd,
          glEditFieldStart, glPidEditTop, includeBtnEditFieldAction, includeBtnEditFieldCancel,
          ivEditFieldClose, rbEditPhoneUser0, rbEditPhoneUser1, rgEditPhoneUser, tilEditField,
          tvEditFieldTitle, tvEditTextTitle);
    }
    // Resolves the integer id of the failed lookup to its "package:type/entry" name so the
    // exception says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
