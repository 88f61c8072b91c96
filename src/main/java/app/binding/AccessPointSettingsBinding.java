/*
 * Binds an already-inflated settings view tree to typed fields. `bind` walks a fixed list of 21
 * view ids under the given root, keeps each view it finds, and hands all of them plus the root to
 * the private constructor. The first id that yields no view stops the walk and becomes a
 * `NullPointerException` naming that id, so a returned binding never holds a null field. There is
 * no `inflate` method here, so callers inflate the layout themselves and pass its root to `bind`.
 * `getRoot` then returns that same root object.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

/**
 * Instances come only from `bind`, since the constructor is private. Every field is final and set
 * once, so the views a binding holds never change for its lifetime.
 */
public final class AccessPointSettingsBinding implements ViewBinding {
  /**
   * The same object `bind` received, cast to `ConstraintLayout`. It is kept private and exposed
   * through `getRoot`.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnEditFieldAction;

  @NonNull
  public final Button btnEditFieldCancel;

  @NonNull
  public final Button btnScanWiFiPoints;

  @NonNull
  public final CheckBox chkbxConfirmation;

  /**
   * A `ConstraintLayout` found among the root's descendants. It is a separate view from
   * `rootView`, even though both have the same type.
   */
  @NonNull
  public final ConstraintLayout clWiFiAccessPointSettings;

  @NonNull
  public final AppCompatEditText etlEditPassword;

  @NonNull
  public final AppCompatEditText etlName;

  /**
   * The three guidelines are required like any other view. A layout lacking any of them fails
   * `bind` just as a missing button would.
   */
  @NonNull
  public final Guideline glEditFieldEnd;

  @NonNull
  public final Guideline glEditFieldStart;

  @NonNull
  public final Guideline glPidEditTop;

  @NonNull
  public final ImageView ivClose;

  /**
   * `rbDisabled`, `rbEnabled` and `rgWiFiSwitch` are each looked up from the root on their own.
   * `bind` does not check that the buttons sit inside this group.
   */
  @NonNull
  public final RadioButton rbDisabled;

  @NonNull
  public final RadioButton rbEnabled;

  @NonNull
  public final RadioGroup rgWiFiSwitch;

  @NonNull
  public final TextInputLayout tilName;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextView tvEditFieldTitle;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvNamePasswordHint;

  @NonNull
  public final TextView tvNameTitle;

  @NonNull
  public final TextView tvPasswordTitle;

