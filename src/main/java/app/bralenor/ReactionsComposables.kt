/*
 * Keeps the plus-button content as a stored composable lambda.
 */
package app.bralenor

import androidx.compose.runtime.Composable

object ReactionsComposables {
    val plusButtonLambda = @Composable { PlusButtonContent.Content() }
}
