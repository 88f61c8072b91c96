/*
 * Binds a layout with a ConstraintLayout root that holds a close image, an inner ConstraintLayout
 * and a Google Maps MapView. bind resolves the three children by id and returns the binding.
 * Otherwise it throws a NullPointerException naming the first id not found.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;

import org.dorbezo.mss.R;

public final class MapViewBinding implements ViewBinding {
    public final ImageView closeImage;

    public final ConstraintLayout contentLayout;

    /**
     * Only the reference is kept. A MapView needs its lifecycle methods forwarded by the owning
     * screen, and this class makes none of those calls.
     */
    public final MapView mapView;

    private final ConstraintLayout rootLayout;

    private MapViewBinding(ConstraintLayout rootView, ImageView closeImage,
            ConstraintLayout contentLayout, MapView mapView) {
        this.rootLayout = rootView;
        this.closeImage = closeImage;
        this.contentLayout = contentLayout;
        this.mapView = mapView;
    }

    /**
     * id tracks the lookup in progress so the error names the missing view. Example: with
     * ivCloseButton found but linearLayout absent, the message names linearLayout and mapView is
     * never looked up.
     */
    public static MapViewBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.ivCloseButton;
            ImageView closeImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (closeImage == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            ConstraintLayout contentLayout = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.mapView;
            MapView mapView = (MapView)ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            // The root is cast last, after all three children are known to exist.
            return new MapViewBinding((ConstraintLayout) rootView, closeImage, contentLayout, mapView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
