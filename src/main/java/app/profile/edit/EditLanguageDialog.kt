/*
 * Shows the languages from ProfileActivity.languageList in a number picker, preselects the user's
 * preferred language, and on save sends the user id with the chosen language code through the
 * account server. While the request runs, the dialog switches to a process window, then to a
 * success window or a fail window with retry. newInstance must set userWeb and the callback before
 * the view is created, because filling the picker reads userWeb. Running requests live in
 * disposables. A request stopped by onPause stays recorded in pendingUserWeb, and onResume sends
 * it again.
 */
package app.profile.edit

import android.os.Bundle
import android.view.View
import app.auth.AuthorizedUser
import app.auth.viewBinding
import app.binding.EditFieldBinding6
import app.network3.RestApiServerConnectivityManager
import commondialogs.BaseDialogFragment
import commondialogs.DialogHelper
import commondialogs.changeToFailWindow
import commondialogs.changeToProcessWindow
import commondialogs.changeToSuccessWindow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.R
import org.dorbezo.mss.model.UserWeb
import org.dorbezo.mss.model.language.LanguageInfo
import org.dorbezo.mss.observeLiveData
import org.dorbezo.mss.profile.ProfileActivity

class EditLanguageDialog : BaseDialogFragment(R.layout.dialog_edit_letter_language) {
    private val binding by viewBinding(EditFieldBinding6::bind)
    private lateinit var userWeb: UserWeb
    private lateinit var actionOnSuccess: (LanguageInfo) -> Unit
    /**
     * Set when a request starts and cleared when it gets a response or fails, so a non-null value
     * at onResume marks a request that onPause cancelled.
     */
    private var pendingUserWeb: UserWeb? = null

    var disposables = CompositeDisposable()
        private set

    override fun onDestroyView() {
        disposables.dispose()
        super.onDestroyView()
    }

    override fun onPause() {
        // clear cancels running requests but leaves pendingUserWeb untouched, so onResume can
        // resend it.
        disposables.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        pendingUserWeb?.let { requestLanguageChange(it) }
    }

    override fun onStart() {
        super.onStart()
        DialogHelper.setFullWidthWrapHeight(requireDialog())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
        refreshLanguagePicker()
        // Rebuilds the picker whenever the shared language list changes, keeping the selection on
        // the user's current language.
        ProfileActivity.languageList.observeLiveData(this) { refreshLanguagePicker() }
    }

    private fun onSaveClick(view: View) = saveLanguage()
    private fun onDismissClick(view: View) = dismiss()
    private fun onCancelClick(view: View) = dismiss()

    private fun bindListeners() {
        binding.run {
            ivEditFieldClose.setOnClickListener(::onCancelClick)
            btnEditFieldAction.setOnClickListener(::onSaveClick)
            includeBtnEditFieldCancel.setOnClickListener(::onDismissClick)
        }
    }

    private fun refreshLanguagePicker() = fillLanguagePicker()

    private fun fillLanguagePicker() {
        binding.run {
            // ProfileActivity.languageList must hold a list before this runs, or this throws.
            val languages = ProfileActivity.languageList.value!!
            npEditFieldSensorSectionNumberPicker.run {
                displayedValues = languages.map(LanguageInfo::getLocalizedName).toTypedArray()
                minValue = 0
                maxValue = languages.size - 1
                val index = findLanguageIndex(userWeb.preferredLanguage)
                value = index
            }
        }
    }

    /**
     * Maps the code to a picker position: with codes [en, de, fr], "de" gives 1; a null or
     * unlisted code makes indexOf return -1, which falls back to 0, the first entry.
     */
    private fun findLanguageIndex(code: String?): Int =
        ProfileActivity.languageList.value!!
            .run { map(LanguageInfo::code).indexOf(code) }
            .run { if (this == -1) 0 else this }

    private fun saveLanguage() {
        val language = ProfileActivity.languageList.value!![binding.npEditFieldSensorSectionNumberPicker.value]
        // Only the user id and the new language are sent with the update
        val newUserWeb = UserWeb(id = userWeb.id, preferredLanguage = language.code)
        // An unchanged selection sends nothing, and the dialog stays open.
        if (newUserWeb.preferredLanguage != userWeb.preferredLanguage) {
            requestLanguageChange(newUserWeb)
        }
    }

    private fun requestLanguageChange(newUserWeb: UserWeb) {
        pendingUserWeb = newUserWeb
        changeToProcessWindow()
        disposables.dispose()
        disposables = CompositeDisposable()
        AuthorizedUser.requireToken { token ->
            RestApiServerConnectivityManager.connectToAccountServer(
                disposables,
                { accountServerApi -> accountServerApi.createUser(token, newUserWeb) },
                { response ->
                    val error = response.body()?.error
                    // This request is finished, so its subscriptions are released.
                    disposables.dispose()
                    pendingUserWeb = null
                    if (error == null) {
                        changeToSuccessWindow()
                        val language = ProfileActivity.languageList.value
                            ?.find { it.code == newUserWeb.preferredLanguage }
                        // The callback gets the list entry whose code equals the code that was
                        // sent.
                        actionOnSuccess(language!!)
                    } else {
                        // Retry re-sends the same newUserWeb and shows the server's localized
                        // error text.
                        changeToFailWindow(
                            { requestLanguageChange(newUserWeb) },
                            error.getLocalizedDescription(requireContext())
                        )
                    }
                },
                {
                    // Failure path without a response body; the retry action re-sends the same
                    // update.
                    pendingUserWeb = null
                    changeToFailWindow({ requestLanguageChange(newUserWeb) })
                }
            )
        }
    }

    companion object {
        /**
         * Stores userWeb and the callback in plain fields of the new instance rather than in its
         * arguments bundle.
         */
        fun newInstance(userWeb: UserWeb, actionOnSuccess: (LanguageInfo) -> Unit) =
            EditLanguageDialog().apply {
                this.userWeb = userWeb
                this.actionOnSuccess = actionOnSuccess
            }
    }
}
