package org.dorbezo.mss

import org.dorbezo.mss.remoteConfig.UserLoginActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /** A1: the launcher opens SplashActivity in CustomApplication; with nothing saved it routes to login. */
    @Test
    fun firstStartWithNothingSavedRoutesToLogin() {
        val driver = AppDriver()
        val splash = driver.launch()
        assertTrue(splash is SplashActivity)
        assertTrue(driver.app is CustomApplication)
        driver.waitForActivity(UserLoginActivity::class.java)
    }
}
