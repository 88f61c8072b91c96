/*
 * Shows a dialog for editing a sensor's siren indication mode and its arm confirmation flag, then
 * sends only the changed values over the WebSocket. newInstance packs the sensor index and the
 * current values into the fragment arguments. onCreate reads them back and trims the siren mode
 * list for outdoor sirens. MainContent keeps the edits in saveable state, compares them with the
 * starting values, and enables Save only when one of them differs. saveSensor builds an update
 * command, shows the processing window, and moves to the success or fail window from the command's
 * callbacks; the fail window offers a retry with the same payload.
 */
package devices.dialogfragment

import android.content.Context
import android.os.Bundle
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import app.auth.DeviceType
import app.auth.EngineerModeSwitch
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.bralenor.ButtonWithDropDownChoices
import app.status.DeviceStatus
import app.extender.EntityLabs as DeviceStorage
import app.theme.ThemeColors
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Sensor

class ArmConfirmationDialogFragment : BaseComposeDialogFragment() {

    /**
     * Stays -1 when the dialog has no arguments, and the sensor lookup in onCreate then uses -1.
     */
    private var index = -1
    /**
     * These hold the starting values that the edited state is compared against, and Save stays
     * disabled while the edits match them.
     */
    private var indicationValue: Int? = null
    private var confirmationValue: Int? = null
    /**
     * This is a mutable copy of every SirenMode, so onCreate can drop entries for some device
     * types without touching the enum.
     */
    private val options = DeviceStatus.SirenMode.values().toMutableList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            index = it.getInt(ARG_INDEX_KEY)
        }
        // Bundle.getInt returns 0 for a missing key, so a null passed to newInstance arrives here
        // as 0. These fields stay null only when the fragment has no arguments at all.
        indicationValue = arguments?.getInt(ARG_INDICATION_KEY)
        confirmationValue = arguments?.getInt(ARG_CONFIRMATION_KEY)
        DeviceStorage.getSensor(index)?.let { sensor ->
            if(sensor.deviceType == DeviceType.SirenOutdoor) {
                // InnerWithOuter is removed for outdoor sirens before the switch or the dropdown
                // is built, so it is never offered for that device type.
                options.remove(DeviceStatus.SirenMode.InnerWithOuter)
            }
        }
    }

    override fun getDialogTitle(context: Context): String {
        return context.getString(R.string.feature_confirm_arm_disarm_title)
    }

    @Composable
    override fun MainContent() {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(0.dp, 16.dp)
        ) {
            // rememberSaveable keeps the user's choices across recreation, seeded from the
            // argument values read in onCreate.
            var indication by rememberSaveable { mutableStateOf(indicationValue) }
            var confirmation by rememberSaveable { mutableStateOf(confirmationValue) }
            Row(
                Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = stringResource(R.string.feature_indication_title),
                    modifier = Modifier.weight(1F)
                )
                // With exactly two modes left, the choice is an on/off switch that maps checked to
                // 1 and unchecked to 0. Otherwise each mode's value is picked from a dropdown.
                if (options.size == 2) {
                    EngineerModeSwitch(isChecked = indication == 1, onCheckedChange = {
                        indication = if (it) 1 else 0
                    })
                } else {
                    val context = LocalContext.current
                    ButtonWithDropDownChoices<DeviceStatus.SirenMode>(
                        values = options,
                        isSelected = { option -> indication == option.value},
                        getName = { option -> context.getString(option.description) }
                    ) { option ->
                        indication = option.value
                    }
                }
            }
            Text(
                text = stringResource(R.string.feature_info_settings_indication),
                color = ThemeColors.colorPearl,
                style = MaterialTheme.typography.bodySmall
            )
            Row(
                Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = stringResource(R.string.feature_arm_confirmation_title),
                    modifier = Modifier.weight(1F)
                )
                EngineerModeSwitch(isChecked = confirmation == 1, onCheckedChange = {
                    confirmation = if (it) 1 else 0
                })
            }
            Text(
                text = stringResource(R.string.feature_info_settings_siren_arm_confirmation),
                color = ThemeColors.colorPearl,
                style = MaterialTheme.typography.bodySmall
            )
            // Each flag compares the current edit with its starting value. Toggling a switch on
            // and then off again leaves the flag false and Save disabled.
            val indicationModified = indication != indicationValue
            val confirmationModified = confirmation != confirmationValue
            // Unchanged fields are sent as null. For example, if only confirmation moved from 0 to
            // 1, the payload carries the index, a null indicationType and a sirenArmConfirmation
            // of 1.
            ButtonViolet(
                text = stringResource(R.string.base_button_save),
                enabled = indicationModified || confirmationModified,
                disabled = false,
                onClick = {
                    saveSensor(
                        Sensor(
                            index = index,
                            indicationType = if (indicationModified) indication else null,
                            sirenArmConfirmation =  if (confirmationModified) confirmation else null
                        )
                    )
                }
            )

            // Cancel closes the dialog without sending anything.
            ButtonSemiTransparent(
                text = stringResource(R.string.base_button_cancel),
                onClick = {
                    dismissDialog()
                }
            )
        }
    }

    private fun saveSensor(payload: Sensor) {
        // Earlier subscriptions are disposed first, so a retry from the fail window does not leave
        // the previous attempt's callbacks alive.
        disposables.dispose()
        disposables = CompositeDisposable()
        changeToProcessingWindow()

        val builder = WebSocketCommandBuilder.instance
        val command = builder.updateEntity(payload)
        // Without a readable id, a reply cannot be matched to this command. In that case nothing
        // is sent and the fail window is shown straight away.
        val commandId = builder.parseCommandId(command)
        if (commandId != null) {
            // Success and failure handlers are attached for this id before the command is written
            // to the socket.
            sendCommand(
                payload,
                commandId,
                {
                    changeToSuccessWindow()

                },
                {
                    // Retry calls saveSensor again with the same payload, which restarts the whole
                    // sequence from disposing subscriptions onward.
                    changeToFailWindow({
                        saveSensor(payload)
                    })
                }
            )
            WebSocketManager.instance.sendCommand(command)
        } else {
            changeToFailWindow({
                saveSensor(payload)
            })
        }
    }

    companion object {
        private const val ARG_INDEX_KEY = "INDEX_KEY"
        private const val ARG_INDICATION_KEY = "INDICATION_KEY"
        private const val ARG_CONFIRMATION_KEY = "CONFIRMATION_KEY"

        /**
         * Nullable values are stored only when non-null. An absent key reads back as 0 in
         * onCreate.
         */
        fun newInstance(
            index: Int,
            indication: Int?,
            confirmation: Int?
        ): ArmConfirmationDialogFragment {
            return ArmConfirmationDialogFragment().apply {
                val args = Bundle()
                args.putInt(ARG_INDEX_KEY, index)
                indication?.let {
                    args.putInt(ARG_INDICATION_KEY, it)
                }
                confirmation?.let {
                    args.putInt(ARG_CONFIRMATION_KEY, it)
                }
                arguments = args
            }
        }
    }
}
