/*
 * Draws one rounded row card: an optional logo, a title with an optional subtitle, an optional
 * value text and a trailing slot. The trailing slot shows a progress spinner when showDivider is
 * true; otherwise it shows an edit icon, but only when onClick is given. The value text takes its
 * colour from batteryState and falls back to onSurface.
 */
package brivator

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.dorbezo.mss.R

@Composable
fun FieldViewCompose(
    modifier: Modifier = Modifier,
    title: String,
    logo: ImageBitmap?,
    subtitle: String? = null,
    value: String? = null,
    batteryState: Color? = null,
    showDivider: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    // The background is drawn before the padding, so it covers the full card. clickable comes
    // after padding, so only the area inside the padding reacts to taps. It is attached even when
    // onClick is null, and a tap then does nothing.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(MaterialTheme.colors.surface, shape = RoundedCornerShape(5.dp))
            .padding(16.dp)
            .clickable { onClick?.invoke() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {

        logo?.let {
            Image(
                bitmap = it,
                contentDescription = title,
                modifier = Modifier.size(32.dp)
            )
        }

        // The 16dp gap is kept even when there is no logo, so titles still start indented.
        Spacer(modifier = Modifier.width(16.dp))

        // Both this column and the value text have weight 1f, so when a value is shown the two
        // split the width that is left equally.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            Text(text = title, style = MaterialTheme.typography.body1)
            subtitle?.let {
                Text(text = it, style = MaterialTheme.typography.caption)
            }
        }

        // With no value, the title column alone takes all of the width that is left.
        value?.let {
            Text(
                text = it,
                modifier = Modifier.weight(1f),
                color = batteryState ?: MaterialTheme.colors.onSurface,
                fontSize = 16.sp
            )
        }


        // Progress indicator takes precedence over the edit icon
        if (showDivider) {
            CircularProgressIndicator(
                modifier = Modifier.size(30.dp),
                color = MaterialTheme.colors.onSurface,
                strokeWidth = 2.dp
            )
        } else {
            // The edit icon only hints that the row can be tapped; it has an empty content
            // description and no click handler of its own.
            if (onClick != null) {
                Image(
                    painter = painterResource(R.drawable.ic_edit_icon),
                    contentDescription = "",
                    modifier = Modifier.size(20.dp)
                )
            }
        }
    }
}
