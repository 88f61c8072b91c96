/*
 * Holds the views of one button-style instruction page and sets the page's size as soon as the
 * holder is created.
 */
package app.ui.adapters

import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.dorbezo.mss.R

class InstructionButtonViewHolder(view: View, displayMetrics: DisplayMetrics) :
    RecyclerView.ViewHolder(view) {
    // Calculating dynamic sizes for views during initialization
    private val screenWidth: Int = displayMetrics.widthPixels
    private val screenHeight: Int = displayMetrics.heightPixels

    // Each page is three quarters of the screen wide and fills the height
    private val layoutSetup: Unit = run {
        // Property initializers run in declaration order, so this must stay below screenWidth; for
        // example, a 1080 px wide screen gives 1080 * 3 / 4 = 810 px per page.
        view.layoutParams =
            RecyclerView.LayoutParams(screenWidth * 3 / 4, LinearLayout.LayoutParams.MATCH_PARENT)
    }

    val imageView: ImageView = view.findViewById(R.id.ivButtonDeviceImage)
    val nameView: TextView = view.findViewById(R.id.tvButtonDeviceName)
    val batteryHintView: TextView = view.findViewById(R.id.tvButtonDeviceBatteryHint)
    val actionButton: Button = view.findViewById(R.id.btnAction)
}
