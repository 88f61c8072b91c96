/*
 * Loads battery statistics for the current panel and the saved time choice, and exposes a loading
 * flag and chart points as Compose state. Loading starts once, when the view model is built. The
 * request runs on the io scheduler and its result arrives on the main thread. An error, a flagged
 * response or a missing body all end in an empty chart. Subscriptions are cleared before each
 * request and disposed in onCleared.
 */
package battery.chart

import android.text.format.DateFormat
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AuthorizedUser
import app.chart.temperature.BatteryChartDialog
import app.extender.EntityLabs
import app.network2.ApiProvider as ApiClients
import chart.ChartDataPoint
import chart.simplifyChartData as sampleData
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.launch
import org.dorbezo.mss.model.StatisticEntry
import java.util.Date
import java.util.concurrent.TimeUnit

class BatteryChartViewModel : ViewModel() {

    /**
     * Set true when loading starts and back to false in either subscription callback.
     */
    var isLoading by mutableStateOf(false)

    var chartData by mutableStateOf<List<ChartDataPoint>>(emptyList())

    private val disposables = CompositeDisposable()

    init {
        viewModelScope.launch {
            loadStatistics()
        }
    }

    /**
     * Drops entries that lack a value or timestamp, sorts the rest by time, labels each with a
     * dd.MM.yy date and passes the points to sampleData.
     */
    private fun toChartEntries(statisticList: List<StatisticEntry>) {
        val sorted = statisticList
            .filter { it.value != null && it.timestamp != null }
            .sortedWith(TimestampComparator())

        // The filter above means value and timestamp are non-null at the !! calls.
        val entries = sorted.map { statistic ->
            val date = DateFormat.format("dd.MM.yy", Date(statistic.timestamp!!)).toString()
            ChartDataPoint(date, statistic.value!!)
        }
        chartData = sampleData(entries)
    }

    private fun loadStatistics() {
        isLoading = true

        // The request is built only inside the callback that receives the token.
        AuthorizedUser.requireToken { token ->
            disposables.clear()

            val call = ApiClients
                .createStatisticApi()
                .getDeviceBatteryInfo(
                    token,
                    BatteryChartDialog.getSavedTime(),
                    EntityLabs.getPanelSettings()?.serial ?: -1L
                )
                .timeout(20, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            disposables.add(
                call.subscribeBy(
                    {
                        isLoading = false
                        toChartEntries(emptyList())
                    },
                    { batteryChartResponse ->
                        isLoading = false
                        val response = batteryChartResponse.body()
                        // An error flag or a missing body gives an empty list, and a null result
                        // is also treated as empty.
                        val entries = if (response != null && !response.isAnyError)
                            response.result.orEmpty()
                        else
                            emptyList()
                        toChartEntries(entries)
                    }
                )
            )
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * Null timestamps sort first, though entries reaching this comparator already have one.
     */
    private class TimestampComparator : Comparator<StatisticEntry> {
        override fun compare(left: StatisticEntry?, right: StatisticEntry?): Int =
            compareValues(left?.timestamp, right?.timestamp)
    }
}
