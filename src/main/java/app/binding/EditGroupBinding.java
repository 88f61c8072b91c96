/*
 * Gives typed access to an edit dialog layout with a ConstraintLayout root. The root holds action
 * and cancel buttons, a close image, a NestedScrollView, a RadioGroup, two texts and four
 * guidelines. Callers inflate the layout themselves and pass its root to bind, which resolves
 * eleven child IDs one after another. It either returns a binding with all fields set or throws a
 * NullPointerException naming the first ID not found. The fields are final, so the binding never
 * changes after bind returns, and getRoot gives back the root passed in.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class EditGroupBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnAction;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Guideline glEnd;

    @NonNull
    public final Guideline glStart;

    /**
     * Bound to glPidEditBottom; glTop below is bound to glPidEditTop, the same ID that
     * DialogBrokenAccountServerBinding uses for its own glPidEditTop field.
     */
    @NonNull
    public final Guideline glBottom;

    @NonNull
    public final Guideline glTop;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final NestedScrollView nsvHolder;

    /**
     * Only the RadioGroup itself is bound; any views inside it have no field here and must be
     * reached through it.
     */
    @NonNull
    public final RadioGroup rgGroup;

    /**
     * Bound to tvEditOperationModeTitle, not to an ID named after the group.
     */
    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvInfo;

    /**
     * Private, so bind, which checks each view for null first, is the only source of instances.
     */
    private EditGroupBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAction,
            @NonNull Button btnCancel, @NonNull Guideline glEnd, @NonNull Guideline glStart,
            @NonNull Guideline glBottom, @NonNull Guideline glTop, @NonNull ImageView ivClose,
            @NonNull NestedScrollView nsvHolder, @NonNull RadioGroup rgGroup,
            @NonNull TextView tvTitle, @NonNull TextView tvInfo) {
        this.rootView = rootView;
        this.btnAction = btnAction;
        this.btnCancel = btnCancel;
        this.glEnd = glEnd;
        this.glStart = glStart;
        this.glBottom = glBottom;
        this.glTop = glTop;
        this.ivClose = ivClose;
        this.nsvHolder = nsvHolder;
        this.rgGroup = rgGroup;
        this.tvTitle = tvTitle;
        this.tvInfo = tvInfo;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditGroupBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // Lookups go in alphabetical order of ID names, which decides the report when several are
        // absent: with both nsvHolder and tvInfo missing, the message names nsvHolder. Reaching
        // the return skips the throw after the block.
        missingId: {
            id = R.id.btnEditGroupAction;
            Button btnAction = ViewBindings.findChildViewById(rootView, id);
            if (btnAction == null) {
                break missingId;
            }

            id = R.id.btnEditGroupCancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.glEditFieldEnd;
            Guideline glEnd = ViewBindings.findChildViewById(rootView, id);
            if (glEnd == null) {
                break missingId;
            }

            id = R.id.glEditFieldStart;
            Guideline glStart = ViewBindings.findChildViewById(rootView, id);
            if (glStart == null) {
                break missingId;
            }

            id = R.id.glPidEditBottom;
            Guideline glBottom = ViewBindings.findChildViewById(rootView, id);
            if (glBottom == null) {
                break missingId;
            }

            id = R.id.glPidEditTop;
            Guideline glTop = ViewBindings.findChildViewById(rootView, id);
            if (glTop == null) {
                break missingId;
            }

            id = R.id.ivEditGroupClose;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.nsvHolder;
            // The found view must be a NestedScrollView or a subclass, since the type is taken
            // from this assignment; a plain ScrollView under this ID throws ClassCastException
            // rather than counting as missing.
            NestedScrollView nsvHolder = ViewBindings.findChildViewById(rootView, id);
            if (nsvHolder == null) {
                break missingId;
            }

            id = R.id.rgEditGroup;
            RadioGroup rgGroup = ViewBindings.findChildViewById(rootView, id);
            if (rgGroup == null) {
                break missingId;
            }

            id = R.id.tvEditOperationModeTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tvInfo;
            TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvInfo == null) {
                break missingId;
            }

            // The root itself must be a ConstraintLayout, or this cast throws ClassCastException
            // even after all eleven lookups succeeded.
            return new EditGroupBinding((ConstraintLayout) rootView, btnAction, btnCancel, glEnd,
                    glStart, glBottom, glTop, ivClose, nsvHolder, rgGroup, tvTitle, tvInfo);
        }
        // Only reached through a break, so id is the ID that just failed; its full resource name
        // goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
