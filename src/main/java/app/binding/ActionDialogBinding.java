/*
 * Holds typed references to the views of a dialog layout whose root is a ConstraintLayout: an
 * action button, a cancel button, a close image button, four guidelines and a title text. The
 * static bind method is the only way to create an instance. It looks up each child by resource id
 * in a fixed order. It either returns a binding holding all of them or throws an exception naming
 * the first id it could not find. The fields are final, so a binding stays tied to the one view
 * tree it was built from.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

/**
 * Implements ViewBinding, so callers can handle it like any other binding and reach the root
 * through getRoot.
 */
public final class ActionDialogBinding implements ViewBinding {
    public final Button actionButton;

    public final Button cancelButton;

    public final ImageButton closeButton;

    public final Guideline bottomGuideline;

    public final Guideline leftGuideline;

    public final Guideline rightGuideline;

    public final Guideline topGuideline;

    public final TextView titleView;

    private final ConstraintLayout rootLayout;

    /**
     * Private, so instances only come from bind, which has already checked that every child
     * argument is non-null.
     */
    private ActionDialogBinding(ConstraintLayout rootView, Button actionButton, Button cancelButton,
            ImageButton closeButton, Guideline bottomGuideline, Guideline leftGuideline,
            Guideline rightGuideline, Guideline topGuideline, TextView titleView) {
        this.rootLayout = rootView;
        this.actionButton = actionButton;
        this.cancelButton = cancelButton;
        this.closeButton = closeButton;
        this.bottomGuideline = bottomGuideline;
        this.leftGuideline = leftGuideline;
        this.rightGuideline = rightGuideline;
        this.topGuideline = topGuideline;
        this.titleView = titleView;
    }

    /**
     * The id variable always holds the id of the lookup in progress. A failed lookup breaks out of
     * the labeled block with that id still set, so the error names exactly that view. Example: if
     * btnAction and btnCancel are found but btnCloseDialog is not, id equals R.id.btnCloseDialog
     * when the block ends, and the guidelines and title are never looked up.
     */
    public static ActionDialogBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.btnAction;
            // A view with this id but of another class makes the cast throw ClassCastException;
            // the null check only catches an absent id.
            Button actionButton = (Button)ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.btnCancel;
            Button cancelButton = (Button)ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.btnCloseDialog;
            ImageButton closeButton = (ImageButton)ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.gl_bottom;
            Guideline bottomGuideline = (Guideline)ViewBindings.findChildViewById(rootView, id);
            if (bottomGuideline == null) {
                break missingId;
            }

            id = R.id.gl_left;
            Guideline leftGuideline = (Guideline)ViewBindings.findChildViewById(rootView, id);
            if (leftGuideline == null) {
                break missingId;
            }

            id = R.id.gl_right;
            Guideline rightGuideline = (Guideline)ViewBindings.findChildViewById(rootView, id);
            if (rightGuideline == null) {
                break missingId;
            }

            id = R.id.gl_top;
            Guideline topGuideline = (Guideline)ViewBindings.findChildViewById(rootView, id);
            if (topGuideline == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView titleView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            // The root is cast only after all eight lookups succeed, so a root that is not a
            // ConstraintLayout fails here with ClassCastException rather than with the
            // missing-view message.
            return new ActionDialogBinding((ConstraintLayout) rootView, actionButton, cancelButton, closeButton, bottomGuideline, leftGuideline, rightGuideline, topGuideline, titleView);
        }
        // Reached only through a break; getResourceName turns the numeric id into its full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the same root object that was passed to bind.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
