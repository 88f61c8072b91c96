/*
 * Shows a dialog where the user picks a power-loss report timeout from a fixed list in a number
 * picker, then sends the changed value to the panel over the web socket. newInstance injects the
 * settings and list data. onViewCreated seeds timeoutState, the picker listener keeps it in step,
 * and the Save button compares it with the stored value. After DeviceStateGuard lets Save through,
 * save switches to the processing window and calls updatePanelSettings. That method watches two
 * streams with 20-second timeouts before it sends the command: a matching settings emission leads
 * to the success window, and a failed remote update or a timeout leads to the fail window with an
 * action that resends.
 */
package devices.dialogfragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.NumberPicker
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.auth.DeviceStateGuard
import app.extender.EntityLabs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import commondialogs.BaseComposeDialogFragmentV2
import commondialogs.ButtonNoBorders
import commondialogs.ButtonVioletNew
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R
import org.dorbezo.mss.model.PanelSettings

class EditDorvoTiaPowerReportTimeDialogFragment : BaseComposeDialogFragmentV2() {

    companion object {

        /**
         * Both lateinit fields are set here and must be set before the view is created, since
         * onViewCreated and rendering read them; a dialog recreated without them closes itself.
         */
        fun newInstance(panelSettings: PanelSettings,
                        dialogData: DeviceNumberPickerDialogData): EditDorvoTiaPowerReportTimeDialogFragment {
            val dialog = EditDorvoTiaPowerReportTimeDialogFragment()
            dialog.panelSettings = panelSettings
            dialog.dialogData = dialogData
            return dialog
        }
    }

    /**
     * valuesList and valuesListText run in parallel: picker index i shows valuesListText[i] and
     * stands for valuesList[i]. valuesList must not be empty, because onViewCreated calls first()
     * on it.
     */
    data class DeviceNumberPickerDialogData(
        val titleRes: Int,
        val cancelButtonRes: Int,
        val actionButtonRes: Int,
        val valuesList: List<Int>,
        val valuesListText: List<String>
    )

    /**
     * The baseline that save and the Save button compare against; it is not changed after a send.
     */
    lateinit var panelSettings: PanelSettings
    private lateinit var dialogData: DeviceNumberPickerDialogData

    /**
     * Holds -1 until onViewCreated seeds it; because MainContent reads it, each change recomposes
     * the Save button's enabled state.
     */
    private val timeoutState = mutableIntStateOf(-1)

    // Falls back to the first entry when the timeout is not in the list
    private fun getTimeoutIndexRemotely(timeout: Int?): Int {
        // Example: with valuesList [5, 15, 30], a timeout of 15 gives 1, while 20 or null gives -1
        // and so falls back to 0.
        val index = dialogData.valuesList.indexOf(timeout)
        if (index != -1) {
            return index
        }

        return 0
    }

    private fun save() {
        // Only the timeout is passed, so every other field takes the constructor's defaults.
        val newSettings = PanelSettings(
            powerLostTimeoutMinutes = timeoutState.intValue,
        )
        // If the value is unchanged nothing is sent; the disabled Save button normally keeps this
        // from happening.
        if (newSettings.powerLostTimeoutMinutes != panelSettings.powerLostTimeoutMinutes) {
            dismissOnUiThread()
            updatePanelSettings(newSettings)
        }
    }

    /**
     * Passes the retry action and an optional message to changeToFailWindow on the UI thread; if
     * the fragment has no activity, nothing happens.
     */
    private fun postActionOnUiThread(action: () -> Unit, onCompleteText: String? = null) {
        activity?.runOnUiThread {
            changeToFailWindow(action, onCompleteText)
        }
    }

    /**
     * Switches to the processing window on the UI thread; it is called before each send and again
     * from each retry action.
     */
    private fun dismissOnUiThread() {
        activity?.runOnUiThread {
            this.changeToProcessingWindow()
        }
    }

    /**
     * Switches to the success window on the UI thread; only a matching settings emission reaches
     * it.
     */
    private fun showErrorOnUiThread() {
        activity?.runOnUiThread {
            this.changeToSuccessWindow()
        }
    }

