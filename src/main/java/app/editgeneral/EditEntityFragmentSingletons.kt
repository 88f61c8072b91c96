package app.editgeneral

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.s_2
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import h2.z_2
import org.dorbezo.mss.R
import q2.y_2
import app.theme.ThemeColors

/**
 * Синглтоны для фрагмента EditEntityFragment.
 *
 * Определяет содержимое текстовых кнопок.
 */
object EditEntityFragmentSingletons {

    /**
     * Контент для кнопки удаления.
     */
    val deleteButtonContent: @Composable RowScope.() -> Unit
        get() = DeleteButtonContent.content

    /**
     * Контент для кнопки продолжения.
     */
    val continueButtonContent: @Composable RowScope.() -> Unit
        get() = ContinueButtonContent.content

    /**
     * Объект, содержащий контент для кнопки удаления.
     */
    private object DeleteButtonContent {
        val content: @Composable RowScope.() -> Unit
            get() = {
                val pauseRestartText = stringResource(R.string.base_button_delete)

                Text(
                    modifier = s_2.d(Modifier, 0.0F, 1, null).align(Alignment.CenterVertically),
                    text = pauseRestartText,
                    fontSize = 21.sp,
                    fontWeight = z_2.b.d(),
                    letterSpacing = y_2.d(0.5),
                    color = ThemeColors.colorWhite
                )
            }
    }

    /**
     * Объект, содержащий контент для кнопки продолжения.
     */
    private object ContinueButtonContent {
        val content: @Composable RowScope.() -> Unit
            get() = {
                val pauseRestartText = stringResource(R.string.feature_continue_register_detectors)

                Text(
                    modifier = s_2.d(Modifier, 0.0F, 1, null).align(Alignment.CenterVertically),
                    text = pauseRestartText,
                    fontSize = 21.sp,
                    fontWeight = z_2.b.d(),
                    letterSpacing = y_2.d(0.5),
                    color = ThemeColors.colorWhite
                )
            }
    }
}
