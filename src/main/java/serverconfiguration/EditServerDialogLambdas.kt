package serverconfiguration

import androidx.compose.runtime.Composable
import m0.k0_2
import m0.v1_2
import org.dorbezo.mss.R
import z1.e_2

/**
 * Composable content built from the alarm server domain string resource.
 */
object EditServerDialogLambdas {
    val lambdaContent: @Composable () -> Unit = {
        v1_2.b(
            text = e_2.a(R.string.feature_template_alarm_server_domain),
            color = k0_2.a.a().u()
        )
    }
}
