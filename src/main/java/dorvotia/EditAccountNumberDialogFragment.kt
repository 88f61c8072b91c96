/*
 * Edits an account number as up to eight hex digits and, on save, sends it to the server as a new
 * DorvoTia. The field is filled from Labs.dorvoTia each time the view is created. Saving resets
 * the shared disposables and starts two competing listeners: one waits for the cache to show the
 * new account, the other for a reply on the update stream. It then sends the update command.
 * Whichever listener fires first disposes both and shows a success or fail window, and the fail
 * window's retry runs the whole save again.
 */
package dorvotia

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.login.ui.BaseTextField
import app.extender.EntityLabs as Labs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.ui2.filterFailed
import app.ui2.observeOnMain
import app.ui2.withTimeout
import commondialogs.BaseComposeDialogFragmentV2
import commondialogs.ButtonNoBorders
import commondialogs.ButtonVioletNew
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import org.dorbezo.mss.R
import org.dorbezo.mss.model.DorvoTia
import org.dorbezo.mss.model.SettingsProvider
import org.dorbezo.mss.model.WebSocketResponse

class EditAccountNumberDialogFragment: BaseComposeDialogFragmentV2() {
    /**
     * Holds the edited text outside composition so the save handler and the enabled check read the
     * same value; null counts as empty.
     */
    private val accountState = mutableStateOf<String?>(null)
    /**
     * Save stays disabled until the text differs from this loaded value, compared
     * case-insensitively.
     */
    private var originalAccount :String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val dorvoTia = Labs.dorvoTia
        // With no current DorvoTia the field starts empty, and the blank check keeps save
        // disabled.
        originalAccount = dorvoTia?.accountToString ?: ""
        accountState.value = originalAccount
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getDialogTitle(context: Context): String {
        return context.getString(R.string.feature_panel_alarm_server_account)
    }

    @Suppress("UNNECESSARY_SAFE_CALL")
    @Composable
    override fun MainContent() {
        Column(modifier = Modifier.fillMaxHeight().wrapContentWidth()) {
            // Starts false, so the error mark appears only after an edit leaves fewer than four
            // characters.
            var isInvalidState by rememberSaveable { mutableStateOf(false) }

            BaseTextField(
                Modifier.padding(vertical = 16.dp),
                value = accountState.value ?: "",
                labelText = stringResource(R.string.feature_panel_alarm_server_account),
                onValueChange = { newAccount ->
                    // Accept only hex digits, up to MAX_ACCOUNT_LENGTH of them
                    if (newAccount.all { char ->
                            "abcdef1234567890".contains(char.lowercaseChar())
                        } && newAccount.count() <= MAX_ACCOUNT_LENGTH) {
                        // A rejected edit keeps the previous text; for example, typing "1G" after
                        // "1" leaves "1" because 'g' is not a hex digit.
                        accountState.value = newAccount
                    }
                    isInvalidState = (accountState.value?.count() ?: 0) < 4
                },
                isError = isInvalidState,
            )

            // Save needs at least four digits, a change beyond letter case, and non-blank text;
            // changing "00ab" to "00AB" leaves it disabled.
            val isEnabled = !isInvalidState
                    && (accountState.value ?: "").lowercase(Locale.ENGLISH) != originalAccount.lowercase(Locale.ENGLISH)
                    && accountState.value?.isBlank() != true
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ButtonVioletNew(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.base_button_save),
                    enabled = isEnabled) {
                    // Eight hex digits fit easily in a Long; for example, "FFFFFFFF" gives
                    // 4294967295. An unparsable value falls back to 0.
                    val commentNew = accountState.value?.parseHexLong(16) ?: 0L
                    val rDorvoTiaNew = DorvoTia(account = commentNew)
                    saveDorvoTia(rDorvoTiaNew)
                }

                ButtonNoBorders(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.base_button_cancel)
                ) {
                    dismissDialog()
                }
            }
        }
    }


    companion object {
        const val MAX_ACCOUNT_LENGTH = 8
    }

    /**
     * Completes the save once the cached selection, paired with the requested DorvoTia, passes the
     * "account" setting predicate.
     */
    private fun bindDorvoTia(server: DorvoTia) {
        fun processNewDorvoTia(): Observable<Pair<DorvoTia, DorvoTia>> {
            return Labs.dorvoTiaCache.selectionSubject.observeOn(Schedulers.computation()).withTimeout()
                .map { Pair(it, server) }
                .filter(SettingsProvider.getSettingPredicate("account", false))
        }

        // Disposing the shared composite also cancels the reply listener from sendDorvoTiaUpdate,
        // so only the first outcome changes the window.
        disposables.add(processNewDorvoTia().observeOnMain().subscribeBy(
            onError = {
                disposables.dispose()
                changeToFailWindow({
                    changeToProcessingWindow()
                    // Retry repeats the full save, which renews the disposables and resends the
                    // command.
                    saveDorvoTia(server)
                }, null)
            },
            onNext = {
                disposables.dispose()
                changeToSuccessWindow()
            }
        ))
    }

    /**
     * Watches the update stream for this DorvoTia; any reply reaching onNext is shown as a failure
     * with its localized description.
     */
    private fun sendDorvoTiaUpdate(server: DorvoTia) {
        fun processAlarmUpdate(): Observable<WebSocketResponse> = SubscriptionRegistry.getEntityUpdates(server).withTimeout().filterFailed().observeOnMain()

        disposables.add(processAlarmUpdate().subscribeBy(
            onError = {
                disposables.dispose()
                activity?.runOnUiThread {
                    // The fail window is shown on the activity's UI thread; if the fragment has no
                    // activity, nothing is shown.
                    changeToFailWindow({
                        changeToProcessingWindow()
                        saveDorvoTia(server)
                    }, null)
                }
            },
            onNext = { reply ->
                disposables.dispose()
                val retryAction = {
                    changeToProcessingWindow()
                    saveDorvoTia(server)
                }
                val error = reply.getLocalizedErrorDescription(requireContext())
                changeToFailWindow(retryAction, error)
            }
        ))
    }

    private fun saveDorvoTia(server: DorvoTia) {

        // A disposed CompositeDisposable disposes anything added to it later, so a fresh one is
        // needed before the listeners are added.
        disposables.dispose()
        disposables = CompositeDisposable()
        // Both listeners are subscribed before the command is sent, so a quick reply or cache
        // update is still seen.
        bindDorvoTia(server)
        sendDorvoTiaUpdate(server)
        changeToProcessingWindow()
        val command = WebSocketCommandBuilder.updateEntity(server)
        WebSocketManager.sendCommand(command)
    }



}
