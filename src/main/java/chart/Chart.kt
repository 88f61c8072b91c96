/*
 * Draws a vertical bar chart with Compose. The Chart composable derives rounded axis limits from
 * maxValue and minValue, then lays out y-axis marks, one Canvas per data point and a row of x
 * labels. All of these share one remembered selected index. Tapping a bar widens it and shows its
 * formatted value, and tapping it again clears the selection. simplifyChartData can reduce a
 * longer series to fewer x labels or fewer bars before it is charted.
 */
package chart

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.absoluteValue
import kotlin.math.ceil
import kotlin.math.sign

/**
 * columnDisplayMark formats each y-axis mark, columnOnCLickValue formats the selected bar's label,
 * and columnStyle picks each bar's brush from its yValue. All bar positions are scaled against the
 * rounded limits, not against maxValue and minValue themselves.
 */
@Composable
fun Chart(
    modifier: Modifier = Modifier,
    valuesList: List<ChartDataPoint>,
    maxValue: Int,
    minValue: Int,
    columnOnCLickValue: (value: Int) -> String,
    columnDisplayMark: (value: Int) -> String,
    columnStyle: (value: Int) -> Brush
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // Holds the index into valuesList of the tapped bar, or null when none is tapped. Both the
        // bar row and the x-label row read it, so their weights change together.
        var selected: Int? by remember { mutableStateOf<Int?>(null) }

        // limits are rounded away from zero to whole tens
        val increaseLimit: Int = (maxValue / 10 + (maxValue % 10).sign) * 10
        // Example: minValue -23 gives (-2 - 1) * 10 = -30. A non-negative minValue puts the bottom
        // limit at zero, so the chart always contains a zero line.
        val decreaseLimit: Int =
            if (minValue < 0) (minValue / 10 - (minValue % 10).sign.absoluteValue) * 10 else 0
        // Gives the number of value units spanned by the drawing height. With the limits 50 and
        // -30 it is 80, and every pixel position below is a count of units times size.height /
        // scrollLimit.
        val scrollLimit: Int = increaseLimit.absoluteValue + decreaseLimit.absoluteValue
        val axisMarkSpread: Int = 10
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(top = 16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            // y axis marks
            Column(
                modifier = Modifier
                    .width(32.dp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.End
            ) {
                // Marks run from top to bottom; for example, limits of 50 and -30 give the nine
                // marks 50, 40, ..., -30. SpaceBetween puts the first mark at the top edge and the
                // last at the bottom edge.
                for (mark in increaseLimit downTo decreaseLimit step axisMarkSpread) {
                    Text(
                        text = columnDisplayMark(mark),
                        color = MaterialTheme.colors.onSurface,
                        fontSize = 12.sp
                    )
                }
            }

            Row(
                modifier = Modifier
                    .padding(start = 16.dp)
                    .fillMaxHeight(),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                valuesList.forEachIndexed { index, columnData ->
                    val isSelectedColumn = selected == index
                    // A selected bar gets weight 2.5 instead of 1. With the 0.5 Spacer after each
                    // bar, this gives slot weights of 3 and 1.5, the same weights the x-label row
                    // uses.
                    Box(
                        modifier = Modifier
                            .weight(if (isSelectedColumn) 2.5f else 1f)
                            .fillMaxHeight()
                    ) {
                        Canvas(
                            modifier = Modifier
                                .fillMaxSize()
                                .clickable {
                                    // Captures isSelectedColumn from the current composition, so a
                                    // tap on the selected bar clears the selection and a tap on
                                    // any other bar moves the selection there.
                                    selected = if (isSelectedColumn) {
                                        null
                                    } else {
                                        index
                                    }
                                }
                        ) {
                            val canvasWidth = size.width
                            // Computes the top edge in pixels. Positive bars start yValue units
                            // below increaseLimit and reach down to the zero line, while zero and
                            // negative bars start at the zero line and extend downward. Example:
                            // height 400 px with limits 50 and -30 gives 5 px per unit, so yValue
                            // 20 spans 150 to 250 and yValue -10 spans 250 to 300.
                            val startingYOffset = (if (columnData.yValue > 0) {
                                increaseLimit - columnData.yValue
                            } else {
                                increaseLimit
                            }) * (size.height / scrollLimit)
                            val columnBrush = columnStyle(columnData.yValue)
                            // A zero value is drawn as a 1-pixel line on the zero line so that its
                            // bar is still visible.
                            val columnHeight = if (columnData.yValue == 0) {
                                1f
                            } else {
                                columnData.yValue.absoluteValue * (size.height / scrollLimit)
                            }
                            val cornerRadius = canvasWidth / 6
                            drawRoundRect(
                                brush = columnBrush,
                                topLeft = Offset(0f, startingYOffset),
                                size = Size(canvasWidth, columnHeight),
                                cornerRadius = CornerRadius(cornerRadius, cornerRadius)
                            )
                        }
                        if (isSelectedColumn) {
                            Column {
                                // moves the value label down next to the top of the column
                                Spacer(
                                    modifier = Modifier.fillMaxHeight(
                                        (if (columnData.yValue > 0) {
                                            // The extra 5 units place the label a little below the
                                            // bar top. With the numbers above, (50 - 20 + 5) / 80
                                            // = 0.4375 of the height, which is 175 px, plus 4 dp
                                            // of padding. Non-positive bars put the label at the
                                            // zero line.
                                            increaseLimit - columnData.yValue + 5f
                                        } else {
                                            increaseLimit.toFloat()
                                        }) / scrollLimit
                                    )
                                )
                                Text(
                                    text = columnOnCLickValue(columnData.yValue),
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(top = 4.dp),
                                    color = MaterialTheme.colors.onSurface,
                                    fontSize = 12.sp,
                                    textAlign = TextAlign.Center,
                                    style = TextStyle(
                                        shadow = Shadow(
                                            offset = Offset(1f, 2f),
                                            blurRadius = 1f
                                        )
                                    )
                                )
                            }
                        }
                    }
                    // Adds a gap after every bar, including the last one.
                    Spacer(modifier = Modifier.weight(0.5f))
                }
            }
        }
        //x axis marks
        Row(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .padding(start = 48.dp, top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            // The index is the position in the full list before filtering, and it is compared with
            // selected directly. Points whose xValue is null get no Text.
            valuesList.withIndex().filter { it.value.xValue != null }.forEach { (index, chartDataPoint) ->
                Text(
                    text = chartDataPoint.xValue.toString(),
                    modifier = Modifier
                        .weight(if (selected == index) 3f else 1.5f),
                    color = MaterialTheme.colors.onSurface,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Visible,
                    maxLines = 1
                )
            }
        }
    }

}

/**
 * Thins out the x labels of up to 31 points so that about 7 remain,
 * and averages larger data sets into about 10 columns.
 */
fun simplifyChartData(data: List<ChartDataPoint>): List<ChartDataPoint> {
    // Seven or fewer points are returned unchanged, as the same list instance.
    if (data.size <= 7) {
        return data
    }
    val result = ArrayList<ChartDataPoint>()
    if (data.size <= 31) {
        // Example: 31 points give ceil(4.43) = 5, keeping labels at indices 0, 5, ..., 30 (seven
        // labels). 8 points give a step of 2 and four labels. Every yValue is kept.
        val labelStep = ceil(data.size / 7.0).toInt()
        for (i in data.indices) {
            result.add(ChartDataPoint(if (i % labelStep == 0) data[i].xValue else null, data[i].yValue))
        }
    } else {
        // The chunk size comes from integer division, so the last chunk may be shorter and there
        // can be more than ten chunks. For example, 45 points give a chunk size of 4, which makes
        // 11 full chunks and one chunk of 1, so 12 bars.
        data.chunked(data.size / 10).forEachIndexed { index, chunk ->
            val label = if (index % 2 == 0) chunk[0].xValue else null
            // Integer division truncates toward zero; for example, a chunk of 3, 4 and 4 averages
            // to 3.
            val average = chunk.sumOf { it.yValue } / chunk.size
            result.add(ChartDataPoint(label, average))
        }
    }
    return result
}
