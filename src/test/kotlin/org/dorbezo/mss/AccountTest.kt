package org.dorbezo.mss

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.auth.AuthorizedUser
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.dorbezo.mss.profile.EnterNewPasswordActivity
import org.dorbezo.mss.profile.RestorePasswordActivity
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity
import org.dorbezo.mss.remoteConfig.UserLoginActivity
import org.dorbezo.mss.views.profile.RegistrationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

/** Account jobs A2-A8: log in, sign up, terms, e-mail confirmation, password reset. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val driver = AppDriver()
    private fun str(id: Int) = driver.app.getString(id)
    private val passwordLabel get() = str(R.string.feature_password_title)

    @Before
    fun setUp() {
        AppDriver.server()
        // A fresh process holds no session in memory (the app's objects outlive a test here)
        AuthorizedUser.clearSession()
        driver.online()
    }

    private fun type(label: String, value: String) { driver.type(label, value); driver.frames() }
    private fun click(text: String) { driver.frames(); driver.click(text); driver.frames() }
    private fun waitFor(what: String, timeoutMs: Long = 15000, done: () -> Boolean) =
        driver.waitFor(what, timeoutMs) { driver.frames(); done() }

    private fun account(email: String): JsonObject? =
        StandInServer.accountJson(email)?.let { JsonParser.parseString(it).asJsonObject }

    private fun openLogin() {
        driver.launch()
        driver.waitForActivity(UserLoginActivity::class.java)
    }

    private fun logIn(email: String, password: String) {
        openLogin()
        type("Email", email)
        type(passwordLabel, password)
        click(str(R.string.feature_login_sign_in))
    }

    private fun openSignUp() {
        openLogin()
        click(str(R.string.feature_login_sign_up))
        driver.waitForActivity(RegistrationActivity::class.java)
        waitFor("the sign-up form") { driver.shows(str(R.string.feature_sign_up_client_submit_link)) }
    }

    /** Whether the button of the last Compose node showing a text that [match]es takes taps. */
    private fun buttonEnabled(match: (String) -> Boolean): Boolean? {
        var found: SemanticsNode? = null
        fun visit(n: SemanticsNode) {
            val text = n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
            if (text != null && match(text)) found = n
            n.children.forEach(::visit)
        }
        driver.roots().forEach { root -> walkViews(root) { v -> if (v is RootForTest) visit(v.semanticsOwner.unmergedRootSemanticsNode) } }
        var cur = found ?: return null
        while (cur.config.getOrNull(SemanticsActions.OnClick) == null) cur = cur.parent ?: return null
        return cur.config.getOrNull(SemanticsProperties.Disabled) == null
    }

    private fun walkViews(v: android.view.View, each: (android.view.View) -> Unit) {
        each(v)
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walkViews(v.getChildAt(i), each)
    }

    /** The deep link as the system hands it to SplashActivity's VIEW filter. */
    private fun link(url: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse(url), driver.app, SplashActivity::class.java)
            .addCategory(Intent.CATEGORY_BROWSABLE)

    /** An unverified account logs in, waits out the resend lock and asks for the mail again. */
    private fun resendConfirmation(email: String) {
        StandInServer.createAccount(email, "Secret123", false)
        logIn(email, "Secret123")
        driver.waitForActivity(RegistrationActivity::class.java)
        waitFor("the confirmation screen") { driver.shows(str(R.string.feature_sign_up_complete_title)) }
        // Locked: the button shows the countdown and takes no taps
        assertEquals(false, buttonEnabled { it.matches(Regex("(\\d+:)?\\d\\d")) })
        assertNull(StandInServer.lastConfirmationCode(email))
        val resend = str(R.string.feature_sign_up_resend_email)
        waitFor("the resend countdown to end", 40000) { driver.shows(resend) }
        click(resend)
        waitFor("the stand-in to mail a code") { StandInServer.lastConfirmationCode(email) != null }
    }

    /** Forgot password on the login screen: the stand-in mails a reset code. */
    private fun requestReset(email: String) {
        openLogin()
        click(str(R.string.feature_login_forgot_password))
        driver.waitForActivity(RestorePasswordActivity::class.java)
        type("Email", email)
        click(str(R.string.base_button_send))
        waitFor("the check-mail screen") { driver.shows(str(R.string.features_reset_password_check_email)) }
    }

    /** A2: e-mail and password on the login screen open the panel list. */
    @Test
    fun logIn() {
        logIn("demo@example.com", "demo1234")
        driver.waitForActivity(ManageableDevicesActivity::class.java)
    }

    /** A3: the login screen's sign-up link; the stand-in then holds the new, unverified account. */
    @Test
    fun signUp() {
        openSignUp()
        type("Email", "new@example.com")
        type(passwordLabel, "Secret123")
        driver.toggle(); driver.frames()
        click(str(R.string.feature_login_sign_up))
        waitFor("the confirmation screen") { driver.shows(str(R.string.feature_sign_up_complete_title)) }
        val acc = account("new@example.com")
        assertNotNull(acc)
        assertEquals(StandInServer.md5("Secret123"), acc!!.get("password").asString)
        assertFalse(acc.get("email_verified").asBoolean)
    }

    /** Harmless mistake: an e-mail without "@" is refused on the sign-up form; no account is made. */
    @Test
    fun signUpWithBadEmailIsRefused() {
        openSignUp()
        type("Email", "new.example.com")
        type(passwordLabel, "Secret123")
        driver.toggle(); driver.frames()
        waitFor("the format message") { driver.shows(str(R.string.base_error_incorrect_format)) }
        val signUp = str(R.string.feature_login_sign_up)
        assertEquals(false, buttonEnabled { it == signUp })
        click(signUp)
        waitFor("the app to settle") { true }
        assertNull(account("new.example.com"))
        assertEquals(1, JsonParser.parseString(StandInServer.accountsJson()).asJsonArray.size())
    }

    /** A4: the terms link on the sign-up form shows the terms of service. */
    @Test
    fun readTerms() {
        openSignUp()
        click(str(R.string.feature_sign_up_client_submit_link))
        waitFor("the terms") { driver.shows(str(R.string.feature_sign_up_terms_text)) }
    }

    /** A5: an unverified login lands on the confirmation screen; resend is locked, then mails a code. */
    @Test
    fun confirmEmailResend() {
        resendConfirmation("late@example.com")
        assertFalse(account("late@example.com")!!.get("email_verified").asBoolean)
    }

    /** A6: the mailed confirm link opens the app, which verifies the e-mail and opens the panel list. */
    @Test
    fun verifyEmailFromLink() {
        resendConfirmation("late@example.com")
        driver.launch(link(StandInServer.lastConfirmationLink("late@example.com")))
        driver.waitForActivity(RegistrationActivity::class.java)
        driver.waitForActivity(ManageableDevicesActivity::class.java)
        assertTrue(account("late@example.com")!!.get("email_verified").asBoolean)
    }

    /** A7: forgot password on the login screen; the stand-in mails a reset code. */
    @Test
    fun restorePassword() {
        requestReset("demo@example.com")
        waitFor("the reset mail") { StandInServer.lastResetCode("demo@example.com") != null }
    }

    /** A8: the reset link sets a new password; the app then logs in with it and opens the panel list. */
    @Test
    fun newPasswordFromResetLink() {
        requestReset("demo@example.com")
        waitFor("the reset mail") { StandInServer.lastResetLink("demo@example.com") != null }
        driver.launch(link(StandInServer.lastResetLink("demo@example.com")))
        driver.waitForActivity(EnterNewPasswordActivity::class.java)
        type(passwordLabel, "Changed123")
        click(str(R.string.base_button_send))
        driver.waitForActivity(SplashActivity::class.java)
        driver.waitForActivity(ManageableDevicesActivity::class.java)
        assertEquals(StandInServer.md5("Changed123"), account("demo@example.com")!!.get("password").asString)
    }
}

/**
 * Lets Compose recompose and lay out as a device would: the paused main looper runs frames (15 ms
 * apart) only as its clock moves on, and nothing is drawn here, so layout is asked for directly.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
internal fun AppDriver.frames() = repeat(3) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    fun visit(v: android.view.View) {
        if (v is RootForTest) v.measureAndLayoutForTest()
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) visit(v.getChildAt(i))
    }
    roots().forEach(::visit)
}
