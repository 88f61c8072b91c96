/*
 * Collects the eleven child views of a ConstraintLayout-rooted form layout: two buttons, three
 * guidelines, a close image, a radio group with two radio buttons, and two texts. bind is the only
 * way to create it. It looks each view up by id in a fixed order, throws a NullPointerException
 * naming the resource id of the first one not found, and otherwise passes all of them to the
 * private constructor. The root is cast to ConstraintLayout only after every lookup has succeeded.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class EditFieldBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button action;

  @NonNull
  public final Button cancel;

  @NonNull
  public final Guideline editFieldEnd;

  @NonNull
  public final Guideline editFieldStart;

  /**
   * Bound to glPidEditTop, the same id ConfigureWifiChannelBinding uses for its editTop.
   */
  @NonNull
  public final Guideline editTop;

  @NonNull
  public final ImageView editFieldClose;

  /**
   * editButton0 and editButton1 are looked up directly under the root, by rbEditButton0 and
   * rbEditButton1, separately from the RadioGroup edit; bind never checks that they sit inside it.
   */
  @NonNull
  public final RadioButton editButton0;

  @NonNull
  public final RadioButton editButton1;

  /**
   * Bound to id rgEdit.
   */
  @NonNull
  public final RadioGroup edit;

  /**
   * Bound to id tvEditTitle.
   */
  @NonNull
  public final TextView editFieldTitle;

  @NonNull
  public final TextView info;

  /**
   * Private; the arguments arrive in the same order in which bind finds the views.
   */
  private EditFieldBinding2(@NonNull ConstraintLayout rootView, @NonNull Button action,
      @NonNull Button cancel, @NonNull Guideline editFieldEnd, @NonNull Guideline editFieldStart,
      @NonNull Guideline editTop, @NonNull ImageView editFieldClose,
      @NonNull RadioButton editButton0, @NonNull RadioButton editButton1,
      @NonNull RadioGroup edit, @NonNull TextView editFieldTitle, @NonNull TextView info) {
    this.rootView = rootView;
    this.action = action;
    this.cancel = cancel;
    this.editFieldEnd = editFieldEnd;
    this.editFieldStart = editFieldStart;
    this.editTop = editTop;
    this.editFieldClose = editFieldClose;
    this.editButton0 = editButton0;
    this.editButton1 = editButton1;
    this.edit = edit;
    this.editFieldTitle = editFieldTitle;
    this.info = info;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditFieldBinding2 bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // For example, with btnEditAction, btnEditCancel and all three guidelines present but
    // ivEditFieldClose absent, the sixth lookup returns null and id still holds
    // R.id.ivEditFieldClose. The exception names that id even if later views are missing as well.
    missingId: {
      id = R.id.btnEditAction;
      Button action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.btnEditCancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.glEditFieldEnd;
      Guideline editFieldEnd = ViewBindings.findChildViewById(rootView, id);
      if (editFieldEnd == null) {
        break missingId;
      }

      id = R.id.glEditFieldStart;
      Guideline editFieldStart = ViewBindings.findChildViewById(rootView, id);
      if (editFieldStart == null) {
        break missingId;
      }

      id = R.id.glPidEditTop;
      Guideline editTop = ViewBindings.findChildViewById(rootView, id);
      if (editTop == null) {
        break missingId;
      }

      id = R.id.ivEditFieldClose;
      ImageView editFieldClose = ViewBindings.findChildViewById(rootView, id);
      if (editFieldClose == null) {
        break missingId;
      }

      id = R.id.rbEditButton0;
      RadioButton editButton0 = ViewBindings.findChildViewById(rootView, id);
      if (editButton0 == null) {
        break missingId;
      }

      id = R.id.rbEditButton1;
      RadioButton editButton1 = ViewBindings.findChildViewById(rootView, id);
      if (editButton1 == null) {
        break missingId;
      }

      id = R.id.rgEdit;
      RadioGroup edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.tvEditTitle;
      TextView editFieldTitle = ViewBindings.findChildViewById(rootView, id);
      if (editFieldTitle == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned views; a root of another type still throws a
      // ClassCastException here.
      return new EditFieldBinding2((ConstraintLayout) rootView, action, cancel, editFieldEnd,
          editFieldStart, editTop, editFieldClose, editButton0, editButton1, edit, editFieldTitle,
          info);
    }
    // getResourceName yields the id's full name, package:id/entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
