// Stand-in for reCAPTCHA Enterprise for Android (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.android.recaptcha

import android.app.Application
import java.security.SecureRandom
import java.util.Base64

object Recaptcha {

    /** Always succeeds; the client's tokens are random strings (nothing checks them here). */
    suspend fun getClient(application: Application, siteKey: String): Result<RecaptchaClient> =
        Result.success(StandInClient)

    private object StandInClient : RecaptchaClient {
        private val random = SecureRandom()

        // Ignores the action, which real reCAPTCHA tokens carry for server-side assessment.
        override suspend fun execute(action: RecaptchaAction): Result<String> {
            val bytes = ByteArray(48)
            random.nextBytes(bytes)
            return Result.success(Base64.getUrlEncoder().withoutPadding().encodeToString(bytes))
        }
    }
}
