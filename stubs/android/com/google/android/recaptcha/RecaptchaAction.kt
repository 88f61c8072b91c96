// Stand-in for reCAPTCHA Enterprise for Android (not served here / cannot run under Robolectric): only the members the app calls.
package com.google.android.recaptcha

class RecaptchaAction private constructor(private val action: String) {

    companion object {
        fun custom(customAction: String): RecaptchaAction = RecaptchaAction(customAction)
    }
}
