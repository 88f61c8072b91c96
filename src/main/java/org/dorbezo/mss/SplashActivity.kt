/*
 * Decides where the app goes at launch. It resolves an incoming Firebase dynamic link, or else the
 * intent's own data URI, and routes verify-email, reset-password, invite and change-role links to
 * their screens. Without a link, it waits for connectivity when saved credentials exist and
 * otherwise opens the login screen. The credentialed path loads credentials, obtains a token,
 * fetches the user profile and logs a login event; handleUserInfo then picks password change,
 * registration or the device list from the profile flags. The inviteFlow flag set by an invite
 * link changes that choice, and all Rx subscriptions share one CompositeDisposable released in
 * onDestroy.
 */
package org.dorbezo.mss

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.network3.RestApiServerConnectivityManager
import app.auth.AuthorizedUser
import app.auth.LanguageStore
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import app.common.UserActionType
import app.common.Environments.environments
import commondialogs.BrokenAccountServerDialog
import commondialogs.DialogHelper
import androidx.activity.enableEdgeToEdge
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import app.network2.ServerConfig
import org.dorbezo.mss.model.LogUserEvent
import org.dorbezo.mss.model.UserLogin
import org.dorbezo.mss.model.UserWeb
import org.dorbezo.mss.profile.EnterNewPasswordActivity
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity
import org.dorbezo.mss.remoteConfig.UserLoginActivity
import org.dorbezo.mss.views.profile.RegistrationActivity
import app.profile.edit.ChangeProfilePasswordDialogFragment as ChangeProfilePasswordDialog
import app.profile.edit.ChangeRoleDialogFragment
import app.session.UserSession

@SuppressLint("CustomSplashScreen")
class SplashActivity : AppCompatActivity() {

    /**
     * Collects the connectivity subscription and the account-server calls so onDestroy can dispose
     * them all at once, dropping callbacks that would otherwise start activities after this one is
     * gone.
     */
    private val disposables = CompositeDisposable()

    /**
     * Holds the pending offline-hint timer so that a newer offline signal can cancel it before
     * starting another.
     */
    private var splashTimer: CountDownTimer? = null
    /**
     * Set only by an invite link; while true, a profile that requires a password change goes to
     * the change-password dialog ahead of the email verification check, and the dialog also
     * receives this flag.
     */
    private var inviteFlow = false

    /**
     * installSplashScreen is called before super.onCreate, as the splash screen library requires,
     * and the cache check runs before link handling so any navigation starts after the cache is
     * cleared.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        clearCacheOnVersionChange()
        processDynamicLink(intent)
    }

    /**
     * Runs on every resume, so language and server environment are reapplied also when the user
     * returns to this screen.
     */
    override fun onResume() {
        super.onResume()
        LanguageStore.updateLanguage(applicationContext.resources)
        updateEnvironmentKey()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    /**
     * Re-applies the stored environment key, falling back to the first configured environment when
     * none is stored, so some environment is always selected; first() throws if the environments
     * list is empty.
     */
    private fun updateEnvironmentKey() {
        val currentEnv = ServerConfig.currentEnvironmentKey(this)
        ServerConfig.switchEnvironment(
            this,
            currentEnv ?: environments.first().keyValue
        )
    }

    /**
     * Firebase resolves the link asynchronously, and the listeners are bound to this activity so
     * they are removed when it stops; a null result or a failure falls back to the intent's own
     * data.
     */
    private fun processDynamicLink(intent: Intent) {
        Firebase.dynamicLinks.getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingData: PendingDynamicLinkData? ->
                if (pendingData != null) {
                    val deepLink: Uri? = pendingData.link
                    if (deepLink != null) {
                        "Dynamic link processed: $deepLink"
                        handleDeepLink(deepLink)
                    }
                } else {
                    handleIntentLink(intent)
                }
            }
            .addOnFailureListener(this) {
                handleIntentLink(intent)
            }
    }

    /**
     * Uses the raw data URI of the launch intent as the link; with no URI the normal launch path
     * runs.
     */
    private fun handleIntentLink(intent: Intent?) {
        val data = intent?.data
        if (data != null) {
            handleDeepLink(data)
        } else {
            openLoginFlow()
        }
    }

