/*
 * Defines the app's screen routes and builds two string forms of each. One is a graph pattern with
 * one "/{name}" placeholder per declared argument. The other is a concrete path with one "/value"
 * segment per supplied value.
 */
package org.dorbezo.mss.compose

enum class NavigationRoute(val route: String, val arguments: List<String> = emptyList()) {
    SignUpStart(route = "sign_up_start"),
    SignUpTerms(route = "sign_up_terms"),
    SignUpEmail(route = "sign_up_email", arguments = listOf("email", "hashed_password")),
    PanelAddStart(route = "panel_add_start"),
    PanelAddBySerial(route = "panel_add_by_serial"),
    PanelAddByBluetooth(route = "panel_add_by_bluetooth"),
    PanelAddSelectCountry(route = "panel_add_select_country"),
    PanelAddSelectTimezone(route = "panel_add_select_timezone"),
    PanelAddToAccount(route = "panel_add_to_account"),
    PanelAddSuccess(route = "panel_add_success");

    /**
     * For SignUpEmail this gives "sign_up_email/{email}/{hashed_password}"; a route without
     * arguments returns just its route string.
     */
    fun toRouteForGraph(): String {
        return "$route${arguments.joinToString(separator = "") { "/{$it}" }}"
    }

    /**
     * Values are appended in list order and must line up with arguments by position;
     * listOf("a","b") on SignUpEmail gives "sign_up_email/a/b".
     */
    fun toRouteForNavigation(values: List<String> = emptyList()): String {
        return "$route${values.joinToString(separator = "") { "/$it" }}"
    }
}
