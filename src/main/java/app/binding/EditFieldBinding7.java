/*
 * Holds typed references to the views of an editing form: a title, a close icon, a radio pair with
 * its group, a confirmation check box, three text inputs with TextInputLayouts and title
 * TextViews, a ComposeView, a nested layout and three guidelines. There is no inflate method, so
 * callers inflate or obtain the view tree themselves and pass its root to bind. bind resolves all
 * twenty-three ids in a fixed order. It returns an instance with every field set, or throws naming
 * the first id it could not find.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import org.dorbezo.mss.R;

public final class EditFieldBinding7 implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same view that was passed to bind, cast to
   * ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final Button editActionButton;

  public final Button editCancelButton;

  public final CheckBox confirmationCheckBox;

  public final ConstraintLayout staticDetailsLayout;

  public final ComposeView simToggleCompose;

  /**
   * The three EditText fields are found by their own ids, not read from the TextInputLayout
   * fields, so each input and its layout are separate lookups and both must exist for bind to
   * succeed.
   */
  public final EditText apnNameInput;

  public final EditText apnPasswordInput;

  public final EditText apnUsernameInput;

  /**
   * The guidelines are bound even though they only position other views; if any of them is absent,
   * bind still throws.
   */
  public final Guideline editFieldEndGuideline;

  public final Guideline editFieldStartGuideline;

  public final Guideline pidEditTopGuideline;

  public final ImageView editFieldCloseIcon;

  /**
   * The two radio buttons and their group are separate lookups; this class does not check that the
   * buttons sit inside the group.
   */
  public final RadioButton editButtonRadio0;

  public final RadioButton editButtonRadio1;

  public final RadioGroup editRadioGroup;

  public final TextInputLayout apnNameLayout;

  public final TextInputLayout apnPasswordLayout;

  /**
   * Declared as a plain TextView, so the view under this id must be a TextView or a subclass, or
   * the cast in bind fails.
   */
  public final TextView apnPasswordTitleText;

  public final TextInputLayout apnUsernameLayout;

  public final TextView apnNameTitleText;

  public final TextView apnUsernameTitleText;

  public final TextView editTitleText;

  public final TextView infoText;

  /**
   * The constructor is private, so an instance exists only after bind has found every view.
   * Argument order must match the call at the end of bind: neighbouring parameters share types, so
   * a swap would still compile but wire the wrong views.
   */
  private EditFieldBinding7(ConstraintLayout rootView, Button editActionButton,
      Button editCancelButton, CheckBox confirmationCheckBox,
      ConstraintLayout staticDetailsLayout, ComposeView simToggleCompose,
      EditText apnNameInput, EditText apnPasswordInput,
      EditText apnUsernameInput, Guideline editFieldEndGuideline,
      Guideline editFieldStartGuideline, Guideline pidEditTopGuideline,
      ImageView editFieldCloseIcon, RadioButton editButtonRadio0,
      RadioButton editButtonRadio1, RadioGroup editRadioGroup,
      TextInputLayout apnNameLayout, TextInputLayout apnPasswordLayout,
      TextView apnPasswordTitleText, TextInputLayout apnUsernameLayout,
      TextView apnNameTitleText, TextView apnUsernameTitleText,
      TextView editTitleText, TextView infoText) {
    this.rootView = rootView;
    this.editActionButton = editActionButton;
    this.editCancelButton = editCancelButton;
    this.confirmationCheckBox = confirmationCheckBox;
    this.staticDetailsLayout = staticDetailsLayout;
    this.simToggleCompose = simToggleCompose;
    this.apnNameInput = apnNameInput;
    this.apnPasswordInput = apnPasswordInput;
    this.apnUsernameInput = apnUsernameInput;
    this.editFieldEndGuideline = editFieldEndGuideline;
    this.editFieldStartGuideline = editFieldStartGuideline;
    this.pidEditTopGuideline = pidEditTopGuideline;
    this.editFieldCloseIcon = editFieldCloseIcon;
    this.editButtonRadio0 = editButtonRadio0;
    this.editButtonRadio1 = editButtonRadio1;
    this.editRadioGroup = editRadioGroup;
    this.apnNameLayout = apnNameLayout;
    this.apnPasswordLayout = apnPasswordLayout;
    this.apnPasswordTitleText = apnPasswordTitleText;
    this.apnUsernameLayout = apnUsernameLayout;
    this.apnNameTitleText = apnNameTitleText;
    this.apnUsernameTitleText = apnUsernameTitleText;
    this.editTitleText = editTitleText;
    this.infoText = infoText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The argument must be the layout's root view, and lookups search its descendants by id. A null
   * result sends control straight to the throw, skipping all later lookups. Example: if
   * rbEditButton1 is absent, every lookup up to rbEditButton0 succeeds, id is left at the
   * rbEditButton1 id, and the exception names it even when later ids are also missing.
   */
  public static EditFieldBinding7 bind(View scatterRootView) {
    int id;
    missingId:
    {
      id = R.id.btnEditAction;
      Button editActionButton = (Button) ViewBindings.findChildViewById(scatterRootView, id);
      if (editActionButton == null) {
        break missingId;
      }

      id = R.id.btnEditCancel;
      Button editCancelButton = (Button) ViewBindings.findChildViewById(scatterRootView, id);
      if (editCancelButton == null) {
        break missingId;
      }

      id = R.id.chkbxConfirmation;
      CheckBox confirmationCheckBox = (CheckBox) ViewBindings.findChildViewById(scatterRootView, id);
      if (confirmationCheckBox == null) {
        break missingId;
      }

      // A nested ConstraintLayout found by id; its own children are reached through separate
      // lookups in this method, not through this field.
      id = R.id.clStaticDetails;
      ConstraintLayout staticDetailsLayout = (ConstraintLayout) ViewBindings.findChildViewById(scatterRootView, id);
      if (staticDetailsLayout == null) {
        break missingId;
      }

      // The ComposeView is only located; its content is set outside this class.
      id = R.id.cvSimToggle;
      ComposeView simToggleCompose = (ComposeView) ViewBindings.findChildViewById(scatterRootView, id);
      if (simToggleCompose == null) {
        break missingId;
      }

      id = R.id.etlApnName;
      EditText apnNameInput = (EditText) ViewBindings.findChildViewById(scatterRootView, id);
      if (apnNameInput == null) {
        break missingId;
      }

      id = R.id.etlApnPassword;
      EditText apnPasswordInput = (EditText) ViewBindings.findChildViewById(scatterRootView, id);
      if (apnPasswordInput == null) {
        break missingId;
      }

      id = R.id.etlApnUsername;
      EditText apnUsernameInput = (EditText) ViewBindings.findChildViewById(scatterRootView, id);
      if (apnUsernameInput == null) {
        break missingId;
      }

      id = R.id.glEditFieldEnd;
      Guideline editFieldEndGuideline = (Guideline) ViewBindings.findChildViewById(scatterRootView, id);
      if (editFieldEndGuideline == null) {
        break missingId;
      }

      id = R.id.glEditFieldStart;
      Guideline editFieldStartGuideline = (Guideline) ViewBindings.findChildViewById(scatterRootView, id);
      if (editFieldStartGuideline == null) {
        break missingId;
      }

      id = R.id.glPidEditTop;
      Guideline pidEditTopGuideline = (Guideline) ViewBindings.findChildViewById(scatterRootView, id);
      if (pidEditTopGuideline == null) {
        break missingId;
      }

      id = R.id.ivEditFieldClose;
      ImageView editFieldCloseIcon = (ImageView) ViewBindings.findChildViewById(scatterRootView, id);
      if (editFieldCloseIcon == null) {
        break missingId;
      }

      id = R.id.rbEditButton0;
      RadioButton editButtonRadio0 = (RadioButton) ViewBindings.findChildViewById(scatterRootView, id);
      if (editButtonRadio0 == null) {
        break missingId;
      }

      id = R.id.rbEditButton1;
      RadioButton editButtonRadio1 = (RadioButton) ViewBindings.findChildViewById(scatterRootView, id);
      if (editButtonRadio1 == null) {
        break missingId;
      }

      id = R.id.rgEdit;
      RadioGroup editRadioGroup = (RadioGroup) ViewBindings.findChildViewById(scatterRootView, id);
      if (editRadioGroup == null) {
        break missingId;
      }

      id = R.id.tilApnName;
      TextInputLayout apnNameLayout = (TextInputLayout) ViewBindings.findChildViewById(scatterRootView, id);
      if (apnNameLayout == null) {
        break missingId;
      }

      id = R.id.tilApnPassword;
      TextInputLayout apnPasswordLayout = (TextInputLayout) ViewBindings.findChildViewById(scatterRootView, id);
      if (apnPasswordLayout == null) {
        break missingId;
      }

      id = R.id.tilApnPasswordTitle;
      TextView apnPasswordTitleText = (TextView) ViewBindings.findChildViewById(scatterRootView, id);
      if (apnPasswordTitleText == null) {
        break missingId;
      }

      id = R.id.tilApnUsername;
      TextInputLayout apnUsernameLayout = (TextInputLayout) ViewBindings.findChildViewById(scatterRootView, id);
      if (apnUsernameLayout == null) {
        break missingId;
      }

      id = R.id.tvApnNameTitle;
      TextView apnNameTitleText = (TextView) ViewBindings.findChildViewById(scatterRootView, id);
      if (apnNameTitleText == null) {
        break missingId;
      }

      id = R.id.tvApnUsernameTitle;
      TextView apnUsernameTitleText = (TextView) ViewBindings.findChildViewById(scatterRootView, id);
      if (apnUsernameTitleText == null) {
        break missingId;
      }

      id = R.id.tvEditTitle;
      TextView editTitleText = (TextView) ViewBindings.findChildViewById(scatterRootView, id);
      if (editTitleText == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView infoText = (TextView) ViewBindings.findChildViewById(scatterRootView, id);
      if (infoText == null) {
        break missingId;
      }

      // All twenty-three found views are passed in the constructor's parameter order. Casting the
      // root throws ClassCastException if the layout's top view is not a ConstraintLayout.
      return new EditFieldBinding7((ConstraintLayout) scatterRootView, editActionButton, editCancelButton, confirmationCheckBox, staticDetailsLayout, simToggleCompose, apnNameInput, apnPasswordInput, apnUsernameInput, editFieldEndGuideline, editFieldStartGuideline, pidEditTopGuideline, editFieldCloseIcon, editButtonRadio0, editButtonRadio1, editRadioGroup, apnNameLayout, apnPasswordLayout, apnPasswordTitleText, apnUsernameLayout, apnNameTitleText, apnUsernameTitleText, editTitleText, infoText);
    }
    // Reached only through a break; id holds the resource id whose lookup came back null.
    String missingId = scatterRootView.getResources().getResourceName(id);
    // The message joins a fixed prefix with the resource name. A NullPointerException is the
    // failure type here for a required view that is missing, not for a null argument.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
