/*
 * Binds a device list item whose root is itself a CardView, along with a ComposeView, two images
 * and two text views. bind casts the root first, then looks up the five children by id in order.
 * It throws a NullPointerException naming the first missing id. On success the root is stored
 * twice: as the public card field and as the value getRoot returns.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.dorbezo.mss.R;

public final class DeviceItemBinding implements ViewBinding {
    /**
     * The same object as rootCard; it is not looked up by id but taken from the root cast in bind.
     */
    public final CardView card;

    public final ComposeView imageComposeView;

    public final ImageView crossImage;

    public final ImageView deviceImage;

    public final TextView deviceHint;

    public final TextView deviceName;

    private final CardView rootCard;

    /**
     * rootView and card receive the same reference from bind.
     */
    private DeviceItemBinding(CardView rootView, CardView card, ComposeView imageComposeView,
            ImageView crossImage, ImageView deviceImage, TextView deviceHint, TextView deviceName) {
        this.rootCard = rootView;
        this.card = card;
        this.imageComposeView = imageComposeView;
        this.crossImage = crossImage;
        this.deviceImage = deviceImage;
        this.deviceHint = deviceHint;
        this.deviceName = deviceName;
    }

    public static DeviceItemBinding bind(View rootView) {
        int id;
        missingId: {
            // This cast runs before any lookup, so a root that is not a CardView throws
            // ClassCastException with no lookup attempted.
            CardView card = (CardView) rootView;
            // Lookups of children start here; the root needs no id because it is used directly.
            id = R.id.cvLocalizedDeviceImage;
            ComposeView imageComposeView = (ComposeView)ViewBindings.findChildViewById(rootView, id);
            if (imageComposeView == null) {
                break missingId;
            }

            id = R.id.ivCross;
            ImageView crossImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (crossImage == null) {
                break missingId;
            }

            id = R.id.ivDeviceImage;
            ImageView deviceImage = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (deviceImage == null) {
                break missingId;
            }

            id = R.id.tvDeviceHint;
            TextView deviceHint = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (deviceHint == null) {
                break missingId;
            }

            id = R.id.tvDeviceName;
            TextView deviceName = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (deviceName == null) {
                break missingId;
            }

            // The root is cast again; it is the same object already held in card.
            return new DeviceItemBinding((CardView) rootView, card, imageComposeView, crossImage, deviceImage, deviceHint, deviceName);
        }
        // Reached only through a break, with id naming the child that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * The return type is CardView, matching the root type of this layout.
     */
    @Override
    public CardView getRoot() {
        return rootCard;
    }
}
