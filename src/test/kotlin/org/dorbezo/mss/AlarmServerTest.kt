package org.dorbezo.mss

import org.dorbezo.mss.panelOperation.SessionActivity
import org.junit.Test
import standin.StandInServer

/** Jobs of issue 15: the "Alarm server" tab (BrivaTorFragment) and monitoring companies (I1-I9). */
class AlarmServerTest : SessionSteps() {
    private val office = StandInServer.serialOf("00:08:B7:60:00:06")
    private fun dump(tag: String) = runCatching { driver.waitFor(tag, 3000) { false } }.onFailure { println("SCREEN $tag " + it.message) }

    private fun openOfficeAlarmServer() {
        driver.openPanelList("tech@mixed.example", "tech1234")
        driver.waitForPanelRow("Guarded office")
        driver.click(driver.panelRow("Guarded office")!!)
        driver.waitForActivity(SessionActivity::class.java)
        driver.waitFor("the system tab") { driver.shows("Hall PIR") }
        tapTab(3)
    }

    /** I1 */
    @Test
    fun viewAlarmServer() {
        openOfficeAlarmServer()
        dump("I1")
    }

    /** I9 */
    @Test
    fun revokeApplication() {
        StandInServer.applyToCompany(home, 1)
        openSession()
        driver.waitFor("the system tab") { driver.shows("Hall PIR") }
        tapTab(3)
        driver.waitFor("card") { driver.shows(str(R.string.feature_application_select_company_header)) }
        driver.click(str(R.string.feature_application_select_company_header))
        dump("9a")
        driver.click(str(R.string.base_button_view))
        dump("9b")
        driver.click(str(R.string.feature_application_cancel_request))
        dump("9c")
        println("APPS " + StandInServer.applicationsJson())
    }
}
