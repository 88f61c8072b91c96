/*
 * Draws one requirement line: an icon that shows whether the condition holds, an 8 dp gap, and the
 * text in the small body style.
 */
package app.profile

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

/**
 * Отображает строку с иконкой и текстом требования.
 *
 * @param text Текст требования, которое отображается в строке.
 * @param flag Флаг, указывающий, выполнено ли требование; от него зависят иконка и её цвет.
 */
@Composable
fun RequirementView(text: String, flag: Boolean) {

    // Vertical centring keeps the icon in line with single-line text.
    Row(verticalAlignment = Alignment.CenterVertically) {

        // The flag picks the icon and the tint together: true gives a check in rose, false a cross
        // in ruby red. The requirement text also serves as the content description.
        Icon(
            imageVector = if (flag) Icons.Filled.Check else Icons.Filled.Close,
            contentDescription = text,
            tint = if (flag) ThemeColors.colorRose else ThemeColors.colorRubyRed
        )

        Spacer(Modifier.width(8.dp))

        Text(
            text,
            style = MaterialTheme.typography.bodySmall
        )

    }

}
