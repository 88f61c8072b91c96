/*
 * Shows a Compose dialog where the user switches a sensor's temperature alarm on or off and picks
 * its low and high limits with a range slider, then sends the new limits as a web socket command
 * and waits for the result. The two MutableState fields hold the edited limits; onCreateView seeds
 * them from the sensor, and every change to them redraws MainContent. Saving builds a new Sensor
 * and passes it to updateSensor, which starts a fresh set of subscriptions, shows the processing
 * window and sends the command. The first matching device update shows the success window. A
 * failed response or a stream error shows the fail window instead, and its retry action runs
 * updateSensor again with the same sensor.
 */
package devices.dialogfragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.extender.EntityNotifiers as EntitiesNotifier
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.ui2.filterFailed
import app.ui2.observeOnMain
import app.ui2.withTimeout
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonNoBorders
import commondialogs.ButtonViolet
import androidx.compose.material3.Text
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.RangeSlider
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import androidx.compose.material.MaterialTheme
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.SettingsProvider

class EditTemperatureRangesDialogFragment : BaseComposeDialogFragment() {
  /**
   * Snapshot of the sensor being edited, and the only one the dialog keeps; it is the baseline for
   * the change checks and the source of the index sent back, and nothing here replaces it after a
   * save.
   */
  private lateinit var lastSensorState: Sensor

  /**
   * The -1 values are placeholders; onCreateView overwrites both before the content is drawn, and
   * -128 in either field means the alarm is off.
   */
  private val highTemperatureLimit: MutableState<Int> = mutableStateOf(-1)
  private val lowTemperatureLimit: MutableState<Int> = mutableStateOf(-1)

  companion object {
    // The sensor goes into a plain field rather than into the fragment arguments, so only an
    // instance built here has it.
    fun newInstance(sensor: Sensor): EditTemperatureRangesDialogFragment {
      val editTemperatureRangesDialogFragment = EditTemperatureRangesDialogFragment()
      editTemperatureRangesDialogFragment.lastSensorState = sensor
      return editTemperatureRangesDialogFragment
    }
  }

  // A limit of -128 means the temperature alarm is disabled
  @Composable
  private fun MainContent(
    lowTemperature: Int,
    highTemperature: Int
  ) {
    Column(
      content = {
        Text(
          text = stringResource(R.string.feature_info_settings_alarm_temperature_limits),
          modifier = Modifier.wrapContentHeight().fillMaxWidth(),
          style = MaterialTheme.typography.body1
        )
        Spacer(modifier = Modifier.height(16.dp))
        Column(
          content = {
            RadioButtonWithHintV2(
              name = stringResource(R.string.feature_violation_strategy_state_enabled),
              selected = (lowTemperature != -128 && highTemperature != -128),
              onClick = {
                if (lowTemperature == -128 || highTemperature == -128) {
                  // Fall back to default limits when the sensor has none set
                  val alarmIfTemperatureHigher = lastSensorState.alarmIfTemperatureHigher
                  // Enabling keeps any stored limit that is usable and fills only the missing
                  // ones; e.g. stored high null and low 10 gives 50 and 10. If both limits were
                  // already on, the click changes nothing.
                  highTemperatureLimit.value = if (alarmIfTemperatureHigher == -128 || alarmIfTemperatureHigher == null) {
                    50
                  } else {
                    alarmIfTemperatureHigher
                  }
                  val alarmIfTemperatureLower = lastSensorState.alarmIfTemperatureLower
                  lowTemperatureLimit.value = if (alarmIfTemperatureLower == -128 || alarmIfTemperatureLower == null) {
                    -20
                  } else {
                    alarmIfTemperatureLower
                  }
                }
              }
            )
            RadioButtonWithHintV2(
              name = stringResource(R.string.feature_violation_strategy_state_disabled),
              selected = (lowTemperature == -128 || highTemperature == -128),
              onClick = {
                lowTemperatureLimit.value = -128
                highTemperatureLimit.value = -128
              }
            )
            Spacer(modifier = Modifier.height(16.dp))
            if (lowTemperature != -128 && highTemperature != -128) {
              // Current limits are shown at the two ends of the row, above the slider.
              Row(
                content = {
                  Text(
                    text = "${lowTemperature}°C",
                    modifier = Modifier.padding(horizontal = 32.dp),
                    style = MaterialTheme.typography.body1
                  )
                  Text(
                    text = "${highTemperature}°C",
                    modifier = Modifier.padding(horizontal = 32.dp),
                    style = MaterialTheme.typography.body1
                  )
                },
                modifier = Modifier.wrapContentHeight().fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
              )
              // The slider is continuous (steps = 0) over -20..50 and draws straight from the
              // state values, so it moves only when onValueChange accepts a drag.
              RangeSlider(
                value = lowTemperature.toFloat()..highTemperature.toFloat(),
                onValueChange = {
                  // Keep at least two degrees between the limits
                  if ((it.endInclusive - it.start) >= 2) {
                    // toInt truncates toward zero; e.g. a drag to -5.7..12.9 passes the two-degree
                    // check and stores -5 and 12, while 10.7..12.3 is rejected because only 1.6
                    // degrees apart.
                    lowTemperatureLimit.value = it.start.toInt()
                    highTemperatureLimit.value = it.endInclusive.toInt()
                  }
                },
                valueRange = -20f..50f,
                steps = 0,
                colors = SliderDefaults.colors(
                  thumbColor = MaterialTheme.colors.primary,
                  activeTrackColor = MaterialTheme.colors.primary,
                  inactiveTrackColor = MaterialTheme.colors.onSurface.copy(alpha = 0.3f)
                )
              )
              Spacer(modifier = Modifier.height(16.dp))
            }
          },
          modifier = Modifier.wrapContentHeight().fillMaxWidth()
        )
        ButtonViolet(
          text = stringResource(R.string.base_button_save),
          enabled = hasChanges(),
          disabled = false,
          onClick = {
            updateSensor(buildUpdatedSensor())
          }
        )
        Spacer(modifier = Modifier.height(16.dp))
        ButtonNoBorders(
          text = stringResource(R.string.base_button_cancel),
          enabled = true,
          disabled = false,
          onClick = {
            dismiss()
          }
        )
      },
      modifier = Modifier.wrapContentHeight().fillMaxWidth()
    )
  }

