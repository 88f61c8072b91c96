/*
 * Keeps the signed-in user's credentials, access token and selected company role in process-wide
 * memory, and hands callers a usable token on request. requireToken returns the in-memory token
 * while its absolute expiry lies ahead; otherwise it reloads the token saved in shared preferences
 * and, if that is absent or has lapsed, logs in again through the account server. A successful
 * login saves the token as JSON with an absolute expiry and updates memory through storeSession. A
 * fresh login sends the email and password currently held, which are set only through
 * loadCredentials and storeSession, and clearSession wipes both stores and cancels an in-flight
 * login.
 */
package app.auth

import brivator.CompanyRole
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import org.dorbezo.mss.CustomApplication
import org.dorbezo.mss.model.AccountPanelData
import org.dorbezo.mss.model.UserLogin
import org.dorbezo.mss.model.UserTokenInfo
import org.dorbezo.mss.model.response.RestResponse
import app.network3.RestApiServerConnectivityManager
import app.session.UserSession
import io.reactivex.rxjava3.disposables.CompositeDisposable
import retrofit2.Response

object AuthorizedUser {

    /**
     * Token handed to consumers; isTokenValid also requires it to be non-null, so clearing it
     * alone invalidates the session whatever tokenExpiryTime holds.
     */
    private var cachedToken: String? = null
    /**
     * Absolute expiry in epoch milliseconds, written only by storeSession as a duration plus the
     * current time.
     */
    private var tokenExpiryTime: Long = 0
    private var selectedAccount: CompanyRole? = null
    private var email: String? = null
    /**
     * Holds the value of UserLogin.hashedPassword, which is what login requests send.
     */
    private var password: String? = null
    private var pendingRequest = CompositeDisposable()

    private fun tryCachedToken(
        storedToken: UserTokenInfo,
        loginData: UserLogin,
        onSuccess: (String) -> Unit,
        onError: () -> Unit
    ) {
        // Loads the saved token into memory first so isTokenValid can judge it; a lapsed saved
        // token leaves an expiry in the past and falls through to a new login.
        refreshStoredToken(loginData, storedToken)
        if (isTokenValid()) {
            onSuccess.invoke(cachedToken!!)
            return
        }
        requestLogin(loginData, onSuccess, onError)
    }

    private fun clearStoredToken() {
        CustomApplication.instance.let {
            PrefsHelper.putValue(getPreferences(it), "authTokenInfoKey", "")
        }
    }

    private fun loadStoredToken(): UserTokenInfo? {
        val json = CustomApplication.instance.let {
            getPreferences(it).getString("authTokenInfoKey", "")!!
        } ?: return null
        return JsonUtil.fromJsonOrNull<UserTokenInfo>(json, UserTokenInfo::class.java)
    }

    private fun getPreferences(context: Context): SharedPreferences =
        PrefsHelper.getPrefs(context, "maksSetupPreferenceUser")

    private fun hasCredentials(): Boolean = email != null && password != null

    private fun isTokenValid(): Boolean =
        tokenExpiryTime > System.currentTimeMillis() && cachedToken != null

    private fun fetchToken(
        loginData: UserLogin,
        onSuccess: (String) -> Unit,
        onError: () -> Unit
    ) {
        // clearSession disposes this container, and a disposed CompositeDisposable disposes
        // anything added to it at once, so a fresh one is needed before the next login.
        if (pendingRequest.isDisposed) {
            pendingRequest = CompositeDisposable()
        }
        RestApiServerConnectivityManager.connectToAccountServer(
            pendingRequest,
            { it.login(loginData) },
            { processLoginResponse(it, loginData, onSuccess, onError) },
            {
                Log.e("AuthorizedUser", "error when get token")
                onError.invoke()
            }
        )
    }

    private fun processLoginResponse(
        response: Response<RestResponse<UserTokenInfo>>,
        loginData: UserLogin, onSuccess: (String) -> Unit, onError: () -> Unit
    ) {
        val validBody = response.body()
        // A 2xx status alone is not enough: a body that carries an error object is also treated as
        // a failed login.
        if (!response.isSuccessful || validBody?.error != null) {
            Log.e("AuthorizedUser", "Not logged in")
            onError.invoke()
            return
        }
        val header = response.headers()["Authorization"]
        StringBuilder().append("Get header after login ").append(header)
        storeToken(response.body()?.result, loginData, onSuccess)
    }

    private fun storeToken(tokenInfo: UserTokenInfo?, loginData: UserLogin, onSuccess: (String) -> Unit) {
        val resultToken = tokenInfo?.accessToken ?: return
        persistToken(tokenInfo)
        // A missing validity becomes -1, so storeSession sets the expiry one millisecond in the
        // past: onSuccess still gets this token, but the next requireToken goes back through
        // authenticate.
        val expTime = tokenInfo.timeTokenIsValid ?: -1
        // Requires login and hashedPassword to be non-null; a null one throws here before
        // onSuccess runs.
        storeSession(loginData.login!!, loginData.hashedPassword!!, resultToken, expTime)
        onSuccess.invoke(resultToken)
    }

