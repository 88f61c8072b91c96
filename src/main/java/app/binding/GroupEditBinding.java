/*
 * Binds a group edit screen with a ConstraintLayout root: delete and save buttons, three
 * guidelines, and an included layout that is bound in turn through EditTextBinding. bind resolves
 * each child ID on the given root, hands the included view to EditTextBinding.bind, and stores the
 * nested binding as a field. Callers therefore reach the included views through editTextInclude. A
 * missing ID in this layout ends in a NullPointerException naming it.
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

public final class GroupEditBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnDelete;

    @NonNull
    public final Button btnSave;

    @NonNull
    public final Guideline guideline12;

    @NonNull
    public final Guideline guideline2;

    @NonNull
    public final Guideline guideline5;

    /**
     * Holds the nested binding for the included layout rather than the included view itself.
     */
    @NonNull
    public final EditTextBinding editTextInclude;

    private GroupEditBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnDelete,
            @NonNull Button btnSave, @NonNull Guideline guideline12, @NonNull Guideline guideline2,
            @NonNull Guideline guideline5, @NonNull EditTextBinding editTextInclude) {
        this.rootView = rootView;
        this.btnDelete = btnDelete;
        this.btnSave = btnSave;
        this.guideline12 = guideline12;
        this.guideline2 = guideline2;
        this.guideline5 = guideline5;
        this.editTextInclude = editTextInclude;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GroupEditBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // IDs are checked in string order, which places guideline12 before guideline2 and
        // guideline5, because '1' sorts before '2'.
        missingId: {
            id = R.id.btnGroupEditActionDelete;
            Button btnDelete = ViewBindings.findChildViewById(rootView, id);
            if (btnDelete == null) {
                break missingId;
            }

            id = R.id.btnGroupEditActionSave;
            Button btnSave = ViewBindings.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.guideline12;
            Guideline guideline12 = ViewBindings.findChildViewById(rootView, id);
            if (guideline12 == null) {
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

            id = R.id.includeEditTextGroupEditName;
            // Typed as a plain View, since it is only checked for presence and then handed to
            // EditTextBinding.bind rather than stored.
            View editTextInclude = ViewBindings.findChildViewById(rootView, id);
            if (editTextInclude == null) {
                break missingId;
            }
            // Anything thrown from this call is not caught here, so it leaves this method directly
            // without passing through the message below, and no GroupEditBinding is created.
            EditTextBinding binding_editTextInclude = EditTextBinding.bind(editTextInclude);

            return new GroupEditBinding((ConstraintLayout) rootView, btnDelete, btnSave,
                    guideline12, guideline2, guideline5, binding_editTextInclude);
        }
        // Only IDs looked up in this method reach this line; id holds the one whose lookup
        // returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
