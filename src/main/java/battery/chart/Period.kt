/*
 * Chart periods, each holding a string resource for its title.
 */
package battery.chart

import org.dorbezo.mss.R

enum class Period(val title: Int) {
    WEEK(R.string.feature_period_week),
    MONTH(R.string.feature_period_month),
    YEAR(R.string.feature_period_year)
}