  /**
   * A missing stored limit always counts as changed, so a sensor with no limits has Save enabled
   * even before any edit.
   */
  private fun isHighLimitChanged(): Boolean {
    val newHighLimit = highTemperatureLimit.value
    val originalHighLimit = lastSensorState.alarmIfTemperatureHigher
    return (originalHighLimit == null) || (newHighLimit != originalHighLimit)
  }

  private fun isLowLimitChanged(): Boolean {
    val newLowLimit = lowTemperatureLimit.value
    val originalLowLimit = lastSensorState.alarmIfTemperatureLower
    return (originalLowLimit == null) || (newLowLimit != originalLowLimit)
  }

  /**
   * Read during composition for the Save button's enabled flag, so it is re-evaluated whenever
   * either limit state changes.
   */
  private fun hasChanges(): Boolean = isHighLimitChanged() || isLowLimitChanged()

  /**
   * The sent sensor carries only the index and the two edited limits.
   */
  private fun buildUpdatedSensor(): Sensor = Sensor(
    index = lastSensorState.index,
    alarmIfTemperatureHigher = highTemperatureLimit.value,
    alarmIfTemperatureLower = lowTemperatureLimit.value
  )

  /**
   * Each device update is paired with the requested state and must pass the predicate of every
   * limit that differs from the stored snapshot; the filters are chained, so when both changed,
   * both must match. If neither differs, any update counts as success.
   */
  private fun observeSensorUpdate(newSensorState: Sensor) {
    var observable = EntitiesNotifier.getDeviceUpdateSubject(newSensorState).observeOn(Schedulers.computation()).withTimeout()
      .map { sensor -> sensor.value to newSensorState }

    if (isHighLimitChanged()) {
      observable = observable.filter(SettingsProvider.getSettingPredicate(Sensor::alarmIfTemperatureHigher.name))
    }

    if (isLowLimitChanged()) {
      observable = observable.filter(SettingsProvider.getSettingPredicate(Sensor::alarmIfTemperatureLower.name))
    }

    disposables.add(
      observable.observeOnMain().subscribeBy(
        onNext = {
          disposables.dispose()
          changeToSuccessWindow()
        },
        onError = {
          disposables.dispose()
          changeToFailWindow(
            onRepeatAction = {
              changeToProcessingWindow()
              updateSensor(newSensorState)
            },
            title = null
          )
        }
      )
    )
  }

  /**
   * Each response that passes filterFailed is treated as a rejection, and its localized error text
   * becomes the fail window title.
   */
  private fun sendSensorUpdate(newSensorState: Sensor) {
    disposables.add(
      SubscriptionRegistry.getEntityUpdates(newSensorState).withTimeout()
        .filterFailed()
        .observeOnMain()
        .subscribeBy(
          onNext = { webSocketResponse ->
            disposables.dispose()
            changeToFailWindow(
              onRepeatAction = {
                changeToProcessingWindow()
                updateSensor(newSensorState)
              },
              title = webSocketResponse.getLocalizedErrorDescription(requireContext())
            )
          },
          onError = {
            disposables.dispose()
            activity?.runOnUiThread {
              // Without an attached activity no fail window is shown.
              changeToFailWindow(
                onRepeatAction = {
                  changeToProcessingWindow()
                  updateSensor(newSensorState)
                },
                title = null
              )
            }
          }
        )
    )
  }

  /**
   * The order matters: old subscriptions go first; a disposed CompositeDisposable disposes
   * anything added later, so each attempt needs a new one; both listeners are attached before the
   * command goes out, so a quick reply is not missed.
   */
  private fun updateSensor(newSensorState: Sensor) {
    disposables.dispose()
    disposables = CompositeDisposable()
    observeSensorUpdate(newSensorState)
    sendSensorUpdate(newSensorState)
    changeToProcessingWindow()
    WebSocketManager.sendCommand(WebSocketCommandBuilder.updateEntity(newSensorState))
  }

  override fun getDialogTitle(context: Context): String = context.getString(R.string.feature_alarm_temperature_limits_title)

  @Composable
  override fun MainContent() {
    // Reading the state values here is what makes the content recompose when a limit changes.
    MainContent(lowTemperatureLimit.value, highTemperatureLimit.value)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // A dialog recreated by the system was not built through newInstance and has no sensor, so it
    // closes itself (before it is shown, so the content is never drawn).
    if (!::lastSensorState.isInitialized) {
      dismiss()
      return super.onCreateView(inflater, container, savedInstanceState)
    }
    // A null stored limit shows as -128, so a sensor missing either limit opens with the alarm
    // marked as off.
    lowTemperatureLimit.value = lastSensorState.alarmIfTemperatureLower ?: -128
    highTemperatureLimit.value = lastSensorState.alarmIfTemperatureHigher ?: -128
    return super.onCreateView(inflater, container, savedInstanceState)
  }
}
