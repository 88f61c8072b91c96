/*
 * Robolectric tests of logging in, signing up, e-mail confirmation and password reset, driven
 * through AppDriver, with each outcome checked on screen or in StandInServer's records. setUp
 * prepares the server, wipes the in-memory session and puts the driver online, so every test
 * starts logged out with network. The helpers chain steps: openLogin underlies logIn, openSignUp
 * and requestReset. resendConfirmation brings an unverified account up to a mailed code, which
 * verifyEmailFromLink then uses. buttonEnabled reads Compose semantics to tell whether a button
 * takes taps, which its visible text cannot show.
 */
package org.dorbezo.mss

import android.content.Intent
import android.net.Uri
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
import standin.StandInServer

/** Account jobs: log in, sign up, terms, e-mail confirmation, password reset. */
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


    /**
     * Returns null when the server has no account for the e-mail; otherwise the JSON is read as an
     * object.
     */
    private fun account(email: String): JsonObject? =
        StandInServer.accountJson(email)?.let { JsonParser.parseString(it).asJsonObject }

    private fun openLogin() {
        driver.launch()
        driver.waitForActivity(UserLoginActivity::class.java)
    }

    private fun logIn(email: String, password: String) {
        openLogin()
        driver.type("Email", email)
        driver.type(passwordLabel, password)
        driver.click(str(R.string.feature_login_sign_in))
    }

    private fun openSignUp() {
        openLogin()
        driver.click(str(R.string.feature_login_sign_up))
        driver.waitForActivity(RegistrationActivity::class.java)
        // Waiting for the terms link's text makes sure the Compose form has drawn before anything
        // is typed.
        driver.waitFor("the sign-up form") { driver.shows(str(R.string.feature_sign_up_client_submit_link)) }
    }

    /** Whether the button of the last Compose node showing a text that [match]es takes taps. */
    private fun buttonEnabled(match: (String) -> Boolean): Boolean? {
        var found: SemanticsNode? = null
        fun visit(n: SemanticsNode) {
            // A node with several text parts is matched as one string joined by spaces.
            val text = n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
            if (text != null && match(text)) found = n
            n.children.forEach(::visit)
        }
        driver.roots().forEach { root -> walkViews(root) { v -> if (v is RootForTest) visit(v.semanticsOwner.unmergedRootSemanticsNode) } }
        var cur = found ?: return null
        // In the unmerged tree the text node itself carries no click action; the action sits on an
        // enclosing node.
        while (cur.config.getOrNull(SemanticsActions.OnClick) == null) cur = cur.parent ?: return null
        return cur.config.getOrNull(SemanticsProperties.Disabled) == null
    }

    /**
     * The walk is pre-order and depth-first: the view first, then each child's subtree in order.
     */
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
        // Passing false makes the account unverified, so its login stops at the confirmation
        // screen.
        StandInServer.createAccount(email, "Secret123", false)
        logIn(email, "Secret123")
        driver.waitForActivity(RegistrationActivity::class.java)
        driver.waitFor("the confirmation screen") { driver.shows(str(R.string.feature_sign_up_complete_title)) }
        // Locked: the button shows the countdown and takes no taps
        assertEquals(false, buttonEnabled { it.matches(Regex("(\\d+:)?\\d\\d")) })
        // No code has been mailed while the lock runs.
        assertNull(StandInServer.lastConfirmationCode(email))
        val resend = str(R.string.feature_sign_up_resend_email)
        // The 40000 ms limit leaves room for the resend lock to run out before the label comes
        // back.
        driver.waitFor("the resend countdown to end", 40000) { driver.shows(resend) }
        driver.click(resend)
        driver.waitFor("the stand-in to mail a code") { StandInServer.lastConfirmationCode(email) != null }
    }

    /** Forgot password on the login screen: the stand-in mails a reset code. */
    private fun requestReset(email: String) {
        openLogin()
        driver.click(str(R.string.feature_login_forgot_password))
        driver.waitForActivity(RestorePasswordActivity::class.java)
        driver.type("Email", email)
        driver.click(str(R.string.base_button_send))
        driver.waitFor("the check-mail screen") { driver.shows(str(R.string.features_reset_password_check_email)) }
    }

    /** E-mail and password on the login screen open the panel list. */
    @Test
    fun logIn() {
        logIn("demo@example.com", "demo1234")
        driver.waitForActivity(ManageableDevicesActivity::class.java)
    }

    /** The login screen's sign-up link; the stand-in then holds the new, unverified account. */
    @Test
    fun signUp() {
        openSignUp()
        driver.type("Email", "new@example.com")
        driver.type(passwordLabel, "Secret123")
        driver.toggle()
        driver.click(str(R.string.feature_login_sign_up))
        driver.waitFor("the confirmation screen") { driver.shows(str(R.string.feature_sign_up_complete_title)) }
        val acc = account("new@example.com")
        assertNotNull(acc)
        // The password is stored as an MD5 hash, and email_verified stays false until the address
        // is confirmed.
        assertEquals(StandInServer.md5("Secret123"), acc!!.get("password").asString)
        assertFalse(acc.get("email_verified").asBoolean)
    }

    /** Harmless mistake: an e-mail without "@" is refused on the sign-up form; no account is made. */
    @Test
    fun signUpWithBadEmailIsRefused() {
        // Accounts are counted first, so the end can show that no account was added under any
        // spelling of the e-mail.
        val accounts = JsonParser.parseString(StandInServer.accountsJson()).asJsonArray.size()
        openSignUp()
        driver.type("Email", "new.example.com")
        driver.type(passwordLabel, "Secret123")
        driver.toggle()
        // The format message appears from the input alone, before any tap.
        driver.waitFor("the format message") { driver.shows(str(R.string.base_error_incorrect_format)) }
        val signUp = str(R.string.feature_login_sign_up)
        assertEquals(false, buttonEnabled { it == signUp })
        // The button is tapped anyway, to show that a disabled button sends nothing to the server.
        driver.click(signUp)
        driver.waitFor("the app to settle") { true }
        assertNull(account("new.example.com"))
        assertEquals(accounts, JsonParser.parseString(StandInServer.accountsJson()).asJsonArray.size())
    }

    /** The terms link on the sign-up form shows the terms of service. */
    @Test
    fun readTerms() {
        openSignUp()
        driver.click(str(R.string.feature_sign_up_client_submit_link))
        driver.waitFor("the terms") { driver.shows(str(R.string.feature_sign_up_terms_text)) }
    }

    /** An unverified login lands on the confirmation screen; resend is locked, then mails a code. */
    @Test
    fun confirmEmailResend() {
        resendConfirmation("late@example.com")
        // Resending a code leaves the account unverified.
        assertFalse(account("late@example.com")!!.get("email_verified").asBoolean)
    }

    /** The mailed confirm link opens the app, which verifies the e-mail and opens the panel list. */
    @Test
    fun verifyEmailFromLink() {
        resendConfirmation("late@example.com")
        // This uses the link for the code that resendConfirmation had mailed.
        driver.launch(link(StandInServer.lastConfirmationLink("late@example.com")))
        // The link passes through the registration screen first and moves on to the panel list
        // once the e-mail is verified.
        driver.waitForActivity(RegistrationActivity::class.java)
        driver.waitForActivity(ManageableDevicesActivity::class.java)
        assertTrue(account("late@example.com")!!.get("email_verified").asBoolean)
    }

    /** Forgot password on the login screen; the stand-in mails a reset code. */
    @Test
    fun restorePassword() {
        requestReset("demo@example.com")
        driver.waitFor("the reset mail") { StandInServer.lastResetCode("demo@example.com") != null }
    }

    /** The reset link sets a new password; the app then logs in with it and opens the panel list. */
    @Test
    fun newPasswordFromResetLink() {
        requestReset("demo@example.com")
        // The link exists only once the server has mailed it.
        driver.waitFor("the reset mail") { StandInServer.lastResetLink("demo@example.com") != null }
        driver.launch(link(StandInServer.lastResetLink("demo@example.com")))
        driver.waitForActivity(EnterNewPasswordActivity::class.java)
        driver.type(passwordLabel, "Changed123")
        driver.click(str(R.string.base_button_send))
        // After sending, the app starts again at the splash screen and logs in with the new
        // password.
        driver.waitForActivity(SplashActivity::class.java)
        driver.waitForActivity(ManageableDevicesActivity::class.java)
        assertEquals(StandInServer.md5("Changed123"), account("demo@example.com")!!.get("password").asString)
    }
}
