/*
 * Shows a dialog for a siren's alarm behaviour: whether its sound is disabled, how loud it is, and
 * how long it sounds, from 1 to 120. newInstance packs the sensor index and optional current
 * values into arguments. onCreate unpacks them and builds the loudness options and duration
 * labels, and MainContent keeps the user's choices in saveable Compose state. Save sends only the
 * fields that differ from the initial values as a Sensor update, and applySensor switches the
 * dialog between processing, success and failure windows.
 */
package devices.dialogfragment

import android.content.Context
import android.os.Bundle
import android.widget.NumberPicker
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.status.DeviceStatus
import app.theme.ThemeColors
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.auth.SessionStore
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Sensor

class SirenAlarmBehaviourDialogFragment : BaseComposeDialogFragment() {

    private var initialLoudness: Int? = null
    private var initialDuration: Int? = null
    /**
     * Stays -1 only when the fragment has no arguments.
     */
    private var selectedIndex = -1
    /**
     * Copied into a mutable list so onCreate can drop NoSound from the options shown.
     */
    private val soundOptions = DeviceStatus.SirenVolume.values().toMutableList()
    /**
     * Maps each duration from 1 to 120 to its display label; the NumberPicker takes its labels and
     * range from this map.
     */
    private var durationValues: HashMap<Int, String> = HashMap()

    companion object {
        // Loudness and duration are put in the bundle only when non-null, so an unknown value is
        // still null after onCreate reads it back.
        fun newInstance(
            index: Int,
            loudness: Int?,
            duration: Int?
        ): SirenAlarmBehaviourDialogFragment {
            val bundle = Bundle().apply {
                putInt("INDEX_KEY", index)
                loudness?.let { putInt("LOUD_KEY", it) }
                duration?.let { putInt("DUR_KEY", it) }
            }
            return SirenAlarmBehaviourDialogFragment().apply { arguments = bundle }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 for an absent key, so loudness and duration are read only when
        // their keys are present and otherwise stay null.
        selectedIndex = arguments?.getInt("INDEX_KEY") ?: -1
        initialLoudness = arguments?.takeIf { it.containsKey("LOUD_KEY") }?.getInt("LOUD_KEY")
        initialDuration = arguments?.takeIf { it.containsKey("DUR_KEY") }?.getInt("DUR_KEY")
        SessionStore.getSession(requireContext())?.accountPanelData
        // Leaves only audible levels in the list; silence is chosen through the separate disabled
        // option, which sets duration to 0.
        soundOptions.remove(DeviceStatus.SirenVolume.NoSound)
        // Each label is the duration template with {{DURATION}} replaced, ignoring case, by the
        // number; for example, 5 gives the template with "5" in it.
        for (i in 1..120) {
            durationValues[i] = requireContext().getString(R.string.feature_alarm_sound_duration_state_duration).replace(
                "{{DURATION}}",
                i.toString(),
                true
            )
        }
    }

    override fun getDialogTitle(context: Context): String =
        context.getString(R.string.feature_behavior_during_alarm_title)

    @Composable
    override fun MainContent() {
        // Seeded from the arguments and kept across recreation by rememberSaveable, so a rotation
        // does not lose an unsaved choice.
        var loudness by rememberSaveable { mutableStateOf(initialLoudness) }
        // A duration of 0 means the siren sound is disabled.
        var duration by rememberSaveable { mutableStateOf(initialDuration) }

        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier
                .padding(vertical = 16.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = stringResource(R.string.feature_quarizo_panic_button_work_mode_header)
            )
            Column {
                RadioButtonWithHintV2(
                    selected = duration == 0,
                    name = stringResource(R.string.feature_anti_masking_state_disabled),
                    onClick = {
                        duration = 0
                    }
                )
                for (item in soundOptions) {
                    RadioButtonWithHintV2(
                        selected = duration != 0 && item.value == loudness,
                        name = stringResource(id = item.nameRes),
                        onClick = {
                            loudness = item.value
                            if (duration == 0) {
                                // Choosing a loudness while disabled brings back a duration of 20,
                                // so the picker reappears at 20.
                                duration = 20
                            }
                        }
                    )
                }

                Text(
                    color = ThemeColors.colorPearl,
                    style = MaterialTheme.typography.body2,
                    text = stringResource(R.string.feature_info_settings_siren_loudness)
                )
            }
            // A null duration still shows the picker, which then starts at its minimum of 1.
            when (duration) {
                0 -> {}
                else -> {
                    Text(
                        text = stringResource(R.string.base_duration_title)
                    )
                    AndroidView(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        factory = { ctx ->
                            NumberPicker(ctx).apply {
                                displayedValues = durationValues.values.toTypedArray()
                                minValue = durationValues.keys.first()
                                maxValue = durationValues.keys.last()
                                // The factory runs only when the view is created, so later state
                                // changes do not move the picker. Going from disabled back to a
                                // loudness recreates it at 20.
                                value = duration ?: minValue
                                setOnValueChangedListener { _, _, newVal -> duration = newVal }
                            }
                        }
                    )

                    Text(
                        color = ThemeColors.colorPearl,
                        style = MaterialTheme.typography.body2,
                        text = stringResource(R.string.feature_info_settings_siren_sound_duration)
                    )
                }
            }
            // Save is enabled only while a value differs from its initial one. For example, with
            // an initial loudness of 2 and a duration of 30, picking the disabled option sends
            // loudness null and duration 0.
            val loudnessChanged = loudness != initialLoudness
            val durationChanged = duration != initialDuration
            ButtonViolet(
                text = stringResource(id = R.string.base_button_save),
                enabled = loudnessChanged || durationChanged,
                disabled = false,
                onClick = {
                    val newLoudness = if (loudnessChanged) loudness else null
                    val newDuration = if (durationChanged) duration else null
                    applySensor(
                        Sensor(
                            index = selectedIndex,
                            sirenLoudness = newLoudness,
                            sirenAlarmSoundDuration = newDuration
                        )
                    )
                }
            )
            ButtonSemiTransparent(
                text = stringResource(id = R.string.base_button_cancel),
                onClick = { dismissDialog() }
            )
        }
    }

    /**
     * Disposes earlier subscriptions and starts a fresh set, so a retry does not keep handlers
     * from a previous attempt.
     */
    private fun applySensor(sensor: Sensor) {
        disposables.dispose()
        disposables = CompositeDisposable()
        changeToProcessingWindow()
        val cmdProto = WebSocketCommandBuilder.updateEntity(sensor)
        val cmdId = WebSocketCommandBuilder.parseCommandId(cmdProto)
        // Without a command id, no reply can be matched, so the failure window is shown at once.
        // Its retry calls applySensor again with the same sensor.
        if (cmdId != null) {
            // The success and failure callbacks are handed to sendCommand with the command id
            // before the command itself goes out over the WebSocket.
            sendCommand(sensor, cmdId, ::changeToSuccessWindow) { changeToFailWindow({ applySensor(sensor) }) }
            WebSocketManager.sendCommand(cmdProto)
        } else changeToFailWindow({ applySensor(sensor) })
    }
}
