/*
 * Formats an integer as a percent label, so 42 becomes "42%".
 */
package app.chart.temperature

object PercentFormatter {
    fun format(value: Int): String {
        return "$value%"
    }
}
