/*
 * Backs a screen for editing a DorvoTia. It loads primary and reserve template lists from the
 * account server and checks the address and port the user types. It then pushes the changed
 * DorvoTia as a web socket command. Compose state holds the loading flags and the sorted template
 * lists, while LiveData events tell the UI to save, close or show a retry message. After
 * connectToServer sends its command, two watchers share serverSubscriptions, and whichever fires
 * first disposes both.
 */
package serverconfiguration

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import app.extender.EntityLabs
import app.network3.RestApiServerConnectivityManager
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.net.SubscriptionRegistry as WebSocketSubscriptions
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit
import app.auth.AuthorizedUser
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import org.dorbezo.mss.BaseViewModel
import org.dorbezo.mss.model.DorvoTia
import org.dorbezo.mss.model.DorvoTiaTemplate
import org.dorbezo.mss.model.WebSocketResponse

class DorvoTiaViewModel(application: Application) : BaseViewModel(application) {
    val primaryLoading: MutableState<Boolean> = mutableStateOf<Boolean>(false)
    val reserveLoading: MutableState<Boolean> = mutableStateOf<Boolean>(false)
    /**
     * Stays null until the first successful load, so the UI can tell "not loaded" from an empty
     * list. storeTemplates fills it, and fills reserveTemplates for the reserve side.
     */
    val primaryTemplates: MutableState<List<org.dorbezo.mss.model.DorvoTiaTemplate>?> = mutableStateOf<List<org.dorbezo.mss.model.DorvoTiaTemplate>?>(null)
    val reserveTemplates: MutableState<List<org.dorbezo.mss.model.DorvoTiaTemplate>?> = mutableStateOf<List<org.dorbezo.mss.model.DorvoTiaTemplate>?>(null)
    /**
     * Read again on every access, so it always reflects EntityLabs.dorvoTia at that moment.
     */
    val currentDorvoTia: org.dorbezo.mss.model.DorvoTia?
        get() = EntityLabs.dorvoTia
    val closeEvent: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val saveEvent: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    /**
     * Carries the action the UI should run when the message is confirmed, plus optional message
     * text.
     */
    val messageEvent: MutableLiveData<Pair<() -> Unit, String?>> = MutableLiveData<Pair<() -> Unit, String?>>()
    private val requiredFieldNames: String = // "id, port, name, domain"
        setOf("id", "port", "name", "domain").joinToString()
    /**
     * Declared as var because connectToServer swaps in a new container; a disposed
     * CompositeDisposable disposes anything added to it at once.
     */
    private var serverSubscriptions: io.reactivex.rxjava3.disposables.CompositeDisposable = io.reactivex.rxjava3.disposables.CompositeDisposable()
    private val fetchSubscriptions = io.reactivex.rxjava3.disposables.CompositeDisposable()

        /**
         * Checks each digit 0 to 9 as a substring, so "com" gives true and "c0m" gives false.
         */
        private fun String.hasNoDigits(): Boolean {
            val digits = 0..9
            for (d in digits) {
                if( this.contains("$d") )
                    return false
            }
            return true
        }

        private fun String.isAddressString(): Boolean {
            val digits = 0..9
            var only = this
            for (d in digits) {
                only = only.replace("$d", "")
            }
            only = only.replace(".", "")
            return only.isEmpty() // should be digits+dots only.
        }

    private fun emitSaveEvent() { saveEvent.postValue( true) }

    private fun emitCloseEvent() { closeEvent.postValue(true) }

    /**
     * An empty string counts as valid. Text that is not a number, or overflows Int, makes toInt
     * throw and gives false, and "70000" fails the range check.
     */
    fun isValidPort(portString: String): Boolean {
        return try {
            if (portString.isNotEmpty()) {
                val p = portString.toInt()
                p in 0..65535
            } else
                true
        } catch (e: Exception) { false }
    }

