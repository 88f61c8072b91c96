/*
 * Holds two fixed composable lambdas, each showing one SIM label, SIM1 or SIM2, in the theme's
 * labelLarge text style.
 */
package devices.dialogfragment

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletons2 {
    val lambda1: @Composable () -> Unit = {
        Text(text="SIM1", style=MaterialTheme.typography.labelLarge)
    }


    val lambda2: @Composable () -> Unit = {
        Text(text="SIM2", style=MaterialTheme.typography.labelLarge)
    }

}
