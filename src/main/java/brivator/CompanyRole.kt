/*
 * Enumerates three company roles, and each value string equals its constant's name.
 */
package brivator

enum class CompanyRole(val value: String) {
    MIXED_COMPANY("MIXED_COMPANY"),
    MONITORING_COMPANY("MONITORING_COMPANY"),
    SERVICE_COMPANY("SERVICE_COMPANY")
}