    /**
     * Sorts ascending by name with compareValues, then the primary flag chooses which state
     * receives the list.
     */
    private fun storeTemplates(response: Array<DorvoTiaTemplate>, primary: Boolean) {
        var list = response
            .toMutableList()
        if (list.size > 1) {
            list.sortWith { left, right -> compareValues(left.name, right.name) }
        }

        if( primary )
            primaryTemplates.value = list
        else
            reserveTemplates.value = list
    }

    /**
     * connectToAccountServer takes the request, a response handler and an error handler, tied to
     * fetchSubscriptions so onCleared can cancel them. Both handlers clear the chosen side's
     * loading flag first.
     */
    private fun fetchTemplates(authToken: String, primary: Boolean) {
        RestApiServerConnectivityManager.connectToAccountServer(
            fetchSubscriptions,
            { restApi -> restApi.getBrivaTor(authToken, requiredFieldNames) },
            { response ->
                if( primary ) primaryLoading.value = false else reserveLoading.value = false
                if( response.isSuccessful ) {
                    val responseBody = response.body()
                    // A null body makes isAnyError null, which is not false, so it goes to
                    // showError with a null message. A non-successful HTTP response skips both
                    // branches.
                    if (responseBody?.isAnyError == false) {
                        storeTemplates(responseBody.result!!, primary)
                    } else {
                        val message = responseBody?.error?.getLocalizedDescription(context)
                        showError(message)
                    }
                }
            },
            {
                if (primary)
                    primaryLoading.value = false
                else
                    reserveLoading.value = false
            }
        )
    }

    /**
     * The fetch only starts inside the requireToken callback, using the token it hands over.
     */
    fun fetchTemplatesWithToken(primary: Boolean) {
        AuthorizedUser
            .requireToken { authToken -> fetchTemplates(authToken, primary) }
    }

    private fun postErrorEvent(onClickOk: () -> Unit, message: String? = null) {
        // This lets the Ui call any given function.
        messageEvent.postValue(Pair(onClickOk, message) )
    }

    /**
     * Waits until the cached alarm server matches the given one, or times out.
     */
    private fun watchDorvoTia(dorvoTia: org.dorbezo.mss.model.DorvoTia) {
        // timeout comes before filter, so any cache emission, even a non-matching one, restarts
        // the three-minute timer.
        val o: Observable<org.dorbezo.mss.model.DorvoTia> =
            EntityLabs.dorvoTiaCache.selectionSubject
                .observeOn(Schedulers.computation())
                .timeout(3L, TimeUnit.MINUTES)
                .filter { changed ->
                    var wereEqual = true
                    // Only fields set on the requested DorvoTia are compared. For example, with
                    // only account and main port set, a cached value passes once those two match,
                    // whatever its reserve holds.
                    if (dorvoTia.account != null)
                        wereEqual = wereEqual && (dorvoTia.account == changed.account)
                    if (dorvoTia.testPeriod != null)
                        wereEqual = wereEqual && (dorvoTia.testPeriod == changed.testPeriod)
                    if (dorvoTia.main?.address != null)
                        wereEqual = wereEqual && (dorvoTia.main?.address == changed.main?.address)
                    if (dorvoTia.main?.port != null)
                        wereEqual = wereEqual && (dorvoTia.main?.port == changed.main?.port)
                    if (dorvoTia.reserve?.address != null)
                        wereEqual = wereEqual && (dorvoTia.reserve?.address == changed.reserve?.address)
                    if (dorvoTia.reserve?.port != null)
                        wereEqual = wereEqual && (dorvoTia.reserve?.port == changed.reserve?.port)
                    wereEqual
                }
                .observeOn(AndroidSchedulers.mainThread())

        // Either outcome disposes the whole container, which also ends the web socket watcher. The
        // retry action emits a save event, then resends the same DorvoTia.
        val subscription = o.subscribeBy(
            onError = {
                // Stop watching, then offer a retry.
                serverSubscriptions.dispose()
                postErrorEvent({ emitSaveEvent(); connectToServer(dorvoTia) })
            },
            onNext = {
                // Stop watching, then close the dialog.
                serverSubscriptions.dispose()
                emitCloseEvent()
            }
        )
        serverSubscriptions.add(subscription)
    }

