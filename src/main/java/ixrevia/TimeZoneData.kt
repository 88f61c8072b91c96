/*
 * Pairs a zone name with its GMT offset and country code.
 */
package ixrevia

data class TimeZoneData(val name: String, private val gmtValue: String, val countryCode: String) {

    fun getDisplayName() = "$name $gmtValue"
}
