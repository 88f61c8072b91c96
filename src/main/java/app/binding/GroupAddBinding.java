/*
 * Binds a layout with a ConstraintLayout root that holds an add button, two guidelines and an
 * included text-entry block. bind resolves the three direct views, then finds the included block's
 * root and binds it with EditTextBinding, exposing the nested binding as one field. Any missing
 * id, at either level, ends binding with an exception.
 */
package app.binding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class GroupAddBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnGroupAddActionAdd;

  /**
   * Guidelines are views too, so bind finds and requires them just like the button, even though
   * they only act as layout anchors.
   */
  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline5;

  /**
   * Holds a nested binding rather than a View, giving access to the included block's own fields,
   * such as etEditText.
   */
  @NonNull
  public final EditTextBinding includeEditTextGroupAddName;

  private GroupAddBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnGroupAddActionAdd, @NonNull Guideline guideline2,
      @NonNull Guideline guideline5, @NonNull EditTextBinding includeEditTextGroupAddName) {
    this.rootView = rootView;
    this.btnGroupAddActionAdd = btnGroupAddActionAdd;
    this.guideline2 = guideline2;
    this.guideline5 = guideline5;
    this.includeEditTextGroupAddName = includeEditTextGroupAddName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupAddBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnGroupAddActionAdd;
      Button btnGroupAddActionAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnGroupAddActionAdd == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline5;
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.includeEditTextGroupAddName;
      // Looked up as a plain View because only its presence is checked here. Its children are then
      // checked by EditTextBinding.bind.
      View includeEditTextGroupAddName = ViewBindings.findChildViewById(rootView, id);
      if (includeEditTextGroupAddName == null) {
        break missingId;
      }
      // Errors from this call do not go through break missingId. If the included layout lacks one
      // of its own ids, EditTextBinding throws naming that inner id, not
      // includeEditTextGroupAddName. The included root must also be a ConstraintLayout.
      EditTextBinding binding_includeEditTextGroupAddName = EditTextBinding.bind(includeEditTextGroupAddName);

      return new GroupAddBinding((ConstraintLayout) rootView, btnGroupAddActionAdd, guideline2,
          guideline5, binding_includeEditTextGroupAddName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
