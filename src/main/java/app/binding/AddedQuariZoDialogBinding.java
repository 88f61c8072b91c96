/*
 * Wraps a dialog layout with a ConstraintLayout root and binds its cancel and configuration
 * buttons, an image and a comment text. bind resolves the four children one after another and
 * builds the immutable binding. If an id is absent, it stops at the first one and throws a
 * NullPointerException carrying that id's resource name.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class AddedQuariZoDialogBinding implements ViewBinding {
    public final Button cancelButton;

    public final Button configButton;

    public final ImageView dialogImage;

    public final TextView commentView;

    private final ConstraintLayout rootLayout;

    /**
     * Only bind calls this, after checking that none of the four children is null.
     */
    private AddedQuariZoDialogBinding(ConstraintLayout rootView, Button cancelButton,
            Button configButton, ImageView dialogImage, TextView commentView) {
        this.rootLayout = rootView;
        this.cancelButton = cancelButton;
        this.configButton = configButton;
        this.dialogImage = dialogImage;
        this.commentView = commentView;
    }

    /**
     * Lookups run in field order. When several views are missing, only the first is reported, e.g.
     * btnAddedQuariZoCancel ahead of tvComment. The root must be a ConstraintLayout.
     */
    public static AddedQuariZoDialogBinding bind(View rootView) {
        // Tracks the id being resolved, so the throw after the block can name the view that was
        // missing.
        int id;
        missingId: {
            id = R.id.btnAddedQuariZoCancel;
            // If the view found is not a Button, the cast throws ClassCastException; the null
            // check below only handles an absent id.
            Button cancelButton = (Button)ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.btnAddedQuariZoConfiguration;
            Button configButton = (Button)ViewBindings.findChildViewById(rootView, id);
            if (configButton == null) {
                break missingId;
            }

            id = R.id.ivDialogImage;
            ImageView dialogImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (dialogImage == null) {
                break missingId;
            }

            id = R.id.tvComment;
            TextView commentView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (commentView == null) {
                break missingId;
            }

            // Normal exit; returning here skips the throw below, which runs only after a break.
            return new AddedQuariZoDialogBinding((ConstraintLayout) rootView, cancelButton, configButton, dialogImage, commentView);
        }
        // getResourceName can itself throw Resources.NotFoundException if the id has no resource
        // entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Hands back the root passed to bind, typed as ConstraintLayout.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
