/*
 * Collects typed references to the views of a dialog whose root is a ConstraintLayout, so callers
 * can reach the action button, close image, texts and guidelines without their own lookups. The
 * static bind takes an already inflated root and searches it for nine child IDs, one after
 * another. It either returns a binding with every field filled or throws a NullPointerException
 * naming the first ID it could not find. The result holds no other state: its fields are final and
 * getRoot returns the root passed to bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class DialogBrokenAccountServerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnAction;

    @NonNull
    public final Guideline glEnd;

    @NonNull
    public final Guideline glStart;

    @NonNull
    public final Guideline glPidEditTop;

    @NonNull
    public final ImageView imageView13;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final TextView tvHint;

    @NonNull
    public final TextView tvMessage;

    @NonNull
    public final TextView tvTitle;

    /**
     * The constructor is private, so bind is the only way to obtain an instance, and every field
     * has passed a non-null check before it is stored.
     */
    private DialogBrokenAccountServerBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button btnAction, @NonNull Guideline glEnd, @NonNull Guideline glStart,
            @NonNull Guideline glPidEditTop, @NonNull ImageView imageView13,
            @NonNull ImageView ivClose, @NonNull TextView tvHint, @NonNull TextView tvMessage,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnAction = btnAction;
        this.glEnd = glEnd;
        this.glStart = glStart;
        this.glPidEditTop = glPidEditTop;
        this.imageView13 = imageView13;
        this.ivClose = ivClose;
        this.tvHint = tvHint;
        this.tvMessage = tvMessage;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBrokenAccountServerBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // IDs are checked in alphabetical order of their names, so when several views are absent
        // the reported one comes first in that order; for example, glDialogBrokenAccountServerEnd
        // is named before tvDialogBrokenAccountServerTitle. Reaching the return inside the block
        // skips the throw below.
        missingId: {
            id = R.id.btnDialogBrokenAccountServerAction;
            // The target type comes from the variable this is assigned to, so a view found under
            // the ID but of another class ends in a ClassCastException here instead of taking the
            // missing-view path.
            Button btnAction = ViewBindings.findChildViewById(rootView, id);
            if (btnAction == null) {
                break missingId;
            }

            id = R.id.glDialogBrokenAccountServerEnd;
            Guideline glEnd = ViewBindings.findChildViewById(rootView, id);
            if (glEnd == null) {
                break missingId;
            }

            id = R.id.glDialogBrokenAccountServerStart;
            Guideline glStart = ViewBindings.findChildViewById(rootView, id);
            if (glStart == null) {
                break missingId;
            }

            // This ID has no dialog prefix, and EditGroupBinding looks up the same one; each bind
            // searches only under the root view it is given.
            id = R.id.glPidEditTop;
            Guideline glPidEditTop = ViewBindings.findChildViewById(rootView, id);
            if (glPidEditTop == null) {
                break missingId;
            }

            id = R.id.imageView13;
            ImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
            if (imageView13 == null) {
                break missingId;
            }

            id = R.id.ivDialogBrokenAccountServerClose;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.tvDialogBrokenAccountServerHint;
            TextView tvHint = ViewBindings.findChildViewById(rootView, id);
            if (tvHint == null) {
                break missingId;
            }

            id = R.id.tvDialogBrokenAccountServerMessage;
            TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            id = R.id.tvDialogBrokenAccountServerTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast requires the root itself to be a ConstraintLayout; any other root fails
            // with ClassCastException even when all nine children were found.
            return new DialogBrokenAccountServerBinding((ConstraintLayout) rootView, btnAction,
                    glEnd, glStart, glPidEditTop, imageView13, ivClose, tvHint, tvMessage, tvTitle);
        }
        // Reached only after a break, when id holds the ID whose lookup returned null;
        // getResourceName turns it into the full package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
