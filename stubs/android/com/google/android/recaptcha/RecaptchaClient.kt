// Stand-in for reCAPTCHA Enterprise for Android (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.android.recaptcha

interface RecaptchaClient {
    suspend fun execute(action: RecaptchaAction): Result<String>
}
