/*
 * Runs the sign-up flow on a Compose screen and confirms an email verification code passed in the
 * launching intent. onCreate parses an optional UserLogin from the "KEY_UNVERIFIED_USER" extra. It
 * then renders a back button above a navigation graph whose first screen depends on whether that
 * login exists, and finally checks the "code" extra. When a code is present and credentials are
 * stored, verifyCode sends it to the account server, and a true result opens
 * ManageableDevicesActivity in a fresh task. The account-server request is tied to one
 * CompositeDisposable that onDestroy disposes, and every back action clears session data first.
 */
package org.dorbezo.mss.views.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.TextButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.auth.AuthorizedUser
import app.auth.JsonUtil
import app.common.Environments
import app.network2.ServerConfig
import app.network3.RestApiServerConnectivityManager
import app.session.UserSession
import app.signup.ComposableSingletons
import app.signup.SignUpEmailView
import app.signup.SignUpStartView
import app.signup.showFailWithoutRetry
import app.theme.AppTheme
import app.theme.StyledModifiers.gradientBackground
import app.theme.ThemeColors
import auth.LoginViewModel
import org.dorbezo.mss.compose.NavigationRoute
import org.dorbezo.mss.model.UserLogin
import org.dorbezo.mss.model.response.RestResponse
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity
import org.dorbezo.mss.remoteConfig.UserLoginActivity
import retrofit2.Response

class RegistrationActivity : AppCompatActivity() {

