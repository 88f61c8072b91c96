package chart

/**
 * One column of the chart. A null xValue leaves that column without a label.
 */
data class ChartDataPoint(
    /** displayed below the corresponding column of the bar chart */
    val xValue: String?,
    /** value displayed by the column height */
    val yValue: Int
)
