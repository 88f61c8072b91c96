/*
 * Holds one shared composable lambda that draws the ic_download drawable with no content
 * description.
 */
package app.ui.eventimage

import androidx.compose.runtime.Composable
import androidx.compose.foundation.Image
import androidx.compose.ui.res.painterResource
import org.dorbezo.mss.R

internal object ComposableSingletons {
    val content: @Composable () -> Unit = { Image(painterResource(R.drawable.ic_download), null) }
}
