/*
 * Supplies composable row content for two text buttons, delete and continue. Each public property
 * forwards to a getter in a private nested object. Both lambdas render one bold white 21 sp text
 * that stretches to the row width and is centred vertically. The two differ only in the string
 * resource they show.
 */
package app.editgeneral

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import org.dorbezo.mss.R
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
        /**
         * The getter builds a new lambda on each read, so the public property never returns the
         * same instance twice. The string is looked up inside the lambda because stringResource
         * needs a composition to run in.
         */
        val content: @Composable RowScope.() -> Unit
            get() = {
                val pauseRestartText = stringResource(R.string.base_button_delete)

                Text(
                    modifier = Modifier.fillMaxWidth().align(Alignment.CenterVertically),
                    text = pauseRestartText,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.5.sp,
                    color = ThemeColors.colorWhite
                )
            }
    }

    /**
     * Объект, содержащий контент для кнопки продолжения.
     */
    private object ContinueButtonContent {
        /**
         * The layout here copies the delete content and only the resource ID differs, so a style
         * change must be made in both objects.
         */
        val content: @Composable RowScope.() -> Unit
            get() = {
                val pauseRestartText = stringResource(R.string.feature_continue_register_detectors)

                Text(
                    modifier = Modifier.fillMaxWidth().align(Alignment.CenterVertically),
                    text = pauseRestartText,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.5.sp,
                    color = ThemeColors.colorWhite
                )
            }
    }
}