    private fun watchWebSocketReply(dorvoTia: org.dorbezo.mss.model.DorvoTia) {
        // Only failed replies pass the filter. Success is detected by watchDorvoTia, so here a
        // failure or the timeout leads to a retry prompt.
        val o: Observable<WebSocketResponse> = WebSocketSubscriptions.dorvoTiaUpdates
            .timeout(3L, TimeUnit.MINUTES)
            .observeOn(Schedulers.computation())
            .filter { response ->
                response.failed()
            }
            .observeOn(AndroidSchedulers.mainThread())

        // A failed reply sends its localized error text with the retry action, while a timeout
        // sends the action with no text.
        val subscription = o.subscribeBy(
            onError = {
                // Stop watching, then offer a retry.
                serverSubscriptions.dispose()
                postErrorEvent({ emitSaveEvent(); connectToServer(dorvoTia) })
            },
            onNext = { webSocketResponse ->
                // Stop watching, then offer a retry with the server's error text.
                serverSubscriptions.dispose()
                postErrorEvent({ emitSaveEvent(); connectToServer(dorvoTia) }, webSocketResponse.getLocalizedErrorDescription(context))
            }
        )
        serverSubscriptions.add(subscription)
    }

    // Tolerates errors.
    fun parsePortOrZero(portString: String?): Int? {
        // Null or empty gives 0, and text that does not parse as Int, such as "80a", gives null
        // instead of throwing.
        return if (portString.isNullOrEmpty()) 0 else (portString.toIntOrNull())
    }

    /**
     * Sends the changed alarm server and watches for the applied change or a failed reply.
     */
    fun connectToServer(dorvoTia: org.dorbezo.mss.model.DorvoTia) {
        // Disposing first cancels the watchers from any earlier attempt, so only one pair is live.
        serverSubscriptions.dispose()
        serverSubscriptions = io.reactivex.rxjava3.disposables.CompositeDisposable() // a disposed container is replaced by a fresh one.
        // Both watchers subscribe before the command is sent, so anything emitted after the send
        // finds them listening.
        watchDorvoTia(dorvoTia)
        watchWebSocketReply(dorvoTia)
        val message = WebSocketCommandBuilder.updateDorvoTia(dorvoTia)
        WebSocketManager.sendCommand(message)
    }

    /**
     * Needs at least one dot and a last label free of digits. "example.com" passes, while
     * "localhost" and "example.c0m" fail.
     */
    private fun isValidDomain(domain: String): Boolean {
        val tokens = domain.split(".")
        if (tokens.size < 2) return false
        val last = tokens.last() // the top-level domain must not contain digits.
        return last.hasNoDigits()
    }

    /**
     * Requires exactly four parts, each parsing in base 10 to 0..255. An empty part, as in
     * "1..2.3", fails, and "010" parses as 10 and passes.
     */
    private fun isValidIpv4(ipv4String: String): Boolean {
        val tokens = ipv4String.split(".")
        if (tokens.size != 4)
            return false
        for (token in tokens) {
            val num = token.toIntOrNull(10)
            if (num == null || num !in 0..255)
                return false
        }
        return true
    }

    fun isValidAddress(address: String): Boolean {
        // A blank address is accepted.
        if (address.isBlank()) return true
        // Strings of only digits and dots are judged as IPv4, so "1.2.3" fails rather than being
        // tried as a domain.
        return if (address.isAddressString()) {
            this.isValidIpv4(address)
        } else {
            this.isValidDomain(address)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // fetchSubscriptions is never replaced, so disposing it here cancels any fetch still
        // running.
        serverSubscriptions.dispose()
        fetchSubscriptions.dispose()
    }
}
