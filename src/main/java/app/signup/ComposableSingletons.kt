/*
 * Keeps two composable lambdas as fields of one object, so each is built once and the same
 * instance is handed out on every use. One is the content of a back button and the other is the
 * body of a navigation destination.
 */
package app.signup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import org.dorbezo.mss.R

object ComposableSingletons {
    /**
     * Intended as the RowScope content of a button. The arrow icon's content description and the
     * visible label use the same string resource, and an 8.dp spacer separates them.
     */
    val buttonBackLambda: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = stringResource(R.string.base_button_back)
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.base_button_back)
            )
        }

    /**
     * Ignores the NavBackStackEntry argument, so DeviceCodeScreen receives no route arguments from
     * navigation.
     */
    val screenLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        {
            DeviceCodeScreen()
        }
}
