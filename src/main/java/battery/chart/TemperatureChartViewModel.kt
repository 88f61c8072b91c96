/*
 * Holds Compose state for a chart screen: a loading flag, the points and the chosen period, all
 * written on the main thread. load computes a time window from the period, cancels any request
 * still running and turns the server entries into simplified chart points. setPeriod only stores
 * the period, so a new window needs a following load call.
 */
package battery.chart

import android.text.format.DateFormat
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import app.auth.AuthorizedUser
import app.chart.temperature.TemperatureChartDialog
import app.network2.ApiProvider
import chart.ChartDataPoint
import chart.simplifyChartData
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import org.dorbezo.mss.model.StatisticEntry
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Temperature twin of BatteryChartViewModel: loads the device's temperatures over the selected
 * period, starting with a week as soon as the view model is created.
 */
class TemperatureChartViewModel : ViewModel() {

    var isLoading by mutableStateOf(false)
        private set

    var points by mutableStateOf<List<ChartDataPoint>>(emptyList())
        private set

    var selectedPeriod by mutableStateOf(Period.WEEK)
        private set

    private val disposables = CompositeDisposable()

    init {
        load()
    }

    fun setPeriod(period: Period) {
        selectedPeriod = period
    }

    /** Requests the temperatures from the start of the selected period up to now. */
    fun load() {
        isLoading = true
        // The window ends now and starts one calendar week, month or year earlier in the device's
        // time zone.
        val to = System.currentTimeMillis()
        val from = Calendar.getInstance().apply {
            timeInMillis = to
            when (selectedPeriod) {
                Period.WEEK -> add(Calendar.WEEK_OF_YEAR, -1)
                Period.MONTH -> add(Calendar.MONTH, -1)
                Period.YEAR -> add(Calendar.YEAR, -1)
            }
        }.timeInMillis

        AuthorizedUser.requireToken({ isLoading = false }) { token ->
            disposables.clear()
            // The clear just before this cancels an earlier request, so only the newest window can
            // set points.
            disposables.add(
                ApiProvider.createStatisticApi()
                    .getDeviceTemperatures(token, TemperatureChartDialog.getSavedTime(), from, to, "timestamp,value")
                    .timeout(20, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        {
                            // Any failure, the timeout included, ends loading with no points.
                            isLoading = false
                            toPoints(emptyList())
                        },
                        { response ->
                            isLoading = false
                            val body = response.body()
                            // A missing body or one flagged with an error charts as empty instead
                            // of keeping old points.
                            toPoints(if (body != null && !body.isAnyError) body.result.orEmpty() else emptyList())
                        }
                    )
            )
        }
    }

    /** Entries without a value or timestamp are dropped; the rest are charted oldest first. */
    private fun toPoints(entries: List<StatisticEntry>) {
        // Entries at t=200 with 5.0, t=100 with 4.0 and one with no value become 4.0 then 5.0,
        // labelled by day, before simplifyChartData thins them.
        points = simplifyChartData(
            entries
                .filter { it.value != null && it.timestamp != null }
                .sortedBy { it.timestamp }
                .map { ChartDataPoint(DateFormat.format("dd.MM.yy", Date(it.timestamp!!)).toString(), it.value!!) }
        )
    }

    override fun onCleared() {
        super.onCleared()
        // dispose, unlike clear, also refuses later additions, so no load starts after the view
        // model ends.
        disposables.dispose()
    }
}