    /**
     * Chooses the action by substring match on the whole URI, checked in order, so a URI
     * containing several action values takes the first matching branch; an unknown link falls back
     * to the normal launch path.
     */
    private fun handleDeepLink(deepLink: Uri) {
        when {
            deepLink.toString().contains(UserActionType.VerifyEmail.value) -> {
                // Email verification needs the stored login and hashed password, so without saved
                // credentials the user is sent to log in instead.
                if (UserSession.hasCredentials(this)) {
                    val cred = UserSession.getUser(this)
                    val intent2 = RegistrationActivity.createIntent(
                        this,
                        UserLogin(cred?.login, cred?.hashedPassword)
                    )
                    // NEW_TASK with CLEAR_TASK replaces the whole task, so back does not return to
                    // this splash screen; every screen started here uses the same flags.
                    intent2.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    with(intent2) {
                        putExtra("code", deepLink.getQueryParameter("code"))
                    }
                    startActivity(intent2)
                } else openLoginScreen()
            }

            deepLink.toString().contains(UserActionType.ResetPassword.value) -> {
                val intent = Intent(this, EnterNewPasswordActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                with(intent) {
                    putExtra("code", deepLink.getQueryParameter("code"))
                    // All values of the repeated login parameter are joined without a separator,
                    // e.g. login=a&login=b gives "ab", and a missing parameter gives an empty
                    // string rather than null.
                    val t = deepLink.getQueryParameters("login")
                    putExtra("login", t.joinToString(""))
                    putExtra("ttl", deepLink.getQueryParameter("ttl"))
                }
                startActivity(intent)
            }

            deepLink.toString().contains(UserActionType.InviteUser.value) -> {
                // Any previous session is cleared before the invite credentials from the link are
                // stored, so the following token request uses the invited account; a missing
                // password is stored as an empty string.
                UserSession.clear2(this)
                val t = deepLink.getQueryParameters("login")
                val login = t.joinToString("")
                val pass = deepLink.getQueryParameter("password") ?: ""
                UserSession.setUser(this, UserLogin(login, pass))
                // Set before checkAndProceed because handleUserInfo reads it when the profile
                // arrives later.
                this.inviteFlow = true
                this.checkAndProceed()
            }

            deepLink.toString().contains(UserActionType.ChangeRole.value) -> {
                val t = deepLink.getQueryParameters("email")
                val mail = t.joinToString("")
                val code = deepLink.getQueryParameter("code") ?: ""
                openChangeRoleScreen(mail, code)
            }

            else -> openLoginFlow()
        }
    }

    /**
     * runOnUiThread runs the block at once when already on the main thread and posts it otherwise,
     * so the dialog is always shown from the main thread.
     */
    private fun openChangeRoleScreen(email: String, code: String) = runOnUiThread {
        val fragment = ChangeRoleDialogFragment.newInstance(email, code)
        DialogHelper.showDialogFragment(fragment, supportFragmentManager)
    }

    /**
     * With a token, both the profile fetch and the login event are started; without one, the user
     * is sent to the login screen.
     */
    private fun loadPushToken() {
        AuthorizedUser.requireToken({ openLoginScreen() }) {
            fetchUserInfo(it)
            logUserLogin(it)
        }
    }

    /**
     * Saved credentials alone do not let the flow continue: it first waits until connectivity is
     * reported, then checks and proceeds.
     */
    private fun openLoginFlow() {
        if (UserSession.hasCredentials(applicationContext)) {
            waitForConnectivity { checkAndProceed() }
        } else {
            openLoginScreen()
        }
    }

    /**
     * Compares the stored version name with a fixed string; on a mismatch the cache directory is
     * deleted recursively and the fixed string is stored, so the deletion happens once per change.
     */
    private fun clearCacheOnVersionChange() {
        val currentVersionName =
            UserSession.getVersionName(baseContext)
        if (currentVersionName != "7.37.34-202407011429") {
            baseContext.cacheDir.deleteRecursively()
            UserSession.setVersionName(baseContext, "7.37.34-202407011429")
        }
    }

    /**
     * The last login is read before the session is cleared so the login screen can prefill it; a
     * blank or missing login adds no extra.
     */
    private fun openLoginScreen() {
        val lastMail = UserSession.getUser(applicationContext)?.login
        UserSession.clear2(applicationContext)
        val intentLogin = Intent(applicationContext, UserLoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        if (!lastMail.isNullOrBlank()) {
            intentLogin.putExtra("pastLoginKey", lastMail)
        }
        startActivity(intentLogin)
    }

    private fun openPanelsList() {
        val intentPanels = Intent(applicationContext, ManageableDevicesActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intentPanels)
    }

    private fun hideConnectivityInfo() {
        findViewById<TextView>(R.id.tvConnectivityInfo).visibility = View.GONE
    }

    private fun showConnectivityInfo() {
        findViewById<TextView>(R.id.tvConnectivityInfo).visibility = View.VISIBLE
    }

    /**
     * Observes connectivity on the main thread and completes after the first true value, because
     * takeUntil with a predicate emits the matching item and then stops, so onSuccess runs at most
     * once per call.
     */
    private fun waitForConnectivity(onSuccess: () -> Unit) {
        disposables.add(NetworkMonitor.connectivity.connectivitySubject
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(Predicate<Boolean> { it })
            .subscribeBy(onNext = { connected ->
                if (connected) {
                    hideConnectivityInfo()
                    onSuccess()
                } else {
                    // Show the connectivity hint only if still offline after the delay
                    splashTimer?.cancel()
                    // With 2000 ms as both duration and interval, onTick has nothing to do and
                    // only onFinish matters: the hint appears if the timer is not cancelled within
                    // two seconds.
                    splashTimer = object : CountDownTimer(2000, 2000) {
                        override fun onTick(millisUntilFinished: Long) = Unit
                        override fun onFinish() {
                            showConnectivityInfo()
                        }
                    }
                    splashTimer?.start()
                }
            }))
    }

    /**
     * Credentials are loaded before the token is requested; when there is no internet, the empty
     * action leaves the user on the splash screen.
     */
    private fun checkAndProceed() {
        checkInternetActivity(
            actionOnHasInternet = {
                AuthorizedUser.loadCredentials(applicationContext)
                loadPushToken()
            },
            actionOnNoInternet = {}
        )
    }

    /**
     * An error field in the response body counts as a failed login and leads to the login screen,
     * while a transport failure shows the broken-server dialog, whose callback also opens the
     * login screen.
     */
    private fun fetchUserInfo(token: String) {
        RestApiServerConnectivityManager.connectToAccountServer(
            disposables,
            request = { accountServerApi -> accountServerApi.getMe(token, userFields) },
            onSuccess = {
                if (it.body()?.error != null) {
                    Log.e("SplashActivity", "error when get user info")
                    openLoginScreen()
                } else {
                    handleUserInfo(it.body()?.result)
                }
            },
            onFail = {
                Log.e("SplashActivity", "Error during getting info about user")
                showErrorOnUiThread()
            }
        )
    }

    /**
     * Stores the profile, then takes the first matching case in order: invite with a required
     * password change, unverified email, required password change, and otherwise a role refresh
     * before the device list. Flags are compared to true, so a null isVerifiedEmail counts as
     * unverified and a null shouldChangePassword as no change needed.
     */
    private fun handleUserInfo(userWeb: UserWeb?) {
        if (userWeb == null) {
            openLoginScreen()
            return
        }
        UserSession.setWebUser(applicationContext, userWeb)
        when {
            inviteFlow &&
                    userWeb.shouldChangePassword == true ->
                navigateToPasswordChange(userWeb)

            userWeb.isVerifiedEmail != true -> {
                val user = UserSession.getUser(applicationContext)
                if (user != null) {
                    postOpenRegistration(user)
                }
            }

            userWeb.shouldChangePassword == true ->
                navigateToPasswordChange(userWeb)

            else -> {
                AuthorizedUser.refreshRole(userWeb.alarmStationId) {
                    openPanelsList()
                }
            }
        }
    }

    private fun navigateToPasswordChange(userWeb: UserWeb) = runOnUiThread {
        val fragment = ChangeProfilePasswordDialog.newInstance(userWeb, this.inviteFlow)
        DialogHelper.showDialogFragment(fragment, supportFragmentManager)
    }

    private fun showErrorOnUiThread() = runOnUiThread {
        DialogHelper.showDialogFragment(
            BrokenAccountServerDialog.newInstance { openLoginScreen() },
            supportFragmentManager
        )
    }

    /**
     * Results and failures are both ignored, and the request runs on Schedulers.single().
     */
    private fun logUserLogin(login: String) {
        RestApiServerConnectivityManager.connectToAccountServer(
            disposables,
            request = { accountServerApi ->
                accountServerApi.sendUserEvent(login, LogUserEvent.Login.value)
            },
            onSuccess = {},
            onFail = {},
            scheduler = Schedulers.single()
        )
    }

    private fun postOpenRegistration(userLogin: UserLogin) = runOnUiThread {
        startActivity(RegistrationActivity.createIntent(this, userLogin).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }

    companion object {
        /**
         * Comma-joined list of field names requested in the profile call, e.g.
         * "id,password,email,..." in this order.
         */
        val userFields = listOf(
            "id",
            "password",
            "email",
            "email_verified",
            "password_should_change",
            "role",
            "firmware",
            "alarm_station_id"
        ).joinToString(",")
    }
}
