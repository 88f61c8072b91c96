/*
 * Builds a SpannableString that colors one substring inside a line, used to highlight a company
 * name.
 */
package profile.panellist

import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan

fun highlightSubstring(
    wholeString: String,
    substring: String,
    backgroundColor: Int?,
    foregroundColor: Int?
): SpannableString{
    // Only the first occurrence is colored, and when the substring is absent the text comes back
    // with no spans.
    val start = wholeString.indexOf(substring)
    val spannableString = SpannableString(wholeString)
    if (start > -1){
        // A null color skips its span, so the background or the foreground can be applied alone.
        backgroundColor?.let {
            spannableString.setSpan(
                BackgroundColorSpan(it),
                start, start + substring.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        foregroundColor?.let {
            spannableString.setSpan(
                ForegroundColorSpan(it),
                start, start + substring.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }
    return spannableString
}
