/*
 * Shows the signed-in user's profile and opens dialogs to edit it. Each resume checks the
 * connection, fetches the user from the account server behind a progress dialog, caches it in
 * UserSession, draws it, binds the edit listeners and then loads the language list. The shared
 * languageList LiveData triggers redraws: each change redraws the user cached in UserSession, so
 * the language label updates once the server list arrives. The delete button depends on the cached
 * role, so it is refreshed at creation and after every load.
 */
package org.dorbezo.mss.profile

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.MutableLiveData
import app.auth.AuthorizedUser
import app.binding.ProfileBinding
import app.network3.RestApiServerConnectivityManager
import app.profile.UserRole
import app.profile.edit.ChangeProfilePasswordDialogFragment as ChangeProfilePasswordDialog
import app.profile.edit.ChangeUserFieldDialog
import app.profile.edit.DeleteAccountDialogFragment
import app.profile.edit.EditLanguageDialog
import io.reactivex.rxjava3.disposables.CompositeDisposable as DisposableBag
import app.session.UserSession
import commondialogs.DialogHelper
import commondialogs.ProcessDialog
import org.dorbezo.mss.R
import org.dorbezo.mss.checkInternetActivityOnly
import org.dorbezo.mss.general.ThreeDotsActivity
import org.dorbezo.mss.model.OptionsLocale
import org.dorbezo.mss.model.UserWeb
import org.dorbezo.mss.observeLiveData

class ProfileActivity : ThreeDotsActivity() {

  companion object {
    // Fields requested from the account server for the current user
    private val userFields = listOf(
      "id",
      "password",
      "email",
      "email_verified",
      "password_should_change",
      "role",
      "pib",
      "preferred_language",
      "firmware",
      "alarm_station_id"
    ).joinToString(",")

    /**
     * Starts with the locally known locales, so showUser's non-null read holds before the server
     * list arrives; being in the companion, it outlives each activity.
     */
    val languageList = MutableLiveData(OptionsLocale.getValuesAsLanguageInfo())
  }

  private val binding by lazy(LazyThreadSafetyMode.NONE) {
    ProfileBinding.inflate(layoutInflater)
  }

  private var user: UserWeb? = null
  /**
   * Holds the server requests; disposing it in onDestroy stops their callbacks after the screen is
   * gone.
   */
  private val disposables = DisposableBag()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)

    enableEdgeToEdge()

    supportActionBar?.setTitle(R.string.feature_profile_title)
    // Redraws from the UserSession copy, not this.user, so it shows the last cached user until a
    // fetch finishes.
    languageList.observeLiveData(this) {
      UserSession.getWebUser(applicationContext)?.also { user ->
        showUser(user)
      }
    }
    hideDeleteProgress()
    updateDeleteButtonVisibility()

  }

  private fun loadLanguages() {
    AuthorizedUser.requireToken { token ->
      RestApiServerConnectivityManager.connectToAccountServer(
        disposables,
        { it.getLanguages(token) },
        {
          // Only a non-null result replaces the list; failures leave the previous list in place.
          it.body()?.result?.also {
            languageList.value = it
          }
        },
        {}
      )
    }
  }

  override fun onDestroy() {
    disposables.dispose()
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()
    checkInternetActivityOnly {
      // Runs on every resume, so coming back to the screen always refetches the user.
      requestUserInfo()
    }
  }

  private fun requestUserInfo() {
    AuthorizedUser.requireToken { token ->
      fetchUserInfo(token)
    }
  }

  private fun fetchUserInfo(token: String) {
    // Both the success and failure paths dismiss this dialog.
    val dialog = ProcessDialog.create(getString(R.string.feature_application_status_in_process))
    DialogHelper.showDialogFragment(dialog, supportFragmentManager)

    RestApiServerConnectivityManager.connectToAccountServer(
      compositeDisposable = disposables,
      request = { it.getMe(token, userFields) },
      onSuccess = { response ->
        dialog.dismissDialog()
        val accountInfo = response.body()
        accountInfo?.error?.let { showUserInfoError(it.getLocalizedDescription(this@ProfileActivity)) }
        accountInfo?.result?.let {
          // The listeners and edits below work on this copy, which is also what gets cached.
          val user = it.copy()
          onUserInfoLoaded(user)
        }
      },
      onFail = {
        dialog.dismissDialog()
        runOnUiThread {
          showUserInfoError(null)
        }
      }
    )
  }

  private fun showUserInfoError(error: String?) {
    // On network failure the error is null, so the toast text ends empty.
    Log.e("ProfileActivity", "Error when get user information")
    Toast.makeText(
      applicationContext,
      "Error when ask user info: ${error.orEmpty()}",
      Toast.LENGTH_LONG
    ).show()
  }

  private fun onUserInfoLoaded(user: UserWeb) {
    this.user = user
    UserSession.setWebUser(
      context = applicationContext,
      webUser = user
    )
    showUser(user)
    // Listeners are bound only after a load, and each load rebinds them to the newer user.
    bindClickListeners(user)
    updateDeleteButtonVisibility()
    loadLanguages()
  }

  private fun updateDeleteButtonVisibility() {
    val webUser = UserSession.getWebUser(this)
    val role = webUser?.role
    val isAdmin = role == UserRole.Admin || role == UserRole.Superadmin
    // Hidden for admins and whenever no user or role is cached yet.
    binding.deleteAccountButton.visibility =
      if (role == null || isAdmin) View.GONE else View.VISIBLE
  }

  private fun bindClickListeners(user: UserWeb) {
    binding.passwordField.setOnClickListener {
      DialogHelper.showDialogFragment(ChangeProfilePasswordDialog.newInstance(user), supportFragmentManager)
    }
    binding.languageField.setOnClickListener {
      DialogHelper.showDialogFragment(EditLanguageDialog.newInstance(user) {
        // Changes only the local copy and redraws; nothing is sent from here.
        user.preferredLanguage = it.code
        showUser(user)
      }, supportFragmentManager)
    }
    binding.fullNameText.setOnClickListener {
      checkInternetActivityOnly {
        showNameDialog()
      }
    }
    binding.deleteAccountButton.setOnClickListener {
      DialogHelper.showDialogFragment(DeleteAccountDialogFragment.newInstance(user), supportFragmentManager)
    }
  }

  private fun showUser(user: UserWeb) {
    binding.emailText.setText(user.email)
    binding.fullNameText.setText(user.pib)
    // If the code matches no listed language, the label gets null.
    val language = languageList.value!!.find { it.code == user.preferredLanguage }
    binding.languageField.setValueText(language?.getLocalizedName())
    binding.passwordField.setValueText("******")
  }

  private fun hideDeleteProgress() {
    binding.envMarker.visibility = View.GONE
  }

  private fun showNameDialog() {
    // The empty UserWeb is used only when no user has loaded yet.
    val dialog = ChangeUserFieldDialog.newInstance(user ?: UserWeb()) {
      this.user?.pib = it
      showUser(user!!)
    }
    DialogHelper.showDialogFragment(dialog, supportFragmentManager)
  }
}
