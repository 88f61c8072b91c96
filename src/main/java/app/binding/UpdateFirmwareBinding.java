/*
 * Binds a dialog layout with a ConstraintLayout root to action and cancel buttons, a close image,
 * and question and title texts. bind resolves five IDs on the inflated root one by one. All must
 * be present for a binding to be returned; otherwise a NullPointerException names the first one
 * missing. The fields are final, so the binding never changes after creation.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class UpdateFirmwareBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnAction;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final TextView tvQuestion;

    /**
     * Bound to tvUpdateFirmwareTitle, which sorts after tvQuestion and is therefore checked last.
     */
    @NonNull
    public final TextView tvTitle;

    /**
     * Private; bind calls it only after all five lookups returned non-null.
     */
    private UpdateFirmwareBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAction,
            @NonNull Button btnCancel, @NonNull ImageView ivClose, @NonNull TextView tvQuestion,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnAction = btnAction;
        this.btnCancel = btnCancel;
        this.ivClose = ivClose;
        this.tvQuestion = tvQuestion;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UpdateFirmwareBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // Lookup order is alphabetical by ID name, so the buttons are checked before
        // ivUpdateFirmwareClose and the texts come last.
        missingId: {
            id = R.id.btnUpdateFirmwareAction;
            Button btnAction = ViewBindings.findChildViewById(rootView, id);
            if (btnAction == null) {
                break missingId;
            }

            id = R.id.btnUpdateFirmwareCancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.ivUpdateFirmwareClose;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.tvQuestion;
            TextView tvQuestion = ViewBindings.findChildViewById(rootView, id);
            if (tvQuestion == null) {
                break missingId;
            }

            id = R.id.tvUpdateFirmwareTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout; any other class throws
            // ClassCastException.
            return new UpdateFirmwareBinding((ConstraintLayout) rootView, btnAction, btnCancel,
                    ivClose, tvQuestion, tvTitle);
        }
        // id holds the ID that failed, expanded to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
