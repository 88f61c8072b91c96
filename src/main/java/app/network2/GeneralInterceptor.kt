/*
 * Adds headers to every outgoing request of one Retrofit service. A language from LanguageStore is
 * added when the caller set none. For the account service it adds a client marker, and on
 * configured paths also a reCAPTCHA token. The service class given at construction decides whether
 * the account branch runs.
 */
package app.network2

import app.auth.LanguageStore
import app.network3.AccountApi
import com.google.android.recaptcha.RecaptchaAction
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import org.dorbezo.mss.CustomApplication

class GeneralInterceptor(
    private val apiClass: Class<*>
) : Interceptor {

    companion object {}

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // Ensure Accept-Language header present
        if (request.header("Accept-Language") == null) {
            val language = LanguageStore.language
            request = request.newBuilder()
                .addHeader("Accept-Language", language)
                .method(request.method(), request.body())
                .build()
        }

        // Special handling for AccountApi requests: attach recaptcha tokens if configured
        if (apiClass == AccountApi::class.java) {
            var builder = request.newBuilder()
                .addHeader("User-Info", "android")
            // determine path
            val httpUrl = request.url()
            val path = httpUrl.encodedPath()
            // check configured recaptcha paths
            val captchaPaths = CustomApplication.getAccounts()
            // Picks the first configured prefix that the encoded path starts with, and that prefix
            // also becomes the reCAPTCHA action name. A null or empty list means no token is
            // attached.
            val matchedPath = captchaPaths?.firstOrNull { path.startsWith(it) }
            if (matchedPath != null) {
                // attempt to get a token synchronously using runBlocking
                val token = runBlocking {
                    // Blocks the OkHttp worker thread until the token call finishes. Without a
                    // client, the request goes out with no token.
                    val client = CustomApplication.getRecaptchaClient() ?: return@runBlocking null
                    val action = RecaptchaAction.custom(matchedPath)
                    client.execute(action)
                }
                if (token != null) {
                    // execute yields a Kotlin Result, so a failed token fetch only leaves out the
                    // Info-Token header and does not fail the request.
                    val tokenString = token.getOrNull()
                    if (tokenString != null) {
                        builder = builder.addHeader("Info-Token", tokenString)
                    }
                }
            }
            request = builder.build()
        }

        request.toString()
        val response = chain.proceed(request)
        response.toString()
        return response
    }
}
