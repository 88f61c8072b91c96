/*
 * Draws one selectable option row for a radio-style list: a custom circular indicator, a bold
 * label and, when a hint is given, a tappable help icon. RadioButtonWithHint lays out the row and
 * hands the selected state to the private RadioButtonWithIcon, which draws the indicator. The row
 * itself keeps no state, so the caller owns the selection and changes it through onClick.
 */
package devices.dialogfragment

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors
import org.dorbezo.mss.R

@Composable
fun RadioButtonWithHint(
    selected: Boolean,
    name: String,
    onClick: () -> Unit,
    hint: String? = null,
    onHintClick: ((String) -> Unit)? = null,
) {
    // The whole row is the click target for selection, so tapping the label selects the option
    // too.
    Row(
        modifier = Modifier.clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The padding comes before the 24dp size in the chain, so it is added around the 24dp
        // circle and leaves a 16dp gap before the label.
        RadioButtonWithIcon(
            modifier = Modifier.padding(vertical = 8.dp, horizontal = 0.dp)
                .padding(end = 16.dp),
            selected = selected
        )

        // The weight of 1f gives the label all leftover width, which pushes the help icon to the
        // row's end.
        Text(
            text = name,
            modifier = Modifier
                .wrapContentWidth()
                .weight(1f),
            style = MaterialTheme.typography.body1,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
        )

        // With no hint there is no icon. With a hint but a null onHintClick, the icon shows but
        // tapping it does nothing.
        if (hint != null) {
            Icon(
                painter = painterResource(id = R.drawable.ic_help),
                contentDescription = "info",
                modifier = Modifier
                    .padding(vertical = 16.dp, horizontal = 0.dp)
                    .padding(start = 16.dp, end = 0.dp)
                    .size(24.dp)
                    .clickable(onClick = {
                        onHintClick?.invoke(hint)
                    }),
                tint = ThemeColors.colorAmber
            )
        }
    }
}

@Composable
private fun RadioButtonWithIcon(
    modifier: Modifier = Modifier,
    selected: Boolean,
) {
    var baseModifier = modifier
        .size(24.dp)
    // When selected, the circle is filled with the primary color. Otherwise it is an empty 2dp
    // primary outline.
    baseModifier = if (selected)
        baseModifier.background(MaterialTheme.colors.primary, CircleShape)
    else
        baseModifier.border(2.dp, MaterialTheme.colors.primary, CircleShape)

    Box(
        modifier = baseModifier,
        contentAlignment = Alignment.Center
    ) {
        // The check mark is padded 4dp inside the 24dp circle and tinted onPrimary so it contrasts
        // with the fill.
        if (selected)
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.padding(4.dp),
                tint = MaterialTheme.colors.onPrimary,
            )
    }

}
