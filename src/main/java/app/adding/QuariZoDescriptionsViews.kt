/*
 * Provides three composables, each drawing one fixed illustration into a box of 332 by 236 dp.
 * They differ only in the drawable they show. The Panic variant takes no parameters, while the
 * other two accept an enabled flag that the shown drawing does not read.
 */
package app.adding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.dorbezo.mss.R

@Composable
fun QuariZo4BDescription(enabled: Boolean = false) {
    Box(
        modifier = Modifier.size(332.dp, 236.dp)
    ) {
        // ContentScale.Fit keeps the drawable's aspect ratio and shrinks it to fit inside the box,
        // leaving empty space rather than cropping.
        Image(
            painter = painterResource(R.drawable.ic_quarizo_4b_description),
            contentDescription = "", modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}

@Composable
fun QuariZoPanicDescription() {
    Box(
        modifier = Modifier.size(332.dp, 236.dp)
    ) {
        // Same sizing and scaling as the 4B description, with the panic drawable.
        Image(
            painter = painterResource(R.drawable.ic_quarizo_panic_description),
            contentDescription = "", modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}

@Composable
fun QuariZoStandardDescription(enabled: Boolean = false) {

    Box(
        modifier = Modifier.size(332.dp, 236.dp)
    ) {
        // Same sizing and scaling as the 4B description, with the standard drawable.
        Image(
            painter = painterResource(R.drawable.ic_quarizo_standard_description),
            contentDescription = "", modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}