    /**
     * Handed to the account-server call in verifyCode and disposed in onDestroy, so it lives
     * exactly as long as the activity.
     */
    private val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    private fun verifyCode(code: String) {
        // If no token can be obtained, the failure message is shown and no request is made.
        AuthorizedUser.requireToken({ showFailWithoutRetry(null) }) { token ->
            RestApiServerConnectivityManager.connectToAccountServer(disposables, { accountServerApi ->

                accountServerApi.confirmEmailWithCode(token, code)

            }, { response: Response<RestResponse<Boolean>> ->
                val body = response.body()

                // A body error wins even when result is true. Only result == true with no error
                // opens the device list. A null body, false or null result falls to the generic
                // failure, e.g. {error=null, result=false} shows showFailWithoutRetry(null).
                when {
                    body?.error != null -> showFailWithoutRetry(body.error?.getLocalizedDescription(this))
                    body?.result == true -> startManageableDevices()
                    else -> showFailWithoutRetry(null)
                }

            }, {
                // onError
                showFailWithoutRetry(null)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        supportActionBar?.hide()

        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        val savedLogin = intent.extras?.getString("KEY_UNVERIFIED_USER")?:""

        // A null login means a brand-new sign-up, which starts at SignUpStart; a parsed login
        // jumps straight to the email step.
        val login = JsonUtil.fromJsonOrNull<UserLogin>(savedLogin, UserLogin::class.java);


        val currentEnvId = ServerConfig.currentEnvironmentKey(this@RegistrationActivity)

        val currentEnv = Environments.getEnvironments().find { env -> env.keyValue == currentEnvId }

        // If the stored environment key matches no known environment, the first listed one is
        // taken.
        val env = currentEnv ?: Environments.getEnvironments().first()

        setContent {

            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {

                ContentHolder(login = login)
            }
        }

        // Runs after setContent, so the screen is already shown while the code is being confirmed.
        handleIntentCode(intent)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    private fun handleIntentCode(intent: Intent) {
        val code = intent.getStringExtra("code")
        // An absent or blank code makes no request and leaves the screen as a plain sign-up.
        if (code == null || code.isBlank()) {
            return
        }

        // The code is verified only when credentials are stored, and they are loaded first
        // because verifyCode asks AuthorizedUser for a token.
        if (UserSession.hasCredentials(this)) {
            AuthorizedUser.loadCredentials(this)
            verifyCode(code.toString())
        }
    }

    private fun startManageableDevices() {
        val intent = Intent(applicationContext, ManageableDevicesActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes the existing activities in the task, so back
        // from the device list cannot return here.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun openUserLogin() {
        val intent = Intent(applicationContext, UserLoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    @Composable
    private fun ContentHolder(modifier: Modifier = Modifier, login: UserLogin? = null) {
        AppTheme {
            val filledModifier = modifier.fillMaxSize()
            Column(
                // Both themes use the same gradient background.
                (if (isSystemInDarkTheme()) {
                    filledModifier.gradientBackground()
                } else {
                    filledModifier.gradientBackground()
                }).padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                // Routes through onBackPressed, so tapping it clears the session just like the
                // system back action.
                TextButton(
                    onClick = { this@RegistrationActivity.onBackPressed() },
                    elevation = null,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = ThemeColors.colorHaze,
                        contentColor = MaterialTheme.colorScheme.onSurface),
                    contentPadding = PaddingValues(0.dp),
                    content = ComposableSingletons.buttonBackLambda
                )

                // weight(1f) gives the navigation host all height left below the back button.
                MainNavHost(
                    Modifier.weight(1f),
                    login = login
                )
            }
        }
    }

    /**
     * With no login the graph opens at SignUpStart. Otherwise it opens at the plain SignUpEmail
     * route, which must match the route registered for that screen below.
     */
    @Composable
    fun MainNavHost(
        modifier: Modifier = Modifier,
        navController: NavHostController = rememberNavController(),
        login: UserLogin? = null,
        startDestination: String = if (null == login) {
            NavigationRoute.SignUpStart.route
        } else {
            NavigationRoute.SignUpEmail.route
        }


    ) {

        // Created outside the NavHost destinations, so the start and email screens share this one
        // LoginViewModel.
        val signUpViewModel = viewModel<LoginViewModel>()


        NavHost(
            navController,
            startDestination = startDestination,
            modifier = modifier,
        ) {
            composable(route = NavigationRoute.SignUpStart.toRouteForGraph()) {
                SignUpStartView(navController = navController, viewModel = signUpViewModel)
            }

            // A new user reaches the email screen through the graph route that carries arguments.
            // A stored login registers the plain route instead, so it equals startDestination and
            // needs no arguments.
            composable(route = if (null == login) NavigationRoute.SignUpEmail.toRouteForGraph() else NavigationRoute.SignUpEmail.route) { backStackEntry ->

                val isNewUser: Boolean = (null == login)

                // The email comes from the stored login when there is one. Otherwise it is read
                // from the first route argument, falling back to an empty string.
                val email: String = if (null != login) {
                    login.login.toString()
                } else {
                    backStackEntry.arguments?.getString(NavigationRoute.SignUpEmail.arguments[0])
                        ?: ""
                }

                // Same choice for the hashed password, using the second route argument.
                val password: String = if (null != login) {
                    login.hashedPassword.toString()
                } else {
                    backStackEntry.arguments?.getString(NavigationRoute.SignUpEmail.arguments[1])
                        ?: ""
                }

                // The countdown starts only for a new user, not for a login restored from the
                // intent.
                SignUpEmailView(
                    startCountdown = isNewUser,
                    email = email,
                    hashedPassword = password,
                    viewModel = signUpViewModel
                )
            }

            composable(
                route = NavigationRoute.SignUpTerms.toRouteForGraph(),
                content = ComposableSingletons.screenLambda
            )
        }
    }

    override fun onBackPressed() {
        // Both the in-memory authorization and the stored session are cleared before any
        // navigation.
        AuthorizedUser.clearSession()
        UserSession.clear2(this)

        // An activity opened for an unverified user as the only one in its task would otherwise
        // close the app, so the login screen is opened instead.
        if (intent.hasExtra("KEY_UNVERIFIED_USER") && isTaskRoot) {
            openUserLogin()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Serializes the login to JSON under the extra key that onCreate parses and onBackPressed
         * checks.
         */
        fun createIntent(context: Context, unverifiedUser: UserLogin) = Intent(context, RegistrationActivity::class.java).apply {
            putExtra("KEY_UNVERIFIED_USER", JsonUtil.toJson(unverifiedUser))
        }
    }
}
