package app.quarizo.dialog

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.ImageSpan

fun toImageSpanString(
    drawable: Drawable,
    rect: Rect? = null,
): SpannableString {
    // Set the bounds of the drawable to the desired size
    rect?.let {
        drawable.bounds = it
    } ?: run {
        // Without a rect, the drawable is sized to 70 by 70 pixels. Either way, the passed
        // drawable itself is changed.
        drawable.setBounds(0, 0, 70, 70)
    }
    // Create a SpannableString with a placeholder character
    val spannableString = SpannableString("1")
    // The span covers only the one placeholder character, at index 0 up to 1.
    spannableString.setSpan(ImageSpan(drawable), 0, 1, 0)
    return spannableString
}
