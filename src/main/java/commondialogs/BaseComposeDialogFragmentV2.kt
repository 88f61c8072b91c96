/*
 * Builds the shared layout for Compose dialogs: a full-width column on the theme surface color
 * holds a header row and, below it, the subclass's MainContent inside a padded column. Subclasses
 * supply the title through getDialogTitle and the body through MainContent, and the header's
 * button closes the dialog through dismissDialog. All three are inherited from
 * BaseComposeDialogFragment.
 */
package commondialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import org.dorbezo.mss.R
import app.theme.ThemeColors

/**
 * Extending this class in place of BaseComposeDialogFragment gives a subclass the titled header,
 * so the subclass provides only the body.
 */
abstract class BaseComposeDialogFragmentV2 : BaseComposeDialogFragment() {
    @Composable
    override fun MainContentWrapper() {
        // wrapContentHeight makes the dialog only as tall as the header plus the body, rather than
        // a fixed or full-screen height.
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
        ) {
            // Header: title on the left, close button on the right
            Row(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .zIndex(1f),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the title all the width the 50 dp button leaves, so a long
                // title wraps instead of pushing the button out of the row; only the title carries
                // the 16 dp start and top padding.
                Text(
                    text = getDialogTitle(LocalContext.current),
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 16.dp, top = 16.dp),
                    style = MaterialTheme.typography.titleLarge
                )
                // The function reference means each tap calls dismissDialog directly.
                Button(
                    onClick = ::dismissDialog,
                    modifier = Modifier.size(50.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = ThemeColors.colorHaze
                    ),
                    content = {
                        Icon(
                            painter = painterResource(id = R.drawable.base_ic_close),
                            contentDescription = null
                        )
                    }
                )
            }
            // Its 16 dp horizontal padding matches the title's 16 dp start padding, so the body
            // and the title line up on the left edge.
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp)
            ) { MainContent() }
        }
    }
}