    private fun updatePanelSettings(panelSettings: PanelSettings) {
        // Disposing cancels the timers of an earlier attempt, so a retry never runs two watchers.
        // A disposed CompositeDisposable also disposes anything added to it later, which is why a
        // fresh one is made.
        disposables.dispose()
        disposables = CompositeDisposable()

        // timeout measures the gap between emissions, so this stream errors if no settings
        // emission arrives within 20 seconds.
        val disposable =
            EntityLabs.panelSettingsLab.selectionSubject
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(IoSchedulers.io())
                .filter {
                    // An emission counts as the reply when either its name or its timeout equals
                    // the one sent.
                    panelSettings.name == it.name
                            || panelSettings.powerLostTimeoutMinutes == it.powerLostTimeoutMinutes
                }
                .observeOn(AndroidSchedulers.mainThread())

        // The first match disposes both watchers and shows success. A timeout shows the fail
        // window, whose action resends the same settings.
        disposables.add(
            disposable.subscribeBy(
                onNext = {
                    disposables.dispose()
                    showErrorOnUiThread()
                },
                onError = {
                    disposables.dispose()
                    postActionOnUiThread({
                        this.dismissOnUiThread()
                        this.updatePanelSettings(panelSettings)
                    })
                }
            )
        )

        // Only failed updates get past the filter; the first one shows the fail window with its
        // localized error text.
        val disposableRemote =
            SubscriptionRegistry.panelSettingsUpdates
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(IoSchedulers.io())
                .filter {
                    it.failed()
                }
                .observeOn(AndroidSchedulers.mainThread())

        disposables.add(
            disposableRemote.subscribeBy(
                onNext = {
                    disposables.dispose()
                    postActionOnUiThread({
                        this.dismissOnUiThread()
                        this.updatePanelSettings(panelSettings)
                    }, onCompleteText = it.getLocalizedErrorDescription(requireContext()))
                },
                onError = {
                    disposables.dispose()
                    postActionOnUiThread({
                        this.dismissOnUiThread()
                        this.updatePanelSettings(panelSettings)
                    })
                }
            )
        )

        // Both streams are subscribed before the send, so a reply that arrives right away is still
        // seen.
        val command = WebSocketCommandBuilder.updateEntity(panelSettings)
        WebSocketManager.send(command)
    }

    override fun getDialogTitle(context: Context): String {
        return context.getString(dialogData.titleRes)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through newInstance and has no data, so
        // it closes itself (before it is shown, so the content is never drawn).
        if (!::dialogData.isInitialized) {
            dismiss()
            return
        }

        // ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // A null stored value never equals the first entry, so in that case Save starts enabled.
        timeoutState.intValue = panelSettings.powerLostTimeoutMinutes ?: dialogData.valuesList.first()
    }

    @Composable
    override fun MainContent() {
        Column(modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {
            // The factory runs once, so after that the picker keeps its own position and only
            // reports changes through its listener.
            AndroidView(
                factory = { context ->
                    NumberPicker(context).apply {
                        this.displayedValues = dialogData.valuesListText.toTypedArray()
                        this.minValue = 0
                        // The range spans the picker indexes; for three entries it is 0..2.
                        this.maxValue = dialogData.valuesList.size - 1
                        // For an unlisted timeout only the picker position falls back to index 0;
                        // timeoutState changes only when the user scrolls.
                        this.value = getTimeoutIndexRemotely(panelSettings.powerLostTimeoutMinutes)
                        // newId is a picker index, and valuesList maps it back to the timeout
                        // value.
                        this.setOnValueChangedListener { _, _, newId ->
                            timeoutState.intValue = dialogData.valuesList[newId]
                        }
                    }
                }
            )

            Spacer(modifier = Modifier.height(16.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ButtonVioletNew(
                    text = stringResource(R.string.base_button_save),
                    modifier = Modifier.weight(1f),
                    enabled = panelSettings.powerLostTimeoutMinutes != timeoutState.intValue,
                ) {
                    // save runs only if guardArmedAndOnline invokes this lambda.
                    DeviceStateGuard.guardArmedAndOnline(requireActivity()) {
                        save()
                    }
                }

                ButtonNoBorders(
                    text = stringResource(R.string.base_button_cancel),
                    modifier = Modifier.weight(1f),
                ) {
                    // Closes the dialog without sending anything.
                    dismissDialog()
                }
            }
        }
    }
}
