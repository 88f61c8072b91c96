/*
 * Renders a dropdown field's label as one annotated Text. When required is set, a "* " marker in
 * the error color comes first. The label follows in the bodySmall style, and its color switches to
 * the error color when the field is disabled.
 */
package app.login.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

internal class DropDownTextContent(
    private val disabled: Boolean,
    private val required: Boolean,
    private val label: String,
) {
    @Composable
    fun content() {
        // Disabled changes only the color, so the size, weight, style and family stay as bodySmall
        // sets them.
        var textStyle = MaterialTheme.typography.bodySmall
        if (disabled) {
            textStyle = textStyle.copy(color = MaterialTheme.colorScheme.error)
        }
        // Required fields are prefixed with a colored "* " marker
        val labelText = buildAnnotatedString {
            if (required) {
                withStyle(SpanStyle(color = MaterialTheme.colorScheme.error)) {
                    append("* ")
                }
            }
            // withStyle takes a SpanStyle, so each TextStyle property is copied over one by one.
            // For example, disabled and required together show both "* " and the label in the
            // error color.
            withStyle(
                SpanStyle(
                    color = textStyle.color,
                    fontSize = textStyle.fontSize,
                    fontWeight = textStyle.fontWeight,
                    fontStyle = textStyle.fontStyle,
                    fontFamily = textStyle.fontFamily,
                )
            ) {
                append(label)
            }
        }
        Text(text = labelText)
    }
}
