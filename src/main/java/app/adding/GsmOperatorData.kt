/*
 * Gson-mapped mobile operator entry with required mcc and mnc codes; getBrandOrOperator returns
 * brand, else operator, and null when neither is set.
 */
package app.adding

import com.google.gson.annotations.SerializedName

data class GsmOperatorData(
    @SerializedName("brand") val brand: String?,
    @SerializedName("operator") val operator: String?,
    @SerializedName("mcc") val mcc: String,
    @SerializedName("mnc") val mnc: String
) {
    fun getBrandOrOperator(): String? {
        return brand ?: operator
    }
}