    private fun refreshStoredToken(loginData: UserLogin, storedToken: UserTokenInfo) {
        loginData.apply {
            if (storedToken.accessToken != null && storedToken.timeTokenIsValid != null) {
                // The saved expiry is absolute, so subtracting now and letting storeSession add
                // now back restores it: saved as T+3,600,000 ms and read at T+1,000,000 gives
                // 2,600,000, and the in-memory expiry ends up T+3,600,000 again.
                val remainingTime: Long = storedToken.timeTokenIsValid!! - System.currentTimeMillis()
                // Without both credentials the in-memory session is left as it was.
                if (login != null && hashedPassword != null) {
                    storeSession(login!!, hashedPassword!!, storedToken.accessToken!!, remainingTime)
                }
            }
        }
    }

    private fun authenticate(onSuccess: (String) -> Unit, onError: () -> Unit) {
        val storedToken = loadStoredToken()
        val loginData = UserLogin(email, password)
        // No saved token means a network login straight away.
        if (storedToken == null) {
            requestLogin(loginData, onSuccess, onError)
            return
        }
        tryCachedToken(storedToken, loginData, onSuccess, onError)
    }

    private fun requestLogin(
        loginData: UserLogin,
        onSuccess: (String) -> Unit,
        onError: () -> Unit
    ) {
        fetchToken(loginData, onSuccess, onError)
    }

    // The stored token keeps its expiry as an absolute time
    private fun persistToken(tokenInfo: UserTokenInfo) {
        // Example: a validity of 3,600,000 ms received at time T is saved as T+3,600,000; a
        // missing validity is saved as the current time.
        val newToken = UserTokenInfo(
            tokenInfo.accessToken,
            tokenInfo.permissions,
            (tokenInfo.timeTokenIsValid ?: 0L) + System.currentTimeMillis()
        )
        val tokenJson = JsonUtil.toJson(newToken)
        CustomApplication.instance.let {
            PrefsHelper.putValue(getPreferences(it), "authTokenInfoKey", tokenJson)
        }
    }

    fun clearSession() {
        clearStoredToken()
        email = null
        password = null
        cachedToken = null
        // Only login requests are cancelled, since refreshRole uses its own container;
        // tokenExpiryTime and selectedAccount keep their values.
        pendingRequest.dispose()
    }

    fun loadCredentials(context: Context): Boolean {
        val user: UserLogin? = UserSession.getUser(context)
        if (user == null) {
            return false
        }
        // Blank fields leave the held credentials unchanged, yet the method still returns true
        // because a user record exists.
        if (!user.login.isNullOrBlank() &&
            !user.hashedPassword.isNullOrBlank()
        ) {
            email = user.login
            password = user.hashedPassword
        }
        return true
    }

    fun getEmail(): String? {
        return email
    }

    fun getSelectedAccount(): CompanyRole? {
        return selectedAccount
    }

    fun requireToken(actionOnError: (() -> Unit) = {}, consumer: (String) -> Unit) {
        hasCredentials()
        // Fast path with no storage or network access while the in-memory token has not expired.
        if (isTokenValid()) {
            consumer.invoke(cachedToken!!)
            return
        }
        authenticate(consumer, actionOnError)
    }

    fun storeSession(email: String, password: String, token: String, expiryDurationMs: Long) {
        cachedToken = token
        this.email = email
        this.password = password
        // Callers pass a remaining duration, not an absolute time; a negative duration produces an
        // already expired session.
        tokenExpiryTime = expiryDurationMs + System.currentTimeMillis()
    }

    fun isOwner(accountPanelData: AccountPanelData?): Boolean =
        email == accountPanelData?.ownerEmail

    fun saveLogin(user: UserLogin, tokenInfo: UserTokenInfo) {
        // Same persistence and session update as a network login, without callbacks; a null access
        // token is kept in memory as an empty string.
        persistToken(tokenInfo)
        storeSession(
            user.login!!, user.hashedPassword!!,
            tokenInfo.accessToken.orEmpty(),
            tokenInfo.timeTokenIsValid ?: -1
        )
    }

    fun refreshRole(roleId: Long?, onFinish: (() -> Unit)) {
        roleId?.let {
            requireToken({ onFinish() }, { token ->
                val pending = CompositeDisposable()
                RestApiServerConnectivityManager.connectToAccountServer(
                    pending,
                    { api -> api.getAlarmStation(token, roleId, "role") },
                    { response ->
                        pending.dispose()
                        // selectedAccount changes only on a successful response whose body reports
                        // no error; any other outcome keeps the previous role.
                        if (response.isSuccessful) {
                            response.body()?.takeUnless { it.isAnyError() }?.let { body ->
                                selectedAccount = body.result?.companyRole
                            }
                        }
                        // onFinish runs after a response of any status, after a request error, and
                        // through requireToken's error callback when no token can be obtained.
                        onFinish()
                    },
                    { pending.dispose(); onFinish() }
                )
            })
        } ?: run {
            // A null roleId clears the selection without any request.
            selectedAccount = null
            onFinish()
        }
    }
}
