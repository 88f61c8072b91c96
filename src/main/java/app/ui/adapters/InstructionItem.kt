package app.ui.adapters

/**
 * drawableResId is a drawable resource id passed to setImageResource. A page without a visible
 * comment is a button page.
 */
data class InstructionItem(
    val isCommentVisible: Boolean = true, // default true
    val header: String,
    val body: String = "",
    val comment: String = "",
    val drawableResId: Int
)
