/*
 * Holds typed references to the nineteen child views of a user-editing layout rooted in a
 * ConstraintLayout: nine FieldView entries, a FrameLayout, a ConstraintLayout Group, two image
 * buttons, an image and five text views. The static bind resolves them one by one in declaration
 * order and hands them to the private constructor. Its first failed lookup aborts with an
 * exception naming that id. Callers reach the views through the public final fields, which are set
 * once and are never null on a returned instance.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;
import org.dorbezo.mss.general.FieldView;

public final class EditUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * First of nine FieldView fields. If the view found under its id has another type, the
   * assignment in bind throws ClassCastException rather than raising the missing-id error.
   */
  @NonNull
  public final FieldView fieldViewEventsPermissions;

  @NonNull
  public final FieldView fieldViewPirCamPermissions;

  @NonNull
  public final FieldView fieldViewUserCallOption;

  @NonNull
  public final FieldView fieldViewUserGroups;

  @NonNull
  public final FieldView fieldViewUserQuariZo;

  @NonNull
  public final FieldView fieldViewUserManagement;

  @NonNull
  public final FieldView fieldViewUserMobileApp;

  @NonNull
  public final FieldView fieldViewUserPanicButton;

  @NonNull
  public final FieldView fieldViewUserPin;

  /**
   * bind requires this FrameLayout to be present, like every other field, so the layout cannot
   * omit it.
   */
  @NonNull
  public final FrameLayout flEditUserDeleteDialog;

  /**
   * A ConstraintLayout Group is a View subclass, which is why findChildViewById can return it like
   * the other fields.
   */
  @NonNull
  public final Group groupEmail;

  @NonNull
  public final ImageButton ibEditUserFullName;

  /**
   * A separate image button from ibEditUserFullName with its own id, and both must exist for bind
   * to succeed.
   */
  @NonNull
  public final ImageButton ibEditUserFullName2;

  @NonNull
  public final ImageView ivEditUserUser;

  @NonNull
  public final TextView tvEditUserName;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvHintManagement;

  @NonNull
  public final TextView tvIsOwner;

  @NonNull
  public final TextView tvUserDelete;

  /**
   * Takes one argument per field, in the order bind supplies them. Because several arguments share
   * a type, swapping two FieldView arguments would still compile and would wire the fields to the
   * wrong views.
   */
  private EditUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull FieldView fieldViewEventsPermissions, @NonNull FieldView fieldViewPirCamPermissions,
      @NonNull FieldView fieldViewUserCallOption, @NonNull FieldView fieldViewUserGroups,
      @NonNull FieldView fieldViewUserQuariZo, @NonNull FieldView fieldViewUserManagement,
      @NonNull FieldView fieldViewUserMobileApp, @NonNull FieldView fieldViewUserPanicButton,
      @NonNull FieldView fieldViewUserPin, @NonNull FrameLayout flEditUserDeleteDialog,
      @NonNull Group groupEmail, @NonNull ImageButton ibEditUserFullName,
      @NonNull ImageButton ibEditUserFullName2, @NonNull ImageView ivEditUserUser,
      @NonNull TextView tvEditUserName, @NonNull TextView tvEmail,
      @NonNull TextView tvHintManagement, @NonNull TextView tvIsOwner,
      @NonNull TextView tvUserDelete) {
    this.rootView = rootView;
    this.fieldViewEventsPermissions = fieldViewEventsPermissions;
    this.fieldViewPirCamPermissions = fieldViewPirCamPermissions;
    this.fieldViewUserCallOption = fieldViewUserCallOption;
    this.fieldViewUserGroups = fieldViewUserGroups;
    this.fieldViewUserQuariZo = fieldViewUserQuariZo;
    this.fieldViewUserManagement = fieldViewUserManagement;
    this.fieldViewUserMobileApp = fieldViewUserMobileApp;
    this.fieldViewUserPanicButton = fieldViewUserPanicButton;
    this.fieldViewUserPin = fieldViewUserPin;
    this.flEditUserDeleteDialog = flEditUserDeleteDialog;
    this.groupEmail = groupEmail;
    this.ibEditUserFullName = ibEditUserFullName;
    this.ibEditUserFullName2 = ibEditUserFullName2;
    this.ivEditUserUser = ivEditUserUser;
    this.tvEditUserName = tvEditUserName;
    this.tvEmail = tvEmail;
    this.tvHintManagement = tvHintManagement;
    this.tvIsOwner = tvIsOwner;
    this.tvUserDelete = tvUserDelete;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditUserBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so when a break fires it still holds the id that just
    // came back null.
    int id;
    // Nineteen sequential checks. The first missing view ends the block and the rest are never
    // searched, so the message names only one id even when several are absent.
    missingId: {
      id = R.id.fieldViewEventsPermissions;
      FieldView fieldViewEventsPermissions = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewEventsPermissions == null) {
        break missingId;
      }

      id = R.id.fieldViewPirCamPermissions;
      FieldView fieldViewPirCamPermissions = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewPirCamPermissions == null) {
        break missingId;
      }

      id = R.id.fieldViewUserCallOption;
      FieldView fieldViewUserCallOption = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewUserCallOption == null) {
        break missingId;
      }

      id = R.id.fieldViewUserGroups;
      FieldView fieldViewUserGroups = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewUserGroups == null) {
        break missingId;
      }

      id = R.id.fieldViewUserQuariZo;
      FieldView fieldViewUserQuariZo = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewUserQuariZo == null) {
        break missingId;
      }

      id = R.id.fieldViewUserManagement;
      FieldView fieldViewUserManagement = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewUserManagement == null) {
        break missingId;
      }

      id = R.id.fieldViewUserMobileApp;
      FieldView fieldViewUserMobileApp = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewUserMobileApp == null) {
        break missingId;
      }

      id = R.id.fieldViewUserPanicButton;
      FieldView fieldViewUserPanicButton = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewUserPanicButton == null) {
        break missingId;
      }

      id = R.id.fieldViewUserPin;
      FieldView fieldViewUserPin = ViewBindings.findChildViewById(rootView, id);
      if (fieldViewUserPin == null) {
        break missingId;
      }

      id = R.id.flEditUserDeleteDialog;
      FrameLayout flEditUserDeleteDialog = ViewBindings.findChildViewById(rootView, id);
      if (flEditUserDeleteDialog == null) {
        break missingId;
      }

      id = R.id.groupEmail;
      Group groupEmail = ViewBindings.findChildViewById(rootView, id);
      if (groupEmail == null) {
        break missingId;
      }

      id = R.id.ibEditUserFullName;
      ImageButton ibEditUserFullName = ViewBindings.findChildViewById(rootView, id);
      if (ibEditUserFullName == null) {
        break missingId;
      }

      id = R.id.ibEditUserFullName2;
      ImageButton ibEditUserFullName2 = ViewBindings.findChildViewById(rootView, id);
      if (ibEditUserFullName2 == null) {
        break missingId;
      }

      id = R.id.ivEditUserUser;
      ImageView ivEditUserUser = ViewBindings.findChildViewById(rootView, id);
      if (ivEditUserUser == null) {
        break missingId;
      }

      id = R.id.tvEditUserName;
      TextView tvEditUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvEditUserName == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvHintManagement;
      TextView tvHintManagement = ViewBindings.findChildViewById(rootView, id);
      if (tvHintManagement == null) {
        break missingId;
      }

      id = R.id.tvIsOwner;
      TextView tvIsOwner = ViewBindings.findChildViewById(rootView, id);
      if (tvIsOwner == null) {
        break missingId;
      }

      id = R.id.tvUserDelete;
      TextView tvUserDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvUserDelete == null) {
        break missingId;
      }

      // The root cast happens only after all nineteen views have resolved. A root that is not a
      // ConstraintLayout throws ClassCastException here instead of the missing-id error.
      return new EditUserBinding((ConstraintLayout) rootView, fieldViewEventsPermissions,
          fieldViewPirCamPermissions, fieldViewUserCallOption, fieldViewUserGroups,
          fieldViewUserQuariZo, fieldViewUserManagement, fieldViewUserMobileApp,
          fieldViewUserPanicButton, fieldViewUserPin, flEditUserDeleteDialog, groupEmail,
          ibEditUserFullName, ibEditUserFullName2, ivEditUserUser, tvEditUserName, tvEmail,
          tvHintManagement, tvIsOwner, tvUserDelete);
    }
    // If tvIsOwner is missing, for example, this yields a name such as
    // org.dorbezo.mss:id/tvIsOwner, which is appended to the message below.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a layout lacking any required id fails at bind time rather than later,
    // when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
