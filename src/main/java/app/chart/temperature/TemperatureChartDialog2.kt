/*
 * Shows a temperature chart with buttons for choosing its time period, reading all state from a
 * TemperatureChartViewModel (by default the one from viewModel()). While the model reports
 * loading, a spinner takes the chart's place and the period buttons are hidden. Once loading ends,
 * the chart is drawn if the model has points; otherwise a centred text appears. Tapping a period
 * other than the selected one sets that period on the model and then calls load, which brings the
 * spinner back until loading ends.
 */
package app.chart.temperature

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.status.DeviceStatusEvaluator
import app.theme.ThemeColors.colorBlush
import app.theme.ThemeColors.colorFern
import app.theme.ThemeColors.colorLemon
import app.theme.ThemeColors.colorPaper
import battery.chart.Period
import battery.chart.TemperatureChartViewModel
import chart.Chart
import org.dorbezo.mss.R

@Composable
fun TemperatureChart(model: TemperatureChartViewModel = viewModel()) {
    // The composition's Context is read here because the label lambdas below run later, inside
    // Chart, and need it to format temperatures.
    val context = LocalContext.current

    // The outer column is limited to two thirds of the available height, and the inner column's
    // weight(1f) fills that space.
    Column(Modifier
        .fillMaxHeight(fraction = 0.66f)
        .fillMaxWidth()) {
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            // The loading check comes first, so a spinner replaces any points left over from an
            // earlier load.
            if (model.isLoading) {
                CircularProgressIndicator(
                    Modifier.size(64.dp),
                    color = MaterialTheme.colorScheme.secondary,
                    strokeWidth = 4.dp
                )
            } else if (model.points.isNotEmpty()) {
                // The list is known to be non-empty here, which matters because maxOf and minOf
                // throw on an empty collection. If every point has the same yValue, minValue and
                // maxValue are equal.
                val xPoints = model.points
                val maxValue = xPoints.maxOf { point -> point.yValue }
                val minValue = xPoints.minOf { point -> point.yValue }

                // Chart receives two formatters. Axis marks drop the "°C" suffix to stay short,
                // while a tapped column shows the full temperature text.
                Chart(
                    modifier = Modifier
                        .weight(1f),
                    valuesList = model.points,
                    minValue = minValue,
                    maxValue = maxValue,
                    columnDisplayMark = { temperatureValue ->
                        DeviceStatusEvaluator.temperatureText(context, temperatureValue).replace("°C", "")
                    },
                    columnOnCLickValue = { temperatureInCelsius ->
                        DeviceStatusEvaluator.temperatureText(context, temperatureInCelsius)
                    },
                    columnStyle = {
                        Brush.verticalGradient(
                            colors = listOf(
                                colorPaper,
                                colorLemon,
                                colorBlush,
                                colorFern,
                            )
                        )
                    }
                )
            } else {
                // This text is used when loading has finished and there are no points to plot.
                Text(
                    text = stringResource(R.string.feature_custom_button_action_state_none),
                    Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
            }

            // The period row is hidden while loading, so no period can be chosen before the
            // current load ends.
            if (!model.isLoading) {
                Row(
                    Modifier
                        .wrapContentHeight()
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    val periods = Period.values()
                    periods.forEachIndexed { i, type ->
                        // Only the outer buttons get rounded corners so the row looks like one segmented control
                        val shape = when (i) {
                            // With three periods, index 0 is rounded on the left, index 2 on the
                            // right, and index 1 stays rectangular. With only one period, that
                            // button matches the first branch and is rounded only on the left.
                            0 -> RoundedCornerShape(topStart = 5.dp, bottomStart = 5.dp)
                            periods.size - 1 -> RoundedCornerShape(topEnd = 5.dp, bottomEnd = 5.dp)
                            else -> RectangleShape
                        }

                        TextButton(
                            onClick = {
                                if (model.selectedPeriod != type) {
                                    // setPeriod is called before load. Tapping the period that is
                                    // already selected skips both calls, so it starts no reload.
                                    model.setPeriod(type)
                                    model.load()
                                }
                            },
                            modifier = Modifier.weight(1f),
                            shape = shape,
                            colors = ButtonDefaults.textButtonColors(
                                containerColor = if (model.selectedPeriod == type) {
                                    // The selected button swaps the two scheme colours: its
                                    // container is onSurface and its label is primary. Unselected
                                    // buttons use the reverse.
                                    MaterialTheme.colorScheme.onSurface
                                } else {
                                    MaterialTheme.colorScheme.primary
                                }
                            )
                        ) {
                            Text(
                                stringResource(type.title),
                                color = if (model.selectedPeriod == type) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                },
                                fontSize = 14.sp
                            )
                        }
                    }
                }
            }
        }
    }
}
