/*
 * Bundles a confirmation question, a device drawable, a QuariZo and a callback run on success.
 */
package app.quarizo.dialog

import android.graphics.drawable.Drawable
import org.dorbezo.mss.model.QuariZo

class ConfirmationDialogData(
    private val title: String,
    val question: String,
    val deviceDrawable: Drawable,
    val quariZo: QuariZo,
    val actionOnSuccess: () -> Unit
)
