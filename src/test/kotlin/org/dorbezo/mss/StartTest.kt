/*
 * Robolectric tests of how the app starts: SplashActivity sends a launch with nothing saved to
 * UserLoginActivity, and one with a saved login to ManageableDevicesActivity. The second test
 * first logs in through the login screen so the credentials are saved, then drops the session and
 * relaunches.
 */
package org.dorbezo.mss

import app.auth.AuthorizedUser
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity
import org.dorbezo.mss.remoteConfig.UserLoginActivity
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** The launcher opens SplashActivity in CustomApplication; with nothing saved it routes to login. */
    @Test
    fun firstStartWithNothingSavedRoutesToLogin() {
        val driver = AppDriver()
        val splash = driver.launch()
        assertTrue(splash is SplashActivity)
        assertTrue(driver.app is CustomApplication)
        driver.waitForActivity(UserLoginActivity::class.java)
    }

    /** After one login the saved credentials take a fresh launch straight to the panel list. */
    @Test
    fun startWithSavedCredentialsOpensPanelList() {
        AppDriver.server()
        AuthorizedUser.clearSession()
        val driver = AppDriver()
        driver.online()
        driver.launch()
        driver.waitForActivity(UserLoginActivity::class.java)
        driver.type("Email", "demo@example.com")
        driver.type(driver.app.getString(R.string.feature_password_title), "demo1234")
        driver.click(driver.app.getString(R.string.feature_login_sign_in))
        driver.waitForActivity(ManageableDevicesActivity::class.java)

        // A fresh launch with only the saved e-mail and password: the session and its token are dropped
        AuthorizedUser.clearSession()
        // Drains the queue of activities started so far, so the peek below only sees what the new
        // launch starts.
        while (shadowOf(driver.app).nextStartedActivity != null) Unit
        driver.launch()
        // The assertion inside the wait fails at once if Splash heads for login, rather than
        // letting the wait run out; any other next activity ends the wait.
        driver.waitFor("the splash to go on") {
            val next = shadowOf(driver.app).peekNextStartedActivity()?.component?.className
            assertNotEquals(UserLoginActivity::class.java.name, next)
            next != null
        }
        driver.waitForActivity(ManageableDevicesActivity::class.java)
    }
}
