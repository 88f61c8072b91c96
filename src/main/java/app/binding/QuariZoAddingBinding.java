/*
 * Binds a layout with a ConstraintLayout root holding a ComposeView, two images, a progress bar
 * and two text views. bind finds the six children by id in field order and builds the immutable
 * binding. On the first missing id, it throws a NullPointerException carrying that id's resource
 * name.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class QuariZoAddingBinding implements ViewBinding {
    /**
     * Only the ComposeView reference is stored; no content is set here.
     */
    public final ComposeView addingView;

    public final ImageView quariZoPanicImage;

    public final ImageView quariZoStandardImage;

    /**
     * The ProgressBar is stored as found; bind does not change its visibility or progress.
     */
    public final ProgressBar progressBar;

    public final TextView hintView;

    public final TextView searchingView;

    private final ConstraintLayout rootLayout;

    /**
     * Private; bind supplies the root and six non-null children in order.
     */
    private QuariZoAddingBinding(ConstraintLayout rootView, ComposeView addingView,
            ImageView quariZoPanicImage, ImageView quariZoStandardImage, ProgressBar progressBar,
            TextView hintView, TextView searchingView) {
        this.rootLayout = rootView;
        this.addingView = addingView;
        this.quariZoPanicImage = quariZoPanicImage;
        this.quariZoStandardImage = quariZoStandardImage;
        this.progressBar = progressBar;
        this.hintView = hintView;
        this.searchingView = searchingView;
    }

    /**
     * Example: if pbBindPanel is missing, the three views before it have been found and id is
     * R.id.pbBindPanel when the block exits. The two text views are never searched.
     */
    public static QuariZoAddingBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.cvDevicesAdding;
            ComposeView addingView = (ComposeView)ViewBindings.findChildViewById(rootView, id);
            if (addingView == null) {
                break missingId;
            }

            id = R.id.ivQuariZoPanic;
            ImageView quariZoPanicImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (quariZoPanicImage == null) {
                break missingId;
            }

            id = R.id.ivQuariZoStandard;
            ImageView quariZoStandardImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (quariZoStandardImage == null) {
                break missingId;
            }

            id = R.id.pbBindPanel;
            ProgressBar progressBar = (ProgressBar)ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tvQuariZoActionHint2;
            TextView hintView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (hintView == null) {
                break missingId;
            }

            id = R.id.tvSearchingHint;
            TextView searchingView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (searchingView == null) {
                break missingId;
            }

            // The root is cast last, so a wrong root type shows up as ClassCastException only
            // after all lookups pass.
            return new QuariZoAddingBinding((ConstraintLayout) rootView, addingView, quariZoPanicImage, quariZoStandardImage, progressBar, hintView, searchingView);
        }
        // Only reached through a break, never after the return.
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
