/*
 * Binds a dialog layout with a ConstraintLayout root to a repeat button, two images, a progress
 * bar and two texts. bind searches the already inflated root for six IDs in turn and either
 * returns a binding with every field set or throws a NullPointerException naming the first ID not
 * found. The instance keeps only these final references and returns the root through getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class NoInternetBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnRepeat;

    /**
     * Bound to ivCloseButton; it is typed ImageView, so the view under that ID must be an
     * ImageView or a subclass.
     */
    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final ImageView ivImage;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView tvConnecting;

    @NonNull
    public final TextView tvNoInternet;

    /**
     * Private, so instances exist only after bind has confirmed all six views.
     */
    private NoInternetBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnRepeat,
            @NonNull ImageView ivClose, @NonNull ImageView ivImage, @NonNull ProgressBar progressBar,
            @NonNull TextView tvConnecting, @NonNull TextView tvNoInternet) {
        this.rootView = rootView;
        this.btnRepeat = btnRepeat;
        this.ivClose = ivClose;
        this.ivImage = ivImage;
        this.progressBar = progressBar;
        this.tvConnecting = tvConnecting;
        this.tvNoInternet = tvNoInternet;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NoInternetBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first required view that is missing.
        int id;
        // Checks follow the alphabetical order of ID names; if ivDialogNoInternet and pbNoInternet
        // are both absent, ivDialogNoInternet is named. Only the return inside the block avoids
        // the throw.
        missingId: {
            id = R.id.btnRepeatConnection;
            Button btnRepeat = ViewBindings.findChildViewById(rootView, id);
            if (btnRepeat == null) {
                break missingId;
            }

            id = R.id.ivCloseButton;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.ivDialogNoInternet;
            ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
            if (ivImage == null) {
                break missingId;
            }

            id = R.id.pbNoInternet;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tvConnecting;
            TextView tvConnecting = ViewBindings.findChildViewById(rootView, id);
            if (tvConnecting == null) {
                break missingId;
            }

            id = R.id.tvNoInternetConnection;
            TextView tvNoInternet = ViewBindings.findChildViewById(rootView, id);
            if (tvNoInternet == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
            return new NoInternetBinding((ConstraintLayout) rootView, btnRepeat, ivClose, ivImage,
                    progressBar, tvConnecting, tvNoInternet);
        }
        // id is the value whose lookup returned null, turned into its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
