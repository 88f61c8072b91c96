/*
 * Binds the profile screen layout and exposes its delete-account button, a ComposeView, two
 * FieldView entries, three guidelines, name and email texts and a user icon. Two inflate overloads
 * create the layout from R.layout.activity_profile and pass the new root to bind. bind finds every
 * view by id and either builds the binding or throws for the first absent one. Code that already
 * holds the inflated view can call bind directly.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;
import org.dorbezo.mss.general.FieldView;

public final class ProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton deleteAccountButton;

  @NonNull
  public final ComposeView envMarker;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView fullNameText;

  @NonNull
  public final FieldView languageField;

  @NonNull
  public final FieldView passwordField;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final Guideline topGuideline;

  @NonNull
  public final ImageView userIcon;

  /**
   * The parameter order differs from the order in which the fields are declared; a caller must
   * match this signature, as bind does.
   */
  private ProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton deleteAccountButton, @NonNull ComposeView envMarker,
      @NonNull FieldView languageField, @NonNull FieldView passwordField,
      @NonNull Guideline endGuideline, @NonNull Guideline startGuideline,
      @NonNull Guideline topGuideline, @NonNull TextView emailText, @NonNull TextView fullNameText,
      @NonNull ImageView userIcon) {
    this.rootView = rootView;
    this.deleteAccountButton = deleteAccountButton;
    this.envMarker = envMarker;
    this.languageField = languageField;
    this.passwordField = passwordField;
    this.endGuideline = endGuideline;
    this.startGuideline = startGuideline;
    this.topGuideline = topGuideline;
    this.emailText = emailText;
    this.fullNameText = fullNameText;
    this.userIcon = userIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached to any view group.
   */
  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root rather than parent, which is
    // what bind needs; a given parent still supplies layout params for that root.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // Attaching is done by hand after inflation; passing true for attachToParent with a null
    // parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileBinding bind(@NonNull View rootView) {
    // Each view is looked up in turn; the first missing id is reported.
    int id;
    // The lookup order decides which id is reported: if both guideline_start and userIcon are
    // absent, the break happens at guideline_start, so id holds R.id.guideline_start.
    missingId: {
      id = R.id.btnDeleteAccount;
      AppCompatButton deleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountButton == null) {
        break missingId;
      }

      id = R.id.cvEnvMarker;
      ComposeView envMarker = ViewBindings.findChildViewById(rootView, id);
      if (envMarker == null) {
        break missingId;
      }

      // A view with this id must be a FieldView; any other class fails the implicit generic cast
      // with ClassCastException before the null check.
      id = R.id.fieldViewLanguage;
      FieldView languageField = ViewBindings.findChildViewById(rootView, id);
      if (languageField == null) {
        break missingId;
      }

      id = R.id.fieldViewPassword;
      FieldView passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.guideline_end;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.guideline_start;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
      if (topGuideline == null) {
        break missingId;
      }

      id = R.id.tvUserEmailText;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.tvUserFullName;
      TextView fullNameText = ViewBindings.findChildViewById(rootView, id);
      if (fullNameText == null) {
        break missingId;
      }

      id = R.id.userIcon;
      ImageView userIcon = ViewBindings.findChildViewById(rootView, id);
      if (userIcon == null) {
        break missingId;
      }

      // All ten lookups have passed; the root is cast to ConstraintLayout here, so a root of
      // another type throws even when every child is present.
      return new ProfileBinding((ConstraintLayout) rootView, deleteAccountButton, envMarker,
          languageField, passwordField, endGuideline, startGuideline, topGuideline, emailText,
          fullNameText, userIcon);
    }
    // Reached only through a break; the message carries the resource name of the first id that
    // could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
