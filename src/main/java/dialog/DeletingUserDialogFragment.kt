/*
 * Shows a confirmation dialog for deleting one user and then tracks the deletion to its end.
 * MainContent lists what the user will lose (mobile app access, PIN code, panic button, QuariZo
 * fob). On confirm, sendDeleteRequest subscribes to two streams and then sends a remove command
 * over the WebSocket. A matching index in the users lab's removed keys counts as success: both
 * subscriptions are disposed, and the session container is replaced with UserRemovedFragment. A
 * failed response, an error or a 20-second timeout on either stream shows the fail window, whose
 * retry repeats the same request.
 */
package dialog

import android.util.Log
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.DeviceType
import app.auth.FragmentNavigator
import events.Notification
import app.extender.EntityLabs
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.ui.UserRemovedFragment
import commondialogs.BaseComposeDialogFragment
import commondialogs.ButtonSemiTransparent
import commondialogs.ButtonViolet
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.dorbezo.mss.R
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.User
import org.dorbezo.mss.model.WebSocketResponse
import java.util.concurrent.TimeUnit

class DeletingUserDialogFragment : BaseComposeDialogFragment() {

    /**
     * Set only through newInstance; MainContent checks whether it is initialized before reading
     * it.
     */
    private lateinit var user: User
    /**
     * Subscription to the users lab's removed keys, filtered to this user; its first match means
     * the deletion succeeded.
     */
    private var deleteSubscription: Disposable? = null
    /**
     * Subscription to device-remove responses; only failed responses and errors act on it.
     */
    private var removeSubscription: Disposable? = null

    companion object {
        fun newInstance(user: User): DeletingUserDialogFragment {
            val fragment = DeletingUserDialogFragment()
            // Holds the value returned by copy() rather than the caller's reference.
            fragment.user = user.copy()
            return fragment
        }
    }

    /**
     * Called with no message when the removed-keys stream times out or fails, so the fail window
     * gets null.
     */
    private fun showErrorMessage(message: String? = null) {
        // If the fragment is no longer attached to an activity, nothing is shown.
        activity?.runOnUiThread {
            // Retrying switches back to the processing state and resends the request
            changeToFailWindow({
                showProcessing()
                sendDeleteRequest(user)
            }, message)
        }
    }

    private fun showProcessing() {
        changeToProcessingWindow()
    }

    private fun runOpenSession() {
        activity?.runOnUiThread {
            val fragment = UserRemovedFragment.create(user.name)
            val fragmentManager = requireActivity().supportFragmentManager
            // Clears the session container R.id.flSession and puts the removal result screen in it
            // before this dialog closes.
            FragmentNavigator.clearAndReplaceFragment(fragment, fragmentManager, R.id.flSession)
            dismiss()
        }
    }

    /**
     * Either field is still null before the first request; the safe call skips it.
     */
    private fun disposeSubscriptions() {
        removeSubscription?.dispose()
        deleteSubscription?.dispose()
    }

    /**
     * Stops both streams so that neither a late reply nor a timeout calls back into a destroyed
     * fragment.
     */
    override fun onDestroy() {
        disposeSubscriptions()
        super.onDestroy()
    }

    /**
     * Both listeners are subscribed before sendCommand runs, so an early reply still reaches them.
     */
    private fun sendDeleteRequest(user: User) {
        // If no removal for this user arrives within 20 seconds, the timeout errors the stream and
        // the fail window opens without a message.
        val userFilter = EntityLabs.usersLab.removedKeys()
            .timeout(20, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter(UserIndexFilter(user))

        deleteSubscription = userFilter.subscribeBy(
            onError = {
                disposeSubscriptions()
                showErrorMessage()
            },
            onNext = {
                disposeSubscriptions()
                runOpenSession()
            }
        )

        // This stream also times out after 20 seconds, so success has to come through the
        // removed-keys stream before then.
        removeSubscription = SubscriptionRegistry.deviceRemoveResponses
            .timeout(20, TimeUnit.SECONDS)
            .doOnNext(WebSocketResponse.consumerCheckError())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    Log.e("User", "error when delete user", it)
                    disposeSubscriptions()
                    showErrorMessage(it.message)
                },
                onNext = {
                    if (it.failed()) {
                        // A failed response ends both listeners, so a later removal notification
                        // is not treated as success.
                        disposeSubscriptions()
                        // Throws if the fragment is detached at the time the failed response
                        // arrives.
                        val context = requireContext()
                        showErrorMessage(it.getLocalizedErrorDescription(context))
                    }
                }
            )

