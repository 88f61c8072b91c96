/*
 * Handles sign-in, sign-up and email confirmation against the account server, and reports each
 * outcome only through the caller's success and failure callbacks. Every request goes through
 * RestApiServerConnectivityManager.connectToAccountServer, which takes the shared disposable set,
 * a request builder, a response handler and a failure handler. A successful login stores the
 * access token, and register and verifyAndLogin both chain into login. Clearing the view model
 * disposes the pending requests.
 */
package auth

import android.content.Context
import androidx.lifecycle.ViewModel
import app.auth.AuthorizedUser
import app.network3.RestApiServerConnectivityManager
import app.session.UserSession
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.dorbezo.mss.R
import org.dorbezo.mss.model.UserLogin
import org.dorbezo.mss.model.UserWeb

class LoginViewModel : ViewModel() {
    private val disposables = CompositeDisposable()
    /**
     * Empty means no login has succeeded yet. Only a successful login sets it and nothing here
     * clears it, so later login calls succeed without a request.
     */
    private var accessToken: String = ""

    fun login(user: UserLogin, onSuccess: () -> Unit, onFail: () -> Unit) {
        // A token is already held, no new login request is needed
        if (accessToken.isNotBlank()) {
            onSuccess.invoke()
        } else {
            RestApiServerConnectivityManager.connectToAccountServer(
                disposables, {
                    it.login(user)
                }, { hookRequest ->
                    val response = hookRequest.body()
                    val result = response?.result
                    // Success needs three things: an HTTP success, a body whose isAnyError is
                    // false (a null body fails), and a non-null token. Anything else calls onFail.
                    if (hookRequest.isSuccessful &&
                        response?.isAnyError == false &&
                        result?.accessToken != null
                    ) {
                        accessToken = result.accessToken.toString()
                        AuthorizedUser.saveLogin(user, result)
                        onSuccess.invoke()

                    } else {
                        onFail.invoke()
                    }
                }, {
                    // A failure of the call itself is reported the same way as a rejected login.
                    onFail.invoke()
                }
            )
        }
    }

    private fun saveCredentials(context: Context, login: UserLogin) {
        UserSession.setUser(context, login)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun register(
        context: Context,
        user: UserWeb,
        onSuccess: () -> Unit,
        onFail: (String?) -> Unit
    ) {
        RestApiServerConnectivityManager.connectToAccountServer(
            disposables, {
                it.signUp(user)
            }, { hookRequest ->
                val response = hookRequest.body()
                if (!hookRequest.isSuccessful) {
                    onFail(null)

                } else if (response?.isAnyError == true) {
                    onFail(
                        if (response.error?.getCodeFromMessage() == "205") {
                            context.getString(R.string.feature_company_error_admin_change_role_title)
                                .replace("{{EMAIL}}", user.email ?: "")
                        } else {
                            response.error?.getLocalizedDescription(context)
                        }
                    )
                } else {
                    // After sign-up succeeds, the same email and hashed password are saved and
                    // used to log in. A failed login then reports onFail with no message.
                    saveCredentials(context, UserLogin(user.email, user.hashedPassword))

                    login(UserLogin(user.email, user.hashedPassword), onSuccess = onSuccess, onFail = {
                        onFail.invoke(null)
                    })
                }
            }, {
                onFail(null)
            }
        )

    }

    fun verifyAndLogin(context: Context, user: UserLogin, onSuccess: () -> Unit, onFail: (String?) -> Unit) {
        // The confirmation email is requested only after login succeeds, because it sends the
        // token that login stores. If a token is already held, login skips the network.
        login(
            user,
            onSuccess = {
                RestApiServerConnectivityManager.connectToAccountServer(
                    disposables,
                    {
                        it.sendEmailConfirmation(accessToken)
                    },
                    { hookRequest ->
                        val response = hookRequest.body()
                        if (!hookRequest.isSuccessful) {
                            onFail.invoke(null)

                        } else if (response?.isAnyError == true) {
                            onFail.invoke(response.error?.getLocalizedDescription(context))
                        } else {
                            onSuccess.invoke()
                        }
                    },
                    {
                        onFail.invoke(null)
                    }
                )
            },
            onFail = {
                onFail.invoke(null)
            }
        )
    }
}
