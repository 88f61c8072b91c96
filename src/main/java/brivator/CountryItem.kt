/*
 * Holds a country code that Gson reads from a "value" field, and renders it as a flag emoji
 * followed by the country's name in the device's default locale.
 */
package brivator

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class CountryItem(


    @SerializedName("value")
    val countryCode: String
) {
    fun toDisplayString():String{
        val locale = Locale("", countryCode)
        val displayName =  locale.displayCountry
        return toFlagEmoji(countryCode) + "  "+displayName
    }
    // Turns each letter of the country code into its regional indicator symbol
    private fun toFlagEmoji(country: String): String {
        // The offset maps 'A' (65) to 127462, so 'D' (68) becomes 68 - 65 + 127462 = 127465; only
        // the letters A–Z give regional indicators.
        return country
            .uppercase(Locale.US)
            .map { char -> Character.codePointAt(char.toString(), 0) - 65 + 127462 }
            .map { codePoint -> Character.toChars(codePoint) }
            .joinToString(separator = "") { charArray -> String(charArray) }
    }

    override fun toString(): String = "CountriesAlarmStation(value=$countryCode)"
}
