/*
 * Collects a name, an optional email and a mobile-app checkbox, validates them, and sends an
 * update-user command over the web socket using the next free user index. Before sending, saveUser
 * listens on two streams at once. The users lab's updated items are filtered to the new index, and
 * a match leads to the added-user screen. The registry's user updates are filtered to failures,
 * and a failure shows a dialog that can retry the save. Whichever stream emits or times out first
 * disposes the shared composite, which stops the other stream as well.
 */
package app.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.auth.FragmentNavigator
import app.auth.InputValidator
import app.auth.viewBinding
import app.extender.EntityLabs
import app.extender.UserRegistry
import app.net.SubscriptionRegistry
import app.net.WebSocketCommandBuilder
import app.net.WebSocketManager
import app.ui2.DeviceFragment
import commondialogs.DialogHelper
import commondialogs.ProcessDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import org.dorbezo.mss.R
import app.binding.AddUserFormBinding as FragmentUserAddBinding
import org.dorbezo.mss.model.User
import java.util.concurrent.TimeUnit

/**
 * Фрагмент добавления пользователя из пары имя-email
 */
class UserAddFragment : DeviceFragment(R.layout.fragment_user_add) {

    private val binding by viewBinding(FragmentUserAddBinding::bind)

    private var pendingDisposable: Disposable? = null

    private var secondaryDisposable: Disposable? = null

    private var saveDisposable = CompositeDisposable()

    private fun buildUser(view: View): User {
        val email = binding.etEmail.text.toString()
        val name = binding.etName.text.toString()
        val nameToEmail = if (email.isBlank()) null else email

        val userMaksMobile = if (email.isBlank()) {
            null
        } else {
            if (binding.cbAllowMobileApp.isChecked) 1 else 0
        }

        return User(
            UserRegistry.nextFreeIndex(),
            name,
            null,
            maksMobileLogin = nameToEmail,
            mobileAppAllowed = userMaksMobile
        )
    }

    private fun clearErrors() {
        with(binding) {
            tilName.isErrorEnabled = false
            tilEmail.isErrorEnabled = false
        }
    }

    /**
     * Stops at the first failing check and sets only that field's error, in this order: name,
     * email format, then email already used as a mobile login. A blank email with the box
     * unchecked passes on the name alone. A blank email with the box checked still reaches the
     * format check.
     */
    private fun validateInput(): Boolean {
        val email = binding.etEmail.text.toString()

        with(binding) {
            if (!InputValidator.isValidUserName(requireContext(), etName.text.toString())) {
                tilName.error = getString(R.string.feature_error_incorrect_user_name)
                return false
            }

            if (email.isBlank() && !cbAllowMobileApp.isChecked) {
                // If both email and checkbox are empty, skip further validation
                return true
            }

            if (!InputValidator.isValidEmail(email)) {
                tilEmail.error = getString(R.string.feature_error_incorrect_email)
                return false
            }

            // When the login is taken, its owner is found by a case-insensitive match and that
            // owner's localized name fills the {{NAME}} placeholder. If there is no owner or no
            // context, the placeholder becomes empty.
            if (!EntityLabs.usersLab.isMaksMobileLoginFree(email)) {
                val namalastoZanyato =
                    EntityLabs.users
                        .firstOrNull { it.maksMobileLogin?.contentEquals(email, true) ?: false }
                var toUpper = getString(R.string.feature_panel_user_mobile_app_email_error)
                toUpper = toUpper.replace("{{NAME}}", context?.let { namalastoZanyato?.localizedName(it) } ?: "")
                tilEmail.error = toUpper
                return false
            }

            return true
        }
    }

    private fun onSaveButtonClick(view: View) {
        // Clears earlier errors first so a message from a previous attempt does not stay once the
        // input is corrected.
        clearErrors()

        if (validateInput()) {
            saveUser(view)
        }
    }

    private fun showErrorMessage(errorMessage: String?) {
        activity?.runOnUiThread {
            showErrorDialog(this, errorMessage)
        }
    }

    /**
     * The dialog's action runs saveUser again with the fragment's current view, so a retry
     * rebuilds the user and resubscribes both listeners.
     */
    private fun showErrorDialog(commandSent: UserAddFragment, errorMessage: String?) {
        DialogHelper.showConfirmDialog(
            { saveUser(commandSent.view) },
            activity?.supportFragmentManager,
            message = errorMessage
        )
    }

    private fun createProcessDialog(): ProcessDialog {
        val message = getString(R.string.base_save_changes)
        return DialogHelper.showProcessDialog(message, activity?.supportFragmentManager)
    }

    private fun saveUser(view: View?) {
        // Without a view, the method returns before any dialog, subscription or command.
        view ?: return

        val progressDialog = createProcessDialog()
        val builtUser = buildUser(view)
        // A fresh composite is made for each attempt because the previous one was disposed, and a
        // disposed composite disposes anything added to it at once.
        saveDisposable = CompositeDisposable()
        saveDisposable.add(
            EntityLabs.usersLab.updatedItems()
                // Ждем и ответа и реакции
                .timeout(20L, TimeUnit.SECONDS)
                .observeOn(Schedulers.computation())
                .filter { it.value.index == builtUser.index }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        activity?.runOnUiThread {
                            // This runs when the 20-second timeout fires, which happens when the
                            // stream emits nothing at all in that time, since the timeout comes
                            // before the filter. It ends both listeners and shows a generic error.
                            saveDisposable.dispose()
                            showErrorMessage(null)
                            progressDialog.dismissDialog()
                        }
                    },
                    onNext = {
                        saveDisposable.dispose()
                        it.value.name?.let { name -> openUserDetails(name) }
                        progressDialog.dismissDialog()
                    })
        )
        // Only failed responses pass the filter. The first one closes both listeners and shows its
        // localized description, or a generic message when there is no context.
        saveDisposable.add(
            SubscriptionRegistry.userUpdates
                // Ждем и ответа и реакции
                .timeout(20L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it.failed() }
                .subscribeBy(
                    onError = {
                        activity?.runOnUiThread {
                            saveDisposable.dispose()
                            showErrorMessage(null)
                            progressDialog.dismissDialog()
                        }
                    },
                    onNext = { response ->
                        saveDisposable.dispose()
                        context?.let {
                            showErrorMessage(response.getLocalizedErrorDescription(it))
                        } ?: showErrorMessage(null)

                        progressDialog.dismissDialog()

                    })
        )

        // The command is sent only after both listeners are subscribed.
        WebSocketManager.sendCommand(
            WebSocketCommandBuilder.updateUser(builtUser)
        )
    }

    private fun openUserDetails(userId: String) {
        val fragment = UserAddedFragment.newInstance(userId)
        activity?.let {
            FragmentNavigator.clearAndReplaceFragment(fragment, it.supportFragmentManager, R.id.flSession)
        }
    }

    override fun onDestroy() {
        // onDestroyView only clears the composite. Disposing it here ends it for good.
        saveDisposable.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Clearing disposes any pending save listeners while leaving the composite usable.
        saveDisposable.clear()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

        pendingDisposable?.dispose()
        secondaryDisposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Each click passes along the view captured here, and saveUser builds from it.
        binding.btnAddUser.setOnClickListener { onSaveButtonClick(view) }
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(
            requireContext().getString(R.string.feature_panel_user_create_header)
        )
    }

    companion object {
        const val DEFAULT_SPAN = 8
    }

}
