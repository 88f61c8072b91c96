package app.ui.adapters

/**
 * image is a drawable resource id passed to setImageResource.
 */
data class InstructionItem(
    val isButtonPage: Boolean = false, // default false
    val name: String,
    val topHint: String = "",
    val bottomHint: String = "",
    val image: Int
)
