/*
 * Finds the brand or operator name for a combined MCC and MNC number in a JSON table stored as a
 * raw resource. It returns null for a null code or when no entry matches.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.adding.GsmOperatorData
import app.auth.JsonUtil
import org.dorbezo.mss.R

fun getOperatorName(context: Context, mccMnc: Int?): String? {
    if (mccMnc == null) {
        return null
    }

    // The table is read and parsed again on every call.
    val json = JsonUtil.readRawResource(context, R.raw.mcc_mnc_table)
    val gsmOperators = JsonUtil.fromJson(json, Array<GsmOperatorData>::class.java)
    val mccMncString = mccMnc.toString()
    // mcc and mnc are joined as text, e.g. "260" + "01" gives "26001", matching 26001; first match
    // wins.
    val gsmOperatorData = gsmOperators.firstOrNull({ it.mcc + it.mnc == mccMncString})
    return gsmOperatorData?.getBrandOrOperator()
}
