/*
 * Draws a full-size, vertically scrolling column that places a headline-styled title above
 * body-styled text, both read from string resources.
 */
package app.signup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.dorbezo.mss.R

/**
 * The terms of service, opened from the terms link of the sign-up form (route sign_up_terms).
 * Back returns to the form.
 */
@Composable
fun DeviceCodeScreen(modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so the full-size and scroll behavior is added on top of
    // it, and the 16 dp spacing separates the two texts.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = stringResource(R.string.feature_sign_up_terms_title),
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            text = stringResource(R.string.feature_sign_up_terms_text),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
