/*
 * Provides a single-line search field that keeps its own query text and reports every change to
 * the caller through onChange. Typing stores the new text and passes it on. A clear button appears
 * only while the query is non-empty; it resets the query and reports the empty string too. The
 * field is drawn on a transparent background, with its text, icon, indicator, label and
 * placeholder colors all set to the theme's onSurface color.
 */
package ui.search

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.dorbezo.mss.R

@Composable
fun SearchField(
    modifier: Modifier = Modifier, onChange: (String) -> Unit
) {
    // The query lives only inside this composable and survives recomposition through remember.
    // Callers have no way to set it, so a value a parent wants to show or reset will not appear
    // here.
    var query by remember { mutableStateOf(value = "") }
    val textColor = MaterialTheme.colorScheme.onSurface
    // Despite its name, this holds a whole text style, which is applied to the typed text.
    val fontSize = MaterialTheme.typography.bodyLarge

    // onValueChange assigns the state first and then forwards it. For example, typing "b" after
    // "a" stores "ab" and calls onChange("ab").
    TextField(
        value = query,
        onValueChange = { value ->
            query = value
            onChange(query)
        },
        modifier = modifier.fillMaxWidth(),
        textStyle = fontSize,
        placeholder = {
            Text(text = stringResource(id = R.string.base_search), color = textColor)
        },
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = "",
                modifier = Modifier.padding(15.dp).size(24.dp),
                tint = textColor
            )
        },
        trailingIcon = {
            if (query != "") {
                // Clearing sets the query to "" before calling onChange, so the caller receives
                // the empty string. The button then disappears on the next recomposition, because
                // the query check above fails.
                IconButton(
                    onClick = {
                        query = ""
                        onChange(query)
                    }
                ) {
                    Icon(
                        imageVector = Icons.Default.Clear,
                        contentDescription = "",
                        modifier = Modifier.padding(15.dp).size(24.dp),
                        tint = textColor
                    )
                }
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(10.dp),
        colors = TextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            cursorColor = textColor,
            focusedIndicatorColor = textColor,
            unfocusedIndicatorColor = textColor,
            disabledIndicatorColor = textColor,
            focusedLeadingIconColor = textColor,
            unfocusedLeadingIconColor = textColor,
            disabledLeadingIconColor = textColor,
            errorLeadingIconColor = textColor,
            focusedTrailingIconColor = textColor,
            unfocusedTrailingIconColor = textColor,
            disabledTrailingIconColor = textColor,
            errorTrailingIconColor = textColor,
            focusedLabelColor = textColor,
            unfocusedLabelColor = textColor,
            focusedPlaceholderColor = textColor,
            unfocusedPlaceholderColor = textColor,
            disabledPlaceholderColor = textColor
        )
    )
}
