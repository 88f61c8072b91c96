/*
 * Appends a percent sign to an integer, so -5 becomes "-5%".
 */
package app.chart.temperature

object PercentValueFormatter {
    fun format(value: Int): String {
        return "$value%"
    }
}
