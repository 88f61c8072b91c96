/*
 * A hand-run tour that launches the app with fresh StandInServer data and prints each screen's
 * texts while it follows up to three activities the app starts.
 */
package org.dorbezo.mss

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * README's start command (not part of the test run): starts the stand-in servers, launches the app
 * from its launcher entry under Robolectric and prints what each screen shows as the app moves on.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        AppDriver.server()
        val driver = AppDriver()
        val splash = driver.launch()
        println("== ${splash.javaClass.simpleName} (application ${driver.app.javaClass.simpleName})")
        println(driver.texts().joinToString("\n") { "  $it" })
        repeat(3) {
            // A predicate of true gives one idle round in which the app can start its next
            // activity.
            driver.waitFor("the app to move on") { true }
            // return@repeat only skips this round; the next round checks again.
            val next = driver.followStarted() ?: return@repeat
            driver.waitFor("$next to draw", 3000) { driver.texts().isNotEmpty() }
            println("== ${next.substringAfterLast('.')}")
            println(driver.texts().joinToString("\n") { "  $it" })
        }
    }
}
