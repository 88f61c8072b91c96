/*
 * Draws one selectable option row with a radio indicator, a label that fills the remaining width,
 * and an amber help icon that appears only when a hint is given. Tapping anywhere on the row calls
 * onClick. Tapping the icon passes the hint text to onHelpClick instead.
 */
package devices.dialogfragment

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors
import org.dorbezo.mss.R

@Composable
fun RadioButtonWithHintV2(
    selected: Boolean,
    name: String,
    onClick: () -> Unit,
    hint: String? = null,
    onHelpClick: ((String) -> Unit)? = null
) {
    // The whole row is the click target. RadioButton gets onClick = null, so it takes no taps
    // itself and only shows the selected state.
    Row(modifier = Modifier.clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start)
    {
        RadioButton(
            selected = selected,
            onClick = null,
            modifier = Modifier.padding(top = 16.dp, bottom = 16.dp).padding(end = 16.dp).size(24.dp),
            colors = RadioButtonDefaults.colors(
                MaterialTheme.colors.primary, MaterialTheme.colors.onSurface))
        // weight(1f) makes the label fill the space between the indicator and the optional icon,
        // which pushes the icon to the right edge.
        Text(text = name,
            modifier = Modifier.wrapContentSize().weight(1f),
            style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Normal))
        // Inside this branch hint is smart-cast to a non-null String, so it can be handed to
        // onHelpClick directly.
        if (hint != null) {
            Icon(painter = painterResource(R.drawable.ic_help),
                contentDescription = "info",
                modifier = Modifier
                    .padding(top = 16.dp, bottom = 16.dp, start = 16.dp)
                    .size(24.dp)
                    .clickable {
                        // When onHelpClick is null, the icon's own clickable still takes the tap
                        // but does nothing with it.
                        onHelpClick?.invoke(hint)
                    },
                tint = ThemeColors.colorAmber,
            )
        }
    }
}
