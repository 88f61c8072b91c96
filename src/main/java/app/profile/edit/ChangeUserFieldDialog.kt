/*
 * Shows an editable dialog prefilled with the user's pib and, on save, sends the id and the new
 * value to the account server. A save passes from the change button through an internet check and
 * a token request to the server call. A successful reply passes the new value to the caller's
 * callback and switches to the success window; a failure switches to the fail window, whose retry
 * repeats the token request and the save. The userWeb and actionOnSuccess fields are lateinit, so
 * the dialog must be built with newInstance.
 */
package app.profile.edit

import android.view.View
import android.text.InputFilter
import android.text.InputType
import android.os.Bundle
import app.auth.AuthorizedUser
import app.auth.viewBinding
import app.binding.EditTextBinding2 as DialogChangeUserFieldBinding
import app.network3.RestApiServerConnectivityManager
import commondialogs.BaseDialogFragment
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.R.layout
import org.dorbezo.mss.R.string
import org.dorbezo.mss.checkInternetFragment
import org.dorbezo.mss.checkInternetFragmentOnly as checkInternetFragmentOnUiThread
import org.dorbezo.mss.checkInternetFragmentOnly
import org.dorbezo.mss.model.UserWeb
import org.dorbezo.mss.model.response.RestResponse

/** Dialog for changing the user's name. */
class ChangeUserFieldDialog :
    BaseDialogFragment(layout.dialog_change_user_field) {
    /**
     * Set only by newInstance; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var userWeb: UserWeb
    private lateinit var actionOnSuccess: (String) -> Unit
    /**
     * A var because saveUserField disposes it and replaces it with a fresh one before each
     * request.
     */
    private var disposables = CompositeDisposable()
    private val binding by viewBinding(DialogChangeUserFieldBinding::bind)

    override fun onDestroyView() {
        // Disposing here stops pending server callbacks from reaching views that no longer exist.
        disposables.dispose()
        super.onDestroyView()
    }

    @Suppress("LongMethod")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnClose.setOnClickListener {
            onCloseClick(it)
        }

        binding.btnCancel.setOnClickListener {
            onBackClick(it)
        }

        binding.btnChange.setOnClickListener {
            onSaveClick(it)
        }

        binding.tvHeader.text =
            resources.getString(string.feature_panel_user_change_name_title)

        binding.tvDescription.visibility = View.GONE

        binding.tvTitle.text = resources.getString(string.base_name)

        binding.etText.inputType = InputType.TYPE_CLASS_TEXT

        // Input longer than 250 characters is cut at the limit, including pasted text.
        binding.etText.filters =
            arrayOf(InputFilter.LengthFilter(250))

        // A null pib shows as an empty field.
        binding.tilText.editText?.setText(userWeb.pib ?: "")

        binding.tilText.editText?.requestFocus()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onBackClick(view: View) {
        dismiss()
    }

    private fun onSaveClick(view: View) {
        val newField =
            binding.etText.text
                .toString()
        // Text equal to the current pib sends nothing and leaves the dialog open; a null pib with
        // an empty field still sends, because "" differs from null.
        if (newField != userWeb.pib) {
            // Only the id and the new name are sent to the server
            val updatedUserWeb =
                UserWeb(id = userWeb.id, pib = newField)
            submitField(updatedUserWeb)
        }
    }

    private fun showError(
        onRetry: () -> Unit,
        errorMessage: String? = null,
    ) {
        // The switch is posted to the activity's UI thread; with no attached activity it is
        // skipped.
        activity?.runOnUiThread {
            changeToFailWindow(onRetry, errorMessage)
        }
    }

    private fun hideProgress() {
        activity?.runOnUiThread {
            // Shows the process window while the request runs.
            changeToProcessWindow()
        }
    }

    private fun dismissSafely() {
        activity?.runOnUiThread {
            // Shows the success window; the dialog is not dismissed here.
            changeToSuccessWindow()
        }
    }

    private fun requestToken(userWeb: UserWeb) {
        // The save runs only once a token is handed to this callback.
        AuthorizedUser.requireToken { token ->
            saveUserField(userWeb, token)
        }
    }

    private fun saveUserField(
        userWeb: UserWeb,
        userToken: String,
    ) {
        hideProgress()
        // The old composite is disposed before a new one takes its place, so at most one save
        // request is tracked.
        disposables.dispose()
        disposables = CompositeDisposable()
        RestApiServerConnectivityManager.connectToAccountServer(
            disposables,
            request = { accountServerApi -> accountServerApi.createUser(userToken, userWeb) },
            onSuccess = { response ->
                response.body()?.let { result ->
                    handleChangeResult(result, userWeb)
                }
                response
                    .body()
                    ?.error
                    ?.let {
                        // An error object in the body shows its localized description in the fail
                        // window.
                        showError(
                            { requestToken(userWeb) },
                            it.getLocalizedDescription(requireContext()),
                        )
                    }
            },
            onFail = {
                checkInternetFragment(
                    actionOnNoInternet = { showError({ requestToken(userWeb) }, null) },
                    actionOnHasInternet = {
                        checkInternetFragmentOnUiThread {
                            // Once connectivity is confirmed after a failure, the error is shown;
                            // retry requests a new token and saves again.
                            showError({ requestToken(userWeb) }, null)
                        }
                    },
                )
            },
        )
    }

    private fun submitField(web: UserWeb) =
        checkInternetFragmentOnly {
            // The token request, and with it the save, starts only inside the internet check.
            requestToken(web)
        }

    private fun handleChangeResult(
        response: RestResponse<Boolean>,
        userWeb: UserWeb,
    ) {
        // Only a literal true counts as success; false or null goes to the error branch.
        if (response.result == true) {
            // The callback receives the pib that was sent, or "" when it is null.
            actionOnSuccess(userWeb.pib ?: "")
            dismissSafely()
        } else {
            showError(
                { requestToken(userWeb) },
                response.error?.getMessageWithoutCode(),
            )
        }
    }

    companion object {
        fun newInstance(
            userWeb: UserWeb,
            actionOnSuccess: (String) -> Unit,
        ) = ChangeUserFieldDialog().apply {
            // Both fields are set right after construction, before the fragment is shown.
            this.userWeb = userWeb
            this.actionOnSuccess = actionOnSuccess
        }
    }
}
