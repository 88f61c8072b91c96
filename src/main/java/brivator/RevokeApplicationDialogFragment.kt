/*
 * Sends a revoke request for one application as soon as the dialog's view is created, then shows
 * the outcome. create() supplies the application and a success callback, and onViewCreated
 * switches to the processing window before the request starts with a freshly obtained token. A
 * transport error, a failing HTTP status or a body that reports an error shows the fail window
 * with processRevoke as its retry action, so a retry obtains a token and sends the request again.
 * Only a body without an error runs the callback and then shows the success window.
 */
package brivator

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import app.auth.AuthorizedUser
import app.network3.RestApiServerConnectivityManager
import commondialogs.BaseComposeDialogFragment
import org.dorbezo.mss.model.ApplicationModel
import org.dorbezo.mss.model.response.RestResponse
import retrofit2.Response

class RevokeApplicationDialogFragment : BaseComposeDialogFragment() {

    @Composable
    override fun MainContent() {

    }

    private lateinit var actionOnSuccess: () -> Unit
    override fun getDialogTitle(context: Context): String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system was not built through create() and has no application
        // or callback, so it closes itself without sending anything.
        if (!::applicationModel.isInitialized) {
            dismiss()
            return
        }
        changeToProcessingWindow()

        changeToEditWindow(false)
        processRevoke()
    }

    private fun processRevoke() {
        AuthorizedUser.requireToken { token -> sendRevokeRequest(token) }
    }

    private fun sendRevokeRequest(token: String) {

        // An application whose id is null is sent as -1.
        RestApiServerConnectivityManager.connectToAccountServer(
                disposables,
                { it.revokeApplication(token, applicationModel.id ?: -1) },
                { response -> handleRevokeResponse(response) },
                { changeToFailWindow(this::processRevoke) }
        )

    }

    private fun handleRevokeResponse(response: Response<RestResponse<Boolean>>) {
        if (!response.isSuccessful) {
            changeToFailWindow(this::processRevoke)
        } else {
            // A successful status alone is not enough: the body must be present and must report no
            // error.
            val success = response.body() != null && !response.body()!!.isAnyError()
            if (success) {
                // The callback runs before the success window is shown.
                actionOnSuccess()
                changeToSuccessWindow()
            } else {
                // The server's localized error text is shown when the body has one; otherwise null
                // is passed.
                changeToFailWindow(this::processRevoke, response.body()?.error?.getLocalizedDescription(requireContext()))
            }
        }
    }

    private lateinit var applicationModel: ApplicationModel


    companion object {
        /**
         * Both lateinit fields are assigned only here; a dialog built otherwise closes itself.
         */
        fun create(
                applicationModel: ApplicationModel,
                actionOnSuccess: () -> Unit) = RevokeApplicationDialogFragment().apply {
            this.applicationModel = applicationModel
            this.actionOnSuccess = actionOnSuccess
        }
    }
}
