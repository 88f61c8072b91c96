/*
 * Binds a message dialog layout with a ConstraintLayout root to typed fields: action and close
 * buttons, three guidelines, and header, message and time texts. bind looks up eight child IDs in
 * turn on an already inflated root and returns an immutable binding only if all are present;
 * otherwise it throws, naming the first missing ID. Several IDs here, such as btnCloseDialog, the
 * gl_ guidelines and tvHeaderDescriptionUserField, are also used by EditTextBinding2, which binds
 * them to the same field types.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class DialogMessageBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnAction;

    @NonNull
    public final ImageButton btnClose;

    @NonNull
    public final Guideline glLeft;

    @NonNull
    public final Guideline glRight;

    @NonNull
    public final Guideline glTop;

    /**
     * Bound to tvHeaderDescriptionUserField, not to an ID named after the field.
     */
    @NonNull
    public final TextView tvHeader;

    @NonNull
    public final TextView tvMessage;

    @NonNull
    public final TextView tvTime;

    /**
     * Private, so only bind creates instances, after every argument has been found non-null.
     */
    private DialogMessageBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAction,
            @NonNull ImageButton btnClose, @NonNull Guideline glLeft, @NonNull Guideline glRight,
            @NonNull Guideline glTop, @NonNull TextView tvHeader, @NonNull TextView tvMessage,
            @NonNull TextView tvTime) {
        this.rootView = rootView;
        this.btnAction = btnAction;
        this.btnClose = btnClose;
        this.glLeft = glLeft;
        this.glRight = glRight;
        this.glTop = glTop;
        this.tvHeader = tvHeader;
        this.tvMessage = tvMessage;
        this.tvTime = tvTime;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogMessageBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // Checks run in alphabetical order of the ID names, so if both gl_top and tvTime are
        // missing, gl_top is reported. The return inside the block is the only way to skip the
        // throw.
        missingId: {
            id = R.id.btnAction;
            Button btnAction = ViewBindings.findChildViewById(rootView, id);
            if (btnAction == null) {
                break missingId;
            }

            id = R.id.btnCloseDialog;
            // The view found under this ID must be an ImageButton or a subclass, since the
            // assignment fixes the type; any other class throws ClassCastException rather than
            // counting as missing.
            ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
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

            id = R.id.tvHeaderDescriptionUserField;
            TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvHeader == null) {
                break missingId;
            }

            id = R.id.tvMessage;
            TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            id = R.id.tvTime;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            // Casting to ConstraintLayout fails with ClassCastException if the layout root is some
            // other class, even with all children present.
            return new DialogMessageBinding((ConstraintLayout) rootView, btnAction, btnClose, glLeft,
                    glRight, glTop, tvHeader, tvMessage, tvTime);
        }
        // id still holds the value whose lookup returned null, turned into its full resource name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
