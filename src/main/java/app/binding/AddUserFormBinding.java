/*
 * Holds typed references to the views of an add-user form whose root is a ConstraintLayout. The
 * static bind method looks for a button, a check box, two AppCompatEditText fields and two
 * TextInputLayout wrappers among the children of a given view. It either returns an instance
 * holding all six or throws when one is absent. Callers read the public final fields directly and
 * use getRoot to reach the view that was passed to bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.dorbezo.mss.R;

public final class AddUserFormBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; it is reachable only through getRoot.
   */
  private final ConstraintLayout root;

  public final Button btnAddUser;

  public final CheckBox cbAllowMobileApp;

  public final AppCompatEditText etEmail;

  public final AppCompatEditText etName;

  public final TextInputLayout tilEmail;

  public final TextInputLayout tilName;

  private AddUserFormBinding(ConstraintLayout root, Button btnAddUser, CheckBox cbAllowMobileApp,
      AppCompatEditText etEmail, AppCompatEditText etName, TextInputLayout tilEmail,
      TextInputLayout tilName) {
    this.root = root;
    this.btnAddUser = btnAddUser;
    this.cbAllowMobileApp = cbAllowMobileApp;
    this.etEmail = etEmail;
    this.etName = etName;
    this.tilEmail = tilEmail;
    this.tilName = tilName;
  }

  /**
   * Each lookup first stores its id in id, so a null result breaks out of the labeled block with
   * id naming that view. Example: if btnAddUser and cbAllowMobileApp are found but etEmail is not,
   * id is R.id.etEmail and the message ends with its package:id/etEmail resource name.
   */
  public static AddUserFormBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.btnAddUser;
      Button btnAddUser = ViewBindings.findChildViewById(view, R.id.btnAddUser);
      if (btnAddUser == null) break missingId;

      id = R.id.cbAllowMobileApp;
      CheckBox cbAllowMobileApp = ViewBindings.findChildViewById(view, R.id.cbAllowMobileApp);
      if (cbAllowMobileApp == null) break missingId;

      id = R.id.etEmail;
      AppCompatEditText etEmail = ViewBindings.findChildViewById(view, R.id.etEmail);
      if (etEmail == null) break missingId;

      id = R.id.etName;
      AppCompatEditText etName = ViewBindings.findChildViewById(view, R.id.etName);
      if (etName == null) break missingId;

      id = R.id.tilEmail;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(view, R.id.tilEmail);
      if (tilEmail == null) break missingId;

      id = R.id.tilName;
      TextInputLayout tilName = ViewBindings.findChildViewById(view, R.id.tilName);
      if (tilName == null) break missingId;

      // Reached only after all six lookups succeed. A root that is not a ConstraintLayout fails
      // this cast with a ClassCastException instead.
      return new AddUserFormBinding((ConstraintLayout) view, btnAddUser, cbAllowMobileApp, etEmail, etName, tilEmail, tilName);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
