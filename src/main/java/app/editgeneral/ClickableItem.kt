/*
 * Sealed base type giving each subtype an optional tap callback, where null means none.
 */
package app.editgeneral

sealed class ClickableItem (open val onClick: (() -> Unit)?)
