/*
 * Binds an alert dialog layout rooted in a ConstraintLayout. It holds action and cancel buttons, a
 * clear checkbox, an icon, a close image, and three text views for a title, a question and a rent
 * status. bind looks up the eight children by id in a fixed order. The first one not found ends
 * the search and produces a NullPointerException naming that id; otherwise all of them are stored
 * in final fields along with the root. Callers read the public fields and getRoot once bind
 * returns.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class AlertDialogBinding implements ViewBinding {
    public final Button actionButton;

    public final CheckBox clearCheckBox;

    public final ImageView iconImage;

    public final Button cancelButton;

    public final ImageView closeImage;

    public final TextView titleView;

    public final TextView questionView;

    public final TextView rentStatusView;

    private final ConstraintLayout rootLayout;

    /**
     * Private; bind is the only caller and passes views it has already checked are non-null.
     */
    private AlertDialogBinding(ConstraintLayout rootView, Button actionButton,
            CheckBox clearCheckBox, ImageView iconImage, Button cancelButton, ImageView closeImage,
            TextView titleView, TextView questionView, TextView rentStatusView) {
        this.rootLayout = rootView;
        this.actionButton = actionButton;
        this.clearCheckBox = clearCheckBox;
        this.iconImage = iconImage;
        this.cancelButton = cancelButton;
        this.closeImage = closeImage;
        this.titleView = titleView;
        this.questionView = questionView;
        this.rentStatusView = rentStatusView;
    }

    /**
     * Each step sets id before its lookup and breaks out on null, so id always names the failing
     * view. Example: with the action button and checkbox present but imageView14 absent, the block
     * ends with id equal to R.id.imageView14 and the message reports that name. Later views are
     * never looked up.
     */
    public static AlertDialogBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.btnDialogAlertAction;
            Button actionButton = (Button)ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.chkbxSettingsClear;
            CheckBox clearCheckBox = (CheckBox)ViewBindings.findChildViewById(rootView, id);
            if (clearCheckBox == null) {
                break missingId;
            }

            id = R.id.imageView14;
            ImageView iconImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.includeBtnDialogAlertCancel;
            // The cancel button is looked up under includeBtnDialogAlertCancel and must be a
            // Button, or the cast throws ClassCastException.
            Button cancelButton = (Button)ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.ivDialogAlertClose;
            ImageView closeImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (closeImage == null) {
                break missingId;
            }

            id = R.id.tvDialogAlertTitle;
            TextView titleView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.tvQuestion;
            TextView questionView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (questionView == null) {
                break missingId;
            }

            id = R.id.tvRentStatus;
            TextView rentStatusView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (rentStatusView == null) {
                break missingId;
            }

            // The root is cast last, so a wrong root type surfaces only once every child has been
            // found.
            return new AlertDialogBinding((ConstraintLayout) rootView, actionButton, clearCheckBox, iconImage, cancelButton, closeImage, titleView, questionView, rentStatusView);
        }
        // Runs only after a break, never after the return above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the root given to bind.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
