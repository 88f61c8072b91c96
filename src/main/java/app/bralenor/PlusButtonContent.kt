/*
 * Draws the plus toolbar icon. Its accessibility description is the reaction-title string, read
 * through the current Context rather than stringResource.
 */
package app.bralenor

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import org.dorbezo.mss.R

object PlusButtonContent {
    @Composable
    fun Content() {
        val context = LocalContext.current
        val icon = painterResource(R.drawable.plus_toolbar)

        Icon(
            painter = icon,
            contentDescription = context.getString(org.dorbezo.mss.R.string.feature_reaction_title)
        )
    }
}
