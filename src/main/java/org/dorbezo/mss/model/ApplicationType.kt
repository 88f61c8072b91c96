/*
 * Lists the application request types, each with the string value it carries.
 */
package org.dorbezo.mss.model

enum class ApplicationType(val value: String){
    PutOnService("PUT_ON_SERVICE"),
    RefuseService("REFUSE_SERVICE"),
    PutOnMonitoring("PUT_PANEL_ON_MONITORING"),
    RefuseMonitoring("REFUSE_PANEL_FROM_MONITORING"),
}
