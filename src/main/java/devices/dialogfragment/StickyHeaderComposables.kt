/*
 * Holds one reusable lazy-list item lambda that renders nothing but a fixed 32 dp vertical gap,
 * usable as a spacer row.
 */
package devices.dialogfragment

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object StickyHeaderComposables {
    val headerSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(32.dp))
    }
}
