/*
 * RecyclerView adapter for a grid of square device icons. Each holder sizes its cell from the
 * screen width and the span count when it is created. Binding loads the icon for the item's device
 * code and paints it white. A click on a cell passes that cell's device to the callback given to
 * the constructor.
 */
package app.adding

import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.auth.DeviceIcons
import org.dorbezo.mss.R
import org.dorbezo.mss.model.AddingDeviceModel

class DeviceAdapter(
    devicesList: List<AddingDeviceModel>,
    private val spanCount: Int,
    actionOnClick: (AddingDeviceModel) -> Unit
) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {

    private val devices = devicesList
    private val onItemClick = actionOnClick

    class DeviceViewHolder(view: View, displayMetrics: DisplayMetrics, spanCount: Int) : RecyclerView.ViewHolder(view) {
        private val imageView: ImageView
        init {
            // Sizes each cell to width / (spanCount + 0.5), so a row of cells leaves half a cell
            // of spare width; for 1080 px and spanCount 3 this is 2160 / 7 = 308 px, and three
            // cells use 924 px.
            val size = displayMetrics.widthPixels * 2 / (2 * spanCount + 1)
            view.layoutParams = RecyclerView.LayoutParams(size, size)
            imageView = view.findViewById(R.id.ivDeviceImage)
        }

        fun getImageView() = imageView
    }

    /* Create new views */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val metrics = parent.context.resources.displayMetrics
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sensor_adding, parent, false)

        return DeviceViewHolder(itemView, metrics, spanCount)
    }

    /* Replace the contents of a view */
    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val context = holder.itemView.context
        val device = devices[position]

        holder.getImageView().setImageDrawable(
            DeviceIcons.tintedVioletDeviceIcon(context, device.deviceCode.value)
        )
        // The white filter is applied on top of whatever color the drawable already carries, so
        // the icon always shows white.
        holder.getImageView()
            .setColorFilter(ContextCompat.getColor(context, R.color.white))


        // The listener is set again on every bind, so a recycled holder reports the item it shows
        // now and not the one it showed before.
        holder.itemView.setOnClickListener {
            onItemClick(device)
        }
    }

    /* Return the size of the dataset */
    override fun getItemCount() = devices.size
}
