/*
 * Binds a text-edit dialog with a ConstraintLayout root: cancel, change and close buttons, an
 * AppCompatEditText, a TextInputLayout, four guidelines, and title, header and description texts.
 * bind takes the inflated root and resolves twelve child IDs in a fixed sequence. It either
 * returns a binding with every field non-null or throws a NullPointerException with the first
 * missing ID. The instance is immutable afterwards, and getRoot returns the same root view.
 * Several IDs, such as btnCloseDialog and the gl_ guidelines, are shared with
 * DialogMessageBinding, so renaming one of them touches both bindings.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class EditTextBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnChange;

    @NonNull
    public final ImageButton btnClose;

    /**
     * Found by its own ID under the root, independently of tilText; both IDs must exist for bind
     * to succeed.
     */
    @NonNull
    public final AppCompatEditText etText;

    @NonNull
    public final Guideline glBottom;

    @NonNull
    public final Guideline glLeft;

    @NonNull
    public final Guideline glRight;

    @NonNull
    public final Guideline glTop;

    @NonNull
    public final TextInputLayout tilText;

    @NonNull
    public final TextView tvDescription;

    @NonNull
    public final TextView tvTitle;

    /**
     * Bound to tvHeaderDescriptionUserField, while tvDescription uses tvDescriptionUserField; both
     * must be present.
     */
    @NonNull
    public final TextView tvHeader;

    /**
     * Private constructor; instances come only from bind, after all twelve lookups returned
     * non-null.
     */
    private EditTextBinding2(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
            @NonNull Button btnChange, @NonNull ImageButton btnClose, @NonNull AppCompatEditText etText,
            @NonNull Guideline glBottom, @NonNull Guideline glLeft, @NonNull Guideline glRight,
            @NonNull Guideline glTop, @NonNull TextInputLayout tilText, @NonNull TextView tvDescription,
            @NonNull TextView tvTitle, @NonNull TextView tvHeader) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnChange = btnChange;
        this.btnClose = btnClose;
        this.etText = etText;
        this.glBottom = glBottom;
        this.glLeft = glLeft;
        this.glRight = glRight;
        this.glTop = glTop;
        this.tilText = tilText;
        this.tvDescription = tvDescription;
        this.tvTitle = tvTitle;
        this.tvHeader = tvHeader;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditTextBinding2 bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // The order follows the alphabetical order of the ID names, so btnCancel is checked first
        // and, with gl_bottom and gl_top both absent, gl_bottom is named. Returning from inside
        // the block is the only way around the throw.
        missingId: {
            id = R.id.btnCancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnChange;
            Button btnChange = ViewBindings.findChildViewById(rootView, id);
            if (btnChange == null) {
                break missingId;
            }

            id = R.id.btnCloseDialog;
            ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.etEditText;
            // The view must be an AppCompatEditText or a subclass; the generic lookup takes its
            // type from this variable, so a mismatch throws ClassCastException here.
            AppCompatEditText etText = ViewBindings.findChildViewById(rootView, id);
            if (etText == null) {
                break missingId;
            }

            id = R.id.gl_bottom;
            Guideline glBottom = ViewBindings.findChildViewById(rootView, id);
            if (glBottom == null) {
                break missingId;
            }

            id = R.id.gl_left;
            Guideline glLeft = ViewBindings.findChildViewById(rootView, id);
            if (glLeft == null) {
                break missingId;
            }

            id = R.id.gl_right;
            Guideline glRight = ViewBindings.findChildViewById(rootView, id);
            if (glRight == null) {
                break missingId;
            }

            id = R.id.gl_top;
            Guideline glTop = ViewBindings.findChildViewById(rootView, id);
            if (glTop == null) {
                break missingId;
            }

            id = R.id.tilEditText;
            TextInputLayout tilText = ViewBindings.findChildViewById(rootView, id);
            if (tilText == null) {
                break missingId;
            }

            id = R.id.tvDescriptionUserField;
            TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvDescription == null) {
                break missingId;
            }

            id = R.id.tvEditTextTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tvHeaderDescriptionUserField;
            TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvHeader == null) {
                break missingId;
            }

            // Requires the root to be a ConstraintLayout; another root class throws
            // ClassCastException here even when every child exists.
            return new EditTextBinding2((ConstraintLayout) rootView, btnCancel, btnChange, btnClose,
                    etText, glBottom, glLeft, glRight, glTop, tilText, tvDescription, tvTitle,
                    tvHeader);
        }
        // id still holds the ID whose lookup returned null, so the message names the view that
        // stopped binding.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
