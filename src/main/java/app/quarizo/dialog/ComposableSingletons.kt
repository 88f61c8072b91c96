/*
 * Holds three fixed composable lambdas, each calling one imported manual composable. Callers can
 * reuse a shared instance wherever a composable lambda is expected.
 */
package app.quarizo.dialog

import androidx.compose.runtime.Composable
import app.adding.QuariZo4BManual as showQuariZo4BManual
import app.adding.QuariZoPanicManual as showQuariZoPanicManual
import app.adding.QuariZoStandardManual as showQuariZoStandardManual

internal object ComposableSingletons {
	val lambda1: @Composable () -> Unit = {
		showQuariZo4BManual()
	}
	val lambda2: @Composable () -> Unit = {
		showQuariZoStandardManual()
	}
	val lambda3: @Composable () -> Unit = {
		showQuariZoPanicManual()
	}
}
