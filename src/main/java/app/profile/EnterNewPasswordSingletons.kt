/*
 * Supplies the content of a back button for a row. The public property forwards to a getter in a
 * private object. That getter emits a back-arrow icon, an 8 dp gap and the localized back label,
 * laid out in that order.
 */
package app.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.dorbezo.mss.R

/**
 * Группировочный объект для визуальных UI-блоков экрана EnterNewPasswordActivity.
 */
object EnterNewPasswordSingletons {

    /**
     * Контент кнопки "Назад".
     *
     * Отображает иконку и текст "Назад" на кнопке навигации.
     */
    val backButtonContent: @Composable RowScope.() -> Unit
        get() = EnterNewPasswordBackButton.content


    /**
     * Вспомогательный объект для отображения содержимого кнопки "Назад".
     */
    private object EnterNewPasswordBackButton {
        /**
         * The same string resource serves as the icon's content description and as the visible
         * text. Each read of the getter yields a new lambda, and its calls run in the caller's
         * RowScope, so they lay out side by side.
         */
        val content: @Composable RowScope.() -> Unit
            get() = {

                Icon(
                    Icons.Filled.ArrowBack,
                    stringResource(R.string.base_button_back)
                )

                Spacer(Modifier.width(8.dp))

                Text(
                    stringResource(R.string.base_button_back)
                )
            }
    }
}