  /**
   * Takes the root plus 21 views in the order `bind` finds them. It only stores references and
   * checks nothing, relying on `bind` having already rejected nulls.
   */
  private AccessPointSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnEditFieldAction, @NonNull Button btnEditFieldCancel,
      @NonNull Button btnScanWiFiPoints, @NonNull CheckBox chkbxConfirmation,
      @NonNull ConstraintLayout clWiFiAccessPointSettings,
      @NonNull AppCompatEditText etlEditPassword, @NonNull AppCompatEditText etlName,
      @NonNull Guideline glEditFieldEnd, @NonNull Guideline glEditFieldStart,
      @NonNull Guideline glPidEditTop, @NonNull ImageView ivClose, @NonNull RadioButton rbDisabled,
      @NonNull RadioButton rbEnabled, @NonNull RadioGroup rgWiFiSwitch,
      @NonNull TextInputLayout tilName, @NonNull TextInputLayout tilPassword,
      @NonNull TextView tvEditFieldTitle, @NonNull TextView tvHint,
      @NonNull TextView tvNamePasswordHint, @NonNull TextView tvNameTitle,
      @NonNull TextView tvPasswordTitle) {
    this.rootView = rootView;
    this.btnEditFieldAction = btnEditFieldAction;
    this.btnEditFieldCancel = btnEditFieldCancel;
    this.btnScanWiFiPoints = btnScanWiFiPoints;
    this.chkbxConfirmation = chkbxConfirmation;
    this.clWiFiAccessPointSettings = clWiFiAccessPointSettings;
    this.etlEditPassword = etlEditPassword;
    this.etlName = etlName;
    this.glEditFieldEnd = glEditFieldEnd;
    this.glEditFieldStart = glEditFieldStart;
    this.glPidEditTop = glPidEditTop;
    this.ivClose = ivClose;
    this.rbDisabled = rbDisabled;
    this.rbEnabled = rbEnabled;
    this.rgWiFiSwitch = rgWiFiSwitch;
    this.tilName = tilName;
    this.tilPassword = tilPassword;
    this.tvEditFieldTitle = tvEditFieldTitle;
    this.tvHint = tvHint;
    this.tvNamePasswordHint = tvNamePasswordHint;
    this.tvNameTitle = tvNameTitle;
    this.tvPasswordTitle = tvPasswordTitle;
  }

  /**
   * Narrows the `View` return type declared by `ViewBinding` to `ConstraintLayout`; the cast was
   * done once in `bind`.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup uses `ViewBindings.findChildViewById`. It searches every child subtree of the root
   * but never matches the root itself, and it returns null when `rootView` is not a `ViewGroup`.
   * The result type is inferred from the assignment, so a view whose id matches but whose class
   * differs fails with `ClassCastException` rather than a null.
   */
  @NonNull
  public static AccessPointSettingsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Any failed lookup breaks out of this block and skips the return at its end. The throw below
    // is reachable only through such a break, so falling past the block always means an id was not
    // found.
    missingId: {
      id = R.id.btnEditFieldAction;
      Button btnEditFieldAction = ViewBindings.findChildViewById(rootView, id);
      if (btnEditFieldAction == null) {
        break missingId;
      }

      id = R.id.btnEditFieldCancel;
      Button btnEditFieldCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnEditFieldCancel == null) {
        break missingId;
      }

      // Example: if both edit buttons resolve but `btnScanWiFiPoints` does not, `id` still holds
      // `R.id.btnScanWiFiPoints` at the break. The message names that entry, and the 18 later ids
      // are never checked, so only the first missing view is ever reported.
      id = R.id.btnScanWiFiPoints;
      Button btnScanWiFiPoints = ViewBindings.findChildViewById(rootView, id);
      if (btnScanWiFiPoints == null) {
        break missingId;
      }

      id = R.id.chkbxConfirmation;
      CheckBox chkbxConfirmation = ViewBindings.findChildViewById(rootView, id);
      if (chkbxConfirmation == null) {
        break missingId;
      }

      id = R.id.clWiFiAccessPointSettings;
      ConstraintLayout clWiFiAccessPointSettings = ViewBindings.findChildViewById(rootView, id);
      if (clWiFiAccessPointSettings == null) {
        break missingId;
      }

      id = R.id.etlEditPassword;
      AppCompatEditText etlEditPassword = ViewBindings.findChildViewById(rootView, id);
      if (etlEditPassword == null) {
        break missingId;
      }

      id = R.id.etlName;
      AppCompatEditText etlName = ViewBindings.findChildViewById(rootView, id);
      if (etlName == null) {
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

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.rbDisabled;
      RadioButton rbDisabled = ViewBindings.findChildViewById(rootView, id);
      if (rbDisabled == null) {
        break missingId;
      }

      id = R.id.rbEnabled;
      RadioButton rbEnabled = ViewBindings.findChildViewById(rootView, id);
      if (rbEnabled == null) {
        break missingId;
      }

      id = R.id.rgWiFiSwitch;
      RadioGroup rgWiFiSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rgWiFiSwitch == null) {
        break missingId;
      }

      id = R.id.tilName;
      TextInputLayout tilName = ViewBindings.findChildViewById(rootView, id);
      if (tilName == null) {
        break missingId;
      }

      id = R.id.tilPassword;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.tvEditFieldTitle;
      TextView tvEditFieldTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEditFieldTitle == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvNamePasswordHint;
      TextView tvNamePasswordHint = ViewBindings.findChildViewById(rootView, id);
      if (tvNamePasswordHint == null) {
        break missingId;
      }

      id = R.id.tvNameTitle;
      TextView tvNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNameTitle == null) {
        break missingId;
      }

      id = R.id.tvPasswordTitle;
      TextView tvPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordTitle == null) {
        break missingId;
      }

      // Reached only after all 21 lookups return non-null. The cast throws `ClassCastException` if
      // the root passed in is not a `ConstraintLayout`.
      return new AccessPointSettingsBinding((ConstraintLayout) rootView, btnEditFieldAction,
          btnEditFieldCancel, btnScanWiFiPoints, chkbxConfirmation, clWiFiAccessPointSettings,
          etlEditPassword, etlName, glEditFieldEnd, glEditFieldStart, glPidEditTop, ivClose,
          rbDisabled, rbEnabled, rgWiFiSwitch, tilName, tilPassword, tvEditFieldTitle, tvHint,
          tvNamePasswordHint, tvNameTitle, tvPasswordTitle);
    }
    // `getResourceName` turns the integer id left by the failed lookup into its full
    // "package:type/entry" name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that drops or renames a required view fails here, at bind time, with that view's
    // name. It does not fail later on first use of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
