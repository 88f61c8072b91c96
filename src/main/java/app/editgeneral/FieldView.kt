/*
 * Draws one tappable row on a slate background, with a title and a value splitting the width
 * evenly, followed by a small icon. Indented dividers appear above and/or below the row, depending
 * on which positions the edges set holds, so stacked rows can share separators. Taps anywhere in
 * the column, dividers included, go to onClick.
 */
package app.editgeneral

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
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.ThemeColors.colorSlate
import app.theme.ThemeColors.colorSteel
import app.theme.ThemeColors.colorWhite
import org.dorbezo.mss.R

/**
 * The icon is a drawable resource id passed to painterResource; with the default empty edges set,
 * no dividers are drawn.
 */
@Composable
fun FieldView(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    title: String,
    value: String,
    titleColor: Color = colorWhite,
    valueColor: Color = colorSteel,
    icon: Int = R.drawable.ic_edit_icon,
    edges: Set<EdgePosition> = emptySet()
) {
    // The caller's modifier comes first and tap handling next, so the clickable area covers the
    // whole column.
    Column(
        modifier = modifier
            .clickable(onClick = onClick)
            .background(colorSlate)
            .wrapContentHeight()
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With both Top and Bottom in edges, the row is drawn between two dividers.
        if(edges.contains(EdgePosition.Top)) {
            Divider(modifier = Modifier.padding(horizontal = 16.dp))
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both texts have weight 1f, so they split whatever the spacers and icon leave: a
            // 332dp row has 300dp inside its padding, minus 52dp gives 124dp each.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = titleColor,
                fontSize = 16.sp
            )
            Spacer(modifier = Modifier.width(16.dp))
            Text(
                text = value,
                modifier = Modifier.weight(1f),
                color = valueColor,
                fontSize = 16.sp,
                textAlign = TextAlign.Start
            )

            Spacer(modifier = Modifier.width(16.dp))
            // The icon tint stays colorSteel whatever valueColor is.
            Icon(
                painter = painterResource(icon),
                contentDescription = "",
                modifier = Modifier.size(20.dp),
                tint = colorSteel
            )

        }
        if(edges.contains(EdgePosition.Bottom)) {
            Divider(modifier = Modifier.padding(horizontal = 16.dp))
        }
    }
}
