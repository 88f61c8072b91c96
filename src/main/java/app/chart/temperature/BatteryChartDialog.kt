/*
 * Shows the battery chart in a Compose dialog whose title comes from a string resource.
 * newInstance stores a time in companion state before building the dialog, and the dialog
 * dismisses itself each time it stops.
 */
package app.chart.temperature

import android.content.Context
import androidx.compose.runtime.Composable
import commondialogs.BaseComposeDialogFragment
import org.dorbezo.mss.R

class BatteryChartDialog : BaseComposeDialogFragment() {

    companion object {
        /**
         * This lives in the companion, so every instance shares it, and it stays -1 until it is
         * set.
         */
        private var savedTime: Long = -1L

        fun setSavedTime(time: Long) {
            savedTime = time
        }

        fun getSavedTime() = savedTime

        fun newInstance(savedTime: Long): BatteryChartDialog {
            BatteryChartDialog.setSavedTime(savedTime)
            return BatteryChartDialog()
        }
    }

    override fun getDialogTitle(context: Context) = context.getString(R.string.feature_statistic_charts_device_battery)

    override fun onStop() {
        super.onStop()
        dismissDialog()
    }

    @Composable
    override fun MainContent() {
        BatteryChartView.show()
    }
}
