/*
 * Shows a dialog that lets the user switch the panel's keypad PIN length between 4 and 6 digits
 * and follows the save over the web socket. Three Compose states hold the starting length, the
 * current choice and whether any user already has a PIN; in that last case a warning replaces the
 * hint, the options are dimmed and ignore taps, and Save stays disabled. Saving shows a processing
 * window, swaps in a fresh disposable set, starts two listeners and only then sends the update
 * command. A panel-reported length change ends in success; a failed reply or a 20-second timeout
 * ends in a fail window whose retry callback repeats the same save.
 */
package panel.country

import android.content.Context
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.extender.EntityLabs
import app.net.SubscriptionRegistry as WebSocketSubscriptions
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import devices.dialogfragment.RadioButtonWithHint
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import org.dorbezo.mss.model.PanelSettings

class EditPinCodeLengthDialogFragment : BaseComposeDialogFragment() {

    /**
     * Stays null when the dialog was created without a length, because no arguments bundle exists
     * then.
     */
    private val initialPinLengthState: MutableState<Int?> = mutableStateOf(null)
    private val selectedPinLengthState: MutableState<Int?> = mutableStateOf(null)
    /**
     * Set once in onCreate, so users who get a PIN after the dialog opens are not reflected.
     */
    private val usersWithPinState: MutableState<Boolean> = mutableStateOf(false)

    @Composable
    private fun UsersWithPinWarning(modifier: Modifier = Modifier) {
        Row(
            modifier = modifier.padding(vertical = 16.dp).fillMaxWidth()
                .background(
                    MaterialTheme.colors.error.copy(alpha = 0.15f), RoundedCornerShape(10.dp)
                )
                .border(2.dp, MaterialTheme.colors.error, RoundedCornerShape(10.dp))
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_warning_orange),
                contentDescription = null,
                tint = MaterialTheme.colors.error
            )
            Text(
                text = stringResource(
                    R.string.feature_change_keypad_code_length_error_card
                ), style = MaterialTheme.typography.body1
            )
        }
    }

    /**
     * A successful reply does nothing here; success is decided only by the PIN change listener.
     */
    private fun subscribeToSaveReply(panelSettings: PanelSettings) {
        disposables.add(
            WebSocketSubscriptions.panelSettingsUpdates.timeout(
                20,
                TimeUnit.SECONDS
            ).observeOn(AndroidSchedulers.mainThread()).subscribe({ reply ->
                if (reply.failed()) {
                    // Disposing the whole set also stops the PIN change listener, so a late
                    // confirmation cannot replace the fail window.
                    disposables.dispose()
                    changeToFailWindow(
                        { saveSettings(panelSettings) },
                        context?.let { reply.getLocalizedErrorDescription(it) }
                    )
                }
            }, {
                disposables.dispose()
                // Runs through the activity's UI thread, and is skipped if the fragment is no
                // longer attached to one.
                activity?.runOnUiThread { changeToFailWindow({ saveSettings(panelSettings) }) }
            })
        )
    }

    /**
     * Because the timeout sits before the filter, every emission restarts the 20-second window,
     * even one the filter drops. For example, with a starting length of 4 and a choice of 6,
     * updates that still report 4 are ignored. The first update that reports any other value, null
     * included, counts as success.
     */
    private fun subscribeToPinCodeChanges(panelSettings: PanelSettings) {
        disposables.add(
            EntityLabs.panelSettingsLab.selectionSubject.subscribeOn(Schedulers.io())
                .timeout(20, TimeUnit.SECONDS).observeOn(Schedulers.io())
                // The change is confirmed once the panel reports a length other than the initial one
                .filter { u -> initialPinLengthState.value != u.userPinCodeLength }
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        disposables.dispose()
                        changeToSuccessWindow()
                    }, {
                        changeToFailWindow({ saveSettings(panelSettings) })
                    })
        )
    }

    private fun saveSettings(panelSettings: PanelSettings) {
        changeToProcessingWindow()
        disposables.dispose()
        // A disposed CompositeDisposable also disposes anything added to it later, so each save
        // needs a new set.
        disposables = CompositeDisposable()
        subscribeToSaveReply(panelSettings)
        // Both listeners are attached before the command is sent, so a fast reply cannot arrive
        // before anyone is listening.
        subscribeToPinCodeChanges(panelSettings)
        val command = WebSocketCommandBuilder.updateEntity(panelSettings)
        WebSocketManager.sendCommand(command)
    }

    override fun getDialogTitle(context: Context): String {
        return context.getString(R.string.feature_change_keypad_code_length_header)
    }

    @Composable
    override fun MainContent() {
        // The warning takes the hint's place, so the layout height stays about the same in both
        // cases.
        if (usersWithPinState.value) {
            UsersWithPinWarning()
        } else {
            Text(
                text = stringResource(R.string.feature_change_keypad_code_length_comment),
                style = MaterialTheme.typography.body1,
                modifier = Modifier.padding(vertical = 16.dp)
            )
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.alpha(if (usersWithPinState.value) 0.5f else 1f)
        ) {
            // The buttons still render normally when users have PINs; only the column's alpha and
            // this guard make them inert.
            RadioButtonWithHint(
                selected = selectedPinLengthState.value == 4,
                name = stringResource(R.string.feature_change_keypad_code_length_4_digits),
                onClick = {
                    if (!usersWithPinState.value) selectedPinLengthState.value = 4
                }
            )
            RadioButtonWithHint(
                selected = selectedPinLengthState.value == 6,
                name = stringResource(R.string.feature_change_keypad_code_length_6_digits),
                onClick = {
                    if (!usersWithPinState.value) selectedPinLengthState.value = 6
                }
            )
            // Save is enabled only when the choice differs from the starting length. For example,
            // starting at 6 and picking 6 keeps it disabled. The settings sent are built only from
            // the selected length.
            ButtonViolet(
                text = stringResource(R.string.base_button_save),
                enabled = (selectedPinLengthState.value != initialPinLengthState.value
                        && !usersWithPinState.value),
                disabled = false,
                onClick = {
                    saveSettings(
                        PanelSettings(userPinCodeLength = selectedPinLengthState.value)
                    )
                }
            )
        }
        ButtonSemiTransparent(
            text = stringResource(R.string.base_button_cancel),
            modifier = Modifier.padding(top = 16.dp),
            onClick = { dismissDialog() }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bundle only exists when a length was passed, so the zero that getInt returns for a
        // missing key does not arise here. Both states start equal, so Save starts disabled.
        initialPinLengthState.value = arguments?.getInt("PIN_CODE_LENGTH_KEY")
        selectedPinLengthState.value = arguments?.getInt("PIN_CODE_LENGTH_KEY")
        usersWithPinState.value = EntityLabs.users.any { it.pinCodeAssigned }
    }

    companion object {
        fun newInstance(
            pinCodeLength: Int?
        ): EditPinCodeLengthDialogFragment {
            val fragment = EditPinCodeLengthDialogFragment()
            // With no length, no bundle is attached, so neither option starts selected until the
            // user taps one.
            if (pinCodeLength != null) {
                val arguments = Bundle()
                arguments.putInt("PIN_CODE_LENGTH_KEY", pinCodeLength)
                fragment.arguments = arguments
            }
            return fragment
        }
    }
}
