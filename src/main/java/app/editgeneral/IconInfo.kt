/*
 * Holds an icon resource with an optional tint and value text, plus an optional tap callback.
 */
package app.editgeneral

import androidx.compose.ui.graphics.Color

data class IconInfo(val icon: Int, val tint: Color?, val value: String? = null, override val onClick: (() -> Unit)? = null): ClickableItem(onClick)
