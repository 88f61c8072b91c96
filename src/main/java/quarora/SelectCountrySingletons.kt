/*
 * Holds two fixed composable lambdas for the country selection, each drawing one bodyLarge Text
 * from a string resource: lambda1 shows the question and lambda2 shows the label. Because they are
 * vals on an object, every caller reuses the same lambda instances.
 */
package quarora

import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.dorbezo.mss.R

internal object SelectCountrySingletons {
    val lambda1: @Composable () -> Unit = { SelectCountryQuestionContent.render() }

    val lambda2: @Composable () -> Unit = { SelectCountryLabelContent.render() }

    private object SelectCountryQuestionContent {
        @Composable
        fun render() {
            Text(
                text = stringResource(R.string.feature_application_select_country_question),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }

    private object SelectCountryLabelContent {
        @Composable
        fun render() {
            // Unlike the question text, this label sets onSurface explicitly. The question text
            // falls back to the inherited content color.
            Text(
                text = stringResource(R.string.feature_panel_binding_select_country),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}