        val request = WebSocketCommandBuilder.removeEntity(user)
        WebSocketManager.sendCommand(request)
    }

    private fun hasQuariZoAccess(): Boolean {
        // Returns false when no fob is stored at the user's index or the stored fob has another
        // device code.
        val fob = EntityLabs.keyFobsLab.get(user.index) as QuariZo?
        return fob?.deviceCode == DeviceType.QuariZoStandard ||
                (EntityLabs.keyFobsLab.get(user.index) as QuariZo?)?.deviceCode == DeviceType.QuariZo4B
    }

    private fun hasPanicButton(): Boolean {
        val fob = EntityLabs.keyFobsLab.get(user.index) as QuariZo?
        return fob?.deviceCode == DeviceType.QuariZoPanic
    }

    override fun getDialogTitle(context: Context): String {
        return context.getString(R.string.feature_device_delete_user_header)
    }

    @Composable
    override fun MainContent() {
        // Checked first because a recreated dialog never went through newInstance.
        if (!::user.isInitialized) {
            // A fragment rebuilt by the framework has no user, so it closes.
            LaunchedEffect(Unit) { dismiss() }
            return
        }
        // Each applicable loss adds one bullet line. For example, with only a PIN code the result
        // is "title:\n\n•pin text\n\n" followed by the removal question.
        var resultText = ""
        if (user.isMobileAppAllowed) {
            val l = getString(R.string.feature_user_delete_comment_mobile_app)
            resultText += ("\u2022$l\n")
        }

        if (user.pinCodeAssigned) {
            val l = getString(R.string.feature_user_delete_comment_pincode)
            resultText += ("\u2022$l\n")
        }

        if (hasPanicButton()) {
            val l = getString(R.string.feature_user_delete_comment_panic_button)
            resultText += ("\u2022$l\n")
        }

        if (hasQuariZoAccess()) {
            val l = getString(R.string.feature_user_delete_comment_quarizo)
            resultText += ("\u2022$l\n")
        }

        // The heading is added only when at least one bullet was written; otherwise only the
        // question is shown.
        if (resultText.isNotEmpty()) {
            val tl = getString(R.string.feature_user_delete_comment_title)
            resultText = "$tl:\n\n$resultText\n"
        }

        val text = resultText + getString(R.string.feature_dialog_to_remove_user)

        Column {
            Spacer(modifier = Modifier.height(32.dp))

            Text(text = text, style = MaterialTheme.typography.body1)

            Spacer(modifier = Modifier.height(16.dp))

            Image(
                painter = painterResource(id = R.drawable.ic_tab_user_active),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                alignment = Alignment.Center,
                contentScale = ContentScale.Fit
            )
        }

        Spacer(modifier = Modifier.height(32.dp))
        // Switches to the processing window and then sends the request; the retry in
        // showErrorMessage follows the same order.
        ButtonViolet(
            text = stringResource(id = R.string.feature_arm_confirmation_state_yes),
            enabled = true,
            disabled = false,
            onClick = {
                showProcessing()
                sendDeleteRequest(user)
            }
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Closes the dialog without sending anything.
        ButtonSemiTransparent(
            text = stringResource(id = R.string.feature_arm_confirmation_state_no),
            enabled = true,
            disabled = false,
            onClick = {
                dismissDialog()
            }
        )
        Spacer(modifier = Modifier.height(16.dp))
    }

    // Lets through only notifications that refer to the given user's index
    private class UserIndexFilter(private val user: User) : Predicate<Notification<Int>> {

        override fun test(notification: Notification<Int>): Boolean {
            // For example, for a user with index 5, a notification carrying 3 is dropped and one
            // carrying 5 passes.
            return notification.value == user.index
        }
    }
}
