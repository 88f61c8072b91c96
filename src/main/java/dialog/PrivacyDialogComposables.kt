/*
 * Provides two composable title lambdas for photo permission dialogs, one for viewing and one for
 * taking photos. Each resolves its localized text from string resources when composed and uses the
 * theme's body1 style.
 */
package dialog

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import org.dorbezo.mss.R

object PrivacyDialogComposables {
    val viewPhotoTitleLambda: @Composable () -> Unit = {
        Text(
            stringResource(R.string.pir_cam_user_view_photo_permissions_title),
            style = MaterialTheme.typography.body1
        )
    }

    val makePhotoTitleLambda: @Composable () -> Unit = {
        Text(
            stringResource(R.string.pir_cam_user_make_photo_permissions_title),
            style = MaterialTheme.typography.body1
        )
    }
}
