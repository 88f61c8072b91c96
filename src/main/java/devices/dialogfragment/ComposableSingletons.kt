/*
 * Holds one composable lambda for a lazy list's sticky header; because it is a val in an object,
 * the same lambda instance is shared by every caller.
 */
package devices.dialogfragment

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Sticky header content for EditDynamicRadioGroupDialogFragmentV2: a 32.dp spacer.
 */
internal object ComposableSingletons {
    val stickyHeaderContent: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(32.dp))
    }
}
