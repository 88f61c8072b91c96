/*
 * Renders the battery chart body in a column that is two thirds of the available height. A centred
 * area inside it shows a spinner while the view model loads, a centred text when there is no chart
 * data, and otherwise a chart fixed to a 0 to 100 range, with labels from the percent formatters
 * and brushes from LevelBrushMapper.
 */
package app.chart.temperature

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import battery.chart.BatteryChartViewModel
import chart.Chart
import org.dorbezo.mss.R

object BatteryChartView {

    /**
     * The default comes from viewModel(), which scopes the instance to the nearest
     * ViewModelStoreOwner, so recompositions reuse the same view model.
     */
    @Composable
    fun show(
        viewModel: BatteryChartViewModel = viewModel()
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight(0.66f)
                .fillMaxWidth()
        ) {
            // weight(1F) gives this inner column all the height of the outer one, so the spinner,
            // text or chart is centred in the two-thirds area.
            Column(
                modifier = Modifier.weight(1F).fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Loading is checked first, so the spinner shows even when chartData already holds
                // values.
                if (viewModel.isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(64.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 4.dp
                    )
                } else if (viewModel.chartData.isEmpty()) {
                    Text(
                        text = stringResource(R.string.feature_custom_button_action_state_none),
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium
                    )
                } else {
                    // The formatters turn each value into a label such as 42%, and
                    // LevelBrushMapper picks the brush for each column from the same value.
                    Chart(
                        valuesList = viewModel.chartData,
                        maxValue = 100,
                        minValue = 0,
                        columnOnCLickValue = PercentFormatter::format,
                        columnDisplayMark = PercentValueFormatter::format,
                        columnStyle = LevelBrushMapper::levelBrush,
                    )
                }
            }
        }
    }
}
