/*
 * Names the server kinds whose override addresses are stored per environment.
 */
package app.network2

/** Server function types */
enum class ServerFunction {
    ACCOUNT,

    EVENT,

    PANEL_NODE,

    INTEGRATION,

    DISCOVERY,

    NOTY,

    STATISTIC
}
