/*
 * Lists eight currencies, each pairing its three-letter code with a string resource for its short
 * title and an integer resource for its numeric code.
 */
package app.auth

import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import org.dorbezo.mss.R

/**
 * shortForm and numericCode hold resource IDs, so they must be resolved through Resources.
 */
enum class Currency2(val code: String, @StringRes val shortForm: Int, @IntegerRes val numericCode: Int) {
    UAH("UAH", R.string.title_uah, R.integer.numeric_code_uah),
    RUB("RUB", R.string.title_rub, R.integer.numeric_code_rub),
    USD("USD", R.string.title_usd, R.integer.numeric_code_usd),
    EUR("EUR", R.string.title_eur, R.integer.numeric_code_eur),
    MDL("MDL", R.string.title_mdl, R.integer.numeric_code_mdl),
    KZT("KZT", R.string.title_kzt, R.integer.numeric_code_kzt),
    AUD("AUD", R.string.title_aud, R.integer.numeric_code_aud),
    PLN("PLN", R.string.title_pln, R.integer.numeric_code_pln)
}
