/*
 * Shows the temperature chart in a Compose dialog. newInstance stores a time in companion state
 * before building the dialog.
 */
package app.chart.temperature

import android.content.Context
import androidx.compose.runtime.Composable
import commondialogs.BaseComposeDialogFragment
import org.dorbezo.mss.R

class TemperatureChartDialog : BaseComposeDialogFragment() {

    companion object {
        /**
         * This value is separate from the battery dialog's. All instances of this class share it,
         * and it stays -1 until it is set.
         */
        private var savedTime: Long = -1L

        fun setSavedTime(time: Long) {
            savedTime = time
        }

        fun getSavedTime() = savedTime

        fun newInstance(savedTime: Long): TemperatureChartDialog {
            TemperatureChartDialog.setSavedTime(savedTime)
            return TemperatureChartDialog()
        }
    }

    override fun getDialogTitle(context: Context) = context.getString(R.string.feature_statistic_charts_temperature)

    @Composable
    override fun MainContent() {
        TemperatureChart()
    }
}
