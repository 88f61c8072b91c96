/*
 * Robolectric tests that drive the app's account and profile screens through AppDriver, then check
 * the result on screen or in the account JSON held by StandInServer. setUp runs before each test
 * and wipes the in-memory session. logIn, openPanelList and openProfile build on one another, each
 * adding a step and a wait, so a test starts from the deepest one it needs. account and field read
 * the server's stored account, which lets a test wait until a change has reached the server
 * instead of relying on the UI.
 */
package org.dorbezo.mss

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.NumberPicker
import app.auth.AuthorizedUser
import app.session.UserSession
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.dorbezo.mss.profile.ProfileActivity
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity
import org.dorbezo.mss.remoteConfig.UserLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Account jobs: invitation, forced password change, role change, profile, menu. */
@RunWith(RobolectricTestRunner::class)
class AccountProfileTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own driver.
     */
    private val driver = AppDriver()
    /**
     * Labels are looked up from resources, so the steps follow the app's own strings instead of
     * copies of them.
     */
    private fun str(id: Int) = driver.app.getString(id)
    private val passwordLabel get() = str(R.string.feature_password_title)

    @Before
    fun setUp() {
        AppDriver.server()
        // A fresh process holds no session in memory (the app's objects outlive a test here)
        AuthorizedUser.clearSession()
    }

    /**
     * Returns null when the server has no account for the e-mail, or when its JSON is not an
     * object, such as a literal null.
     */
    private fun account(email: String): JsonObject? =
        StandInServer.accountJson(email)?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonObject }?.asJsonObject

    /**
     * Missing and JSON-null fields give null, and other primitives come back as text. A stored
     * false therefore reads as "false" and a number 2 as "2", which is how the assertions compare
     * them.
     */
    private fun field(email: String, name: String): String? =
        account(email)?.get(name)?.takeUnless { it.isJsonNull }?.asString

    /** Starts the app, logs in on the login screen and waits for the panel list. */
    private fun logIn(email: String, password: String) {
        driver.online()
        driver.launch()
        driver.waitForActivity(UserLoginActivity::class.java)
        // The e-mail field is found by the literal label "Email", not by a string resource.
        driver.waitFor("the login form") { driver.shows("Email") }
        driver.type("Email", email)
        driver.type(passwordLabel, password)
        // The method returns right after the tap, so callers wait for whichever screen the login
        // should lead to.
        driver.click(str(R.string.feature_login_sign_in))
    }

    private fun openPanelList(email: String, password: String) {
        logIn(email, password)
        driver.waitForActivity(ManageableDevicesActivity::class.java)
    }

    private fun openProfile(email: String, password: String) {
        openPanelList(email, password)
        driver.clickMenu(str(R.string.menu_engineer_profile))
        driver.waitForActivity(ProfileActivity::class.java)
        // The wait ends when the e-mail appears and the in-process status has gone, so later taps
        // land on rows that have loaded.
        driver.waitFor("the profile to load") {
            driver.shows(email) && !driver.shows(str(R.string.feature_application_status_in_process))
        }
    }

    /** The deep link as the system hands it to the app's link filter. */
    private fun link(url: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse(url), driver.app, SplashActivity::class.java)

    /** The invite link logs the employee in and the registration dialog sets the new password. */
    @Test
    fun acceptInvitation() {
        // Only the link is used and the temporary password is never typed, because opening the
        // link is what logs the employee in.
        val url = StandInServer.inviteUser("worker@example.com", "Temp0000")
        driver.online()
        driver.launch(link(url))
        driver.waitFor("the registration dialog") { driver.shows(str(R.string.base_registration)) }
        driver.type(passwordLabel, "Worker123")
        driver.click(str(R.string.feature_login_sign_up))
        driver.waitForActivity(ManageableDevicesActivity::class.java)
        // The server stores MD5 hashes, so the expected value is hashed the same way.
        assertEquals(StandInServer.md5("Worker123"), field("worker@example.com", "password"))
        // This is compared as text because field returns every primitive as a string.
        assertEquals("false", field("worker@example.com", "password_should_change"))
    }

    /** An account that must change its password gets the change dialog right after login. */
    @Test
    fun forcedPasswordChangeAtLogin() {
        StandInServer.inviteUser("forced@example.com", "Temp0000")
        // The login uses the invitation's temporary password, and the change dialog must appear
        // before the panel list.
        logIn("forced@example.com", "Temp0000")
        driver.waitFor("the password dialog") { driver.shows(str(R.string.feature_password_update_header)) }
        driver.type(passwordLabel, "Forced123")
        driver.click(str(R.string.base_button_save))
        driver.waitForActivity(ManageableDevicesActivity::class.java)
        assertEquals(StandInServer.md5("Forced123"), field("forced@example.com", "password"))
    }

    /** The change-role link, opened while logged in, accepts the company's role. */
    @Test
    fun acceptRoleChange() {
        // The last argument is true here, whereas AccountTest passes false to get an unverified
        // account, so this login reaches the panel list directly.
        StandInServer.createAccount("role@example.com", "Role1234", true)
        openPanelList("role@example.com", "Role1234")
        // The station id 2 given to the link is what the last assertion expects back as "2".
        val url = StandInServer.roleChangeLink("role@example.com", 2, "SERVICE_COMPANY")
        driver.launch(link(url))
        driver.waitFor("the change-role dialog") { driver.shows(str(R.string.feature_change_role_accept)) }
        driver.click(str(R.string.feature_change_role_accept))
        // The wait polls the server's record, since only that record shows the acceptance went
        // through.
        driver.waitFor("the role to change") { field("role@example.com", "role") == "SERVICE_COMPANY" }
        assertEquals("2", field("role@example.com", "alarm_station_id"))
    }

    /** ⋮ Profile shows the account's name and e-mail from the server. */
    @Test
    fun viewProfile() {
        // The demo account is not created here because StandInServer already holds it.
        openProfile("demo@example.com", "demo1234")
        // The !! fails the test outright if the server holds no name.
        driver.waitFor("the name") { driver.shows(field("demo@example.com", "pib")!!) }
    }

    /** The password row opens the change dialog; the server then holds the new password. */
    @Test
    fun changePassword() {
        StandInServer.createAccount("pw@example.com", "Old12345", true)
        openProfile("pw@example.com", "Old12345")
        driver.clickId(R.id.fieldViewPassword)
        driver.type(passwordLabel, "New12345")
        driver.click(str(R.string.base_button_save))
        // The wait polls until the stored hash matches, since the save reaches the server some
        // time after the tap.
        driver.waitFor("the new password") { field("pw@example.com", "password") == StandInServer.md5("New12345") }
    }

    /** The name row opens the name dialog; the server then holds the new name. */
    @Test
    fun changeName() {
        StandInServer.createAccount("name@example.com", "Name1234", true)
        openProfile("name@example.com", "Name1234")
        driver.clickId(R.id.tvUserFullName)
        // The text is set on the dialog's field by its id instead of being typed by label.
        driver.view<EditText>(R.id.etEditText).setText("Ann Installer")
        driver.click(str(R.string.base_button_change))
        driver.waitFor("the new name") { field("name@example.com", "pib") == "Ann Installer" }
    }

    /** The language row opens a picker; the server then holds the chosen language. */
    @Test
    fun changeLanguage() {
        StandInServer.createAccount("lang@example.com", "Lang1234", true)
        openProfile("lang@example.com", "Lang1234")
        driver.clickId(R.id.fieldViewLanguage)
        // The picker's positions follow languageList, so the index of "uk" in that list selects
        // that language.
        val codes = ProfileActivity.languageList.value!!.map { it.code }
        driver.view<NumberPicker>(R.id.npEditFieldSensorSectionNumberPicker).value = codes.indexOf("uk")
        driver.click(str(R.string.base_button_save))
        driver.waitFor("the new language") { field("lang@example.com", "preferred_language") == "uk" }
    }

    /** With the box ticked and the right password the account is deleted and the app logs out. */
    @Test
    fun deleteAccount() {
        StandInServer.createAccount("gone@example.com", "Gone1234", true)
        openProfile("gone@example.com", "Gone1234")
        driver.click(str(R.string.feature_delete_own_account_header))
        // This ticks the dialog's box before the password is entered.
        driver.toggle()
        driver.type(passwordLabel, "Gone1234")
        driver.click(str(R.string.base_button_delete))
        // account() returns null once the server no longer holds the e-mail.
        driver.waitFor("the account to go") { account("gone@example.com") == null }
    }

    /** Harmless mistake: a wrong password is refused on the phone and the account stays. */
    @Test
    fun deleteAccountWithWrongPasswordIsRefused() {
        StandInServer.createAccount("stay@example.com", "Stay1234", true)
        openProfile("stay@example.com", "Stay1234")
        driver.click(str(R.string.feature_delete_own_account_header))
        driver.toggle()
        driver.type(passwordLabel, "Wrong1234")
        driver.click(str(R.string.base_button_delete))
        driver.waitFor("the refusal") { driver.shows(str(R.string.feature_wrong_password)) }
        // The refusal shows on the phone, and the account still being on the server shows that no
        // deletion went through.
        assertNotNull(account("stay@example.com"))
    }

    /** ⋮ Exit logs out: the saved session is cleared and the login screen opens. */
    @Test
    fun logOut() {
        openPanelList("demo@example.com", "demo1234")
        driver.clickMenu(str(R.string.menu_enginner_exit))
        driver.waitForActivity(UserLoginActivity::class.java)
        // The stored credentials are checked as well as the screen, since the login screen alone
        // would not show whether they were cleared.
        assertFalse(UserSession.hasCredentials(driver.app))
    }

    /** ⋮ Panels on the profile screen goes back to the panel list. */
    @Test
    fun backToPanelList() {
        openProfile("demo@example.com", "demo1234")
        driver.clickMenu(str(R.string.menu_enginner_panels))
        driver.waitForActivity(ManageableDevicesActivity::class.java)
    }

    /** When the store has an update, the ⋮ menu offers it and opens the store listing. */
    @Test
    fun updateApp() {
        // The flag lives in the factory and outlasts this test. The finally block resets it even
        // when an assertion fails, so later tests see no update.
        AppUpdateManagerFactory.setUpdateAvailableForTest(true)
        try {
            openPanelList("demo@example.com", "demo1234")
            val update = str(R.string.menu_app_update_available)
            // The wait holds until the item is in the menu instead of assuming it is there at
            // once.
            driver.waitFor("the update item") { driver.menuItems().any { it.title == update } }
            driver.clickMenu(update)
            // Robolectric records started activities instead of running them, so the next recorded
            // one is the store intent.
            val store = shadowOf(driver.app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            // The store listing URL must name this app's package after details?id=.
            assertTrue(store.dataString!!.contains("details?id=${driver.app.packageName}"))
        } finally {
            AppUpdateManagerFactory.setUpdateAvailableForTest(false)
        }
    }
}
