/*
 * Draws three square panels, each showing one device manual picture with white text labels laid
 * over it at set spots. Each function builds a Box that holds an Image and, on top of it, a Column
 * of rows and weighted spacers. Label positions are therefore fractions of the panel's size, not
 * fixed offsets, and they follow the panel as it scales. The functions take no parameters and keep
 * no state. Each label is the same string resource, with a number added to it in two of the
 * panels.
 */
package app.adding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.compose.material.Text
import app.theme.ThemeColors
import org.dorbezo.mss.R

/**
 * Places four numbered labels down the picture, alternating between the left and right sides; from
 * top to bottom they read 4, 2, 1, 3.
 */
@Composable
fun QuariZo4BManual(){

    // Box draws its children in the order given, so the Image is drawn first and the Column's
    // labels land on top of it; swapping the two would hide the labels.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .fillMaxHeight()
            .background(color = ThemeColors.colorSlate),
        contentAlignment = Alignment.Center
    ) {

        Image(
            painter = painterResource(R.drawable.manual_quarizo_4b),
            contentDescription = "",
            modifier = Modifier
                .fillMaxHeight(),
            contentScale = ContentScale.Fit
        )


        // Each row keeps the height of its own text, and the weighted spacers split the leftover
        // height by their weights. Here the weights sum to 0.35+1.90+0.75+1.00=4.00, so the gap
        // below the first row gets 0.35/4.00 ≈ 8.75% of it. No spacer comes before the first row,
        // so that label sits on the top edge.
        Column(
            modifier = Modifier
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weights are 0.80 before the text and 4.00 after it, so the label starts at
                // 0.80/4.80 ≈ 16.7% of the width the text leaves free, close to the left side.
                Spacer(modifier = Modifier.weight(0.80f))
                Text(
                    text = stringResource(R.string.feature_device_register_slide_comment_button)+" 4",
                    color = ThemeColors.colorWhite,
                    fontSize = 12.sp
                )
                Spacer(modifier= Modifier.weight(4.00f))
            }
            Spacer(modifier = Modifier.weight(0.35f))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This is the mirror pair: 4.00 before and 0.40 after leaves 0.40/4.40 ≈ 9.1% of
                // the spare width to the right of the label. The same pair places the right-hand
                // labels in every panel here.
                Spacer(modifier= Modifier.weight(4.00f))
                Text(
                    text = stringResource(R.string.feature_device_register_slide_comment_button)+" 2",
                    color = ThemeColors.colorWhite,
                    fontSize = 12.sp
                )
                Spacer(modifier = Modifier.weight(0.40f))
            }
            Spacer(modifier= Modifier.weight(1.90f))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(modifier = Modifier.weight(0.20f))
                Text(
                    text = stringResource(R.string.feature_device_register_slide_comment_button)+" 1",
                    color = ThemeColors.colorWhite,
                    fontSize = 12.sp
                )
                Spacer(modifier= Modifier.weight(4.00f))
            }
            // The top-to-bottom order of rows and spacers is what matches each number to its spot
            // on the picture, so reordering them moves the labels.
            Spacer(modifier = Modifier.weight(0.75f))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(modifier= Modifier.weight(4.00f))
                Text(
                    text = stringResource(R.string.feature_device_register_slide_comment_button)+" 3",
                    color = ThemeColors.colorWhite,
                    fontSize = 12.sp
                )
                Spacer(modifier = Modifier.weight(0.40f))
            }
            Spacer(modifier= Modifier.weight(1.00f))

        }

    }

}
/**
 * Shows one label with no number, placed low on the right of the picture.
 */
@Composable
fun QuariZoPanicManual(){

    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .fillMaxHeight()
            .background(color = ThemeColors.colorSlate),
        contentAlignment = Alignment.Center
    ) {

        Image(
            painter = painterResource(R.drawable.manual_quarizo_panic),
            contentDescription = "",
            modifier = Modifier
                .fillMaxHeight(),
            contentScale = ContentScale.Fit
        )


        Column(
            modifier = Modifier
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The weights are 4.50 above the row and 1.00 below it, so the label sits after
            // 4.50/5.50 ≈ 81.8% of the spare height.
            Spacer(modifier = Modifier.weight(4.50f))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(modifier= Modifier.weight(4.00f))
                Text(
                    text = stringResource(R.string.feature_device_register_slide_comment_button),
                    color = ThemeColors.colorWhite,
                    fontSize = 12.sp
                )
                Spacer(modifier = Modifier.weight(0.40f))
            }
            Spacer(modifier= Modifier.weight(1.00f))

        }

    }

}
/**
 * Shows three numbered labels: 1 and 2 share the top row, and 3 sits lower on the right.
 */
@Composable
fun QuariZoStandardManual(){

    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .fillMaxHeight()
            .background(color = ThemeColors.colorSlate),
        contentAlignment = Alignment.Center
    ) {

        Image(
            painter = painterResource(R.drawable.manual_quarizo_standard),
            contentDescription = "",
            modifier = Modifier
                .fillMaxHeight(),
            contentScale = ContentScale.Crop
        )


        Column(
            modifier = Modifier
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The weights sum to 0.07+3.20+1.00=4.27, so this small spacer (about 1.6% of the
            // spare height) moves the first row just below the top edge.
            Spacer(modifier= Modifier.weight(0.07f))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With spacers of 0.30, 4.00 and 0.20 (4.50 in all), the free width splits about
                // 6.7%, 88.9% and 4.4%. That puts label 1 near the left edge and label 2 near the
                // right edge of the same row.
                Spacer(modifier = Modifier.weight(0.30f))
                Text(
                    text = stringResource(R.string.feature_device_register_slide_comment_button)+" 1",
                    color = ThemeColors.colorWhite,
                    fontSize = 12.sp
                )
                Spacer(modifier= Modifier.weight(4.00f))
                Text(
                    text = stringResource(R.string.feature_device_register_slide_comment_button)+" 2",
                    color = ThemeColors.colorWhite,
                    fontSize = 12.sp
                )
                Spacer(modifier= Modifier.weight(0.20f))
            }
            // This spacer takes 3.20/4.27 ≈ 75% of the spare height, which pushes label 3 well
            // down the picture.
            Spacer(modifier = Modifier.weight(3.20f))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(modifier= Modifier.weight(4.00f))
                Text(
                    text = stringResource(R.string.feature_device_register_slide_comment_button)+" 3",
                    color = ThemeColors.colorWhite,
                    fontSize = 12.sp
                )
                Spacer(modifier= Modifier.weight(0.40f))
            }
            // This bottom spacer keeps the last row from sitting on the bottom edge; with 1.00 of
            // 4.27 it takes about 23% of the spare height.
            Spacer(modifier = Modifier.weight(1.00f))

        }

    }

}
