/*
 * Login-form input composables built on the Material3 TextField: a general text field, a generic
 * dropdown selector, an email field, a password field with a show/hide toggle, and a two-icon
 * logo. The caller owns every text value and receives edits through onValueChange. A hardware
 * Enter release and the keyboard's Done action both lead to onAction. A flag recolours the label
 * red and shows supportingText in the error colour. The email and password fields remove spaces
 * before passing edits on. The only state kept inside these composables is the dropdown's expanded
 * flag and the password's visibility flag.
 */
package app.login.ui

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors
import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit
import org.dorbezo.mss.R

/**
 * Stateless text field that shows value and passes each edit to onValueChange unchanged. showIcon
 * drives the error look: a red label, a warning trailing icon and the TextField's isError. The
 * isError parameter only sets readOnly. A non-null placeholder appears when the field is empty,
 * and a non-null supportingText appears below it in the error colour.
 */
@Composable
fun BaseTextField(
  modifier: Modifier = Modifier,
  value: String,
  labelText: String,
  onValueChange: (String) -> Unit,
  onAction: () -> Unit = {},
  placeholder: String? = null,
  showIcon: Boolean = false,
  supportingText: String? = null,
  isError: Boolean = false,
  keyboardType: KeyboardType = KeyboardType.Text
) {
  // Software keyboards report Done through keyboardActions below, while hardware Enter is caught
  // by onPreviewKeyEvent, so onAction can be reached by either path.
  TextField(
    value = value,
    onValueChange = { onValueChange(it) },
    modifier = modifier
      .fillMaxWidth()
      .onPreviewKeyEvent { event ->
        // Enter is consumed before the field sees it, so onAction runs once per press, on key-up.
        if (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
          if (event.nativeKeyEvent.action == KeyEvent.ACTION_UP) onAction()
          // True is returned for both the down and up events, so the field never receives Enter,
          // even on key-down where onAction is not called.
          true
        } else {
          // Every other key returns false and reaches the field as normal typing.
          false
        }
      },
    readOnly = isError,
    label = {
      Text(
        labelText,
        style = if (showIcon) MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.error) else MaterialTheme.typography.bodySmall
      )
    },
    placeholder = {
      placeholder?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    },
    trailingIcon = {
      if (showIcon) {
        // The warning icon uses supportingText as its content description, so a screen reader
        // announces the same message shown below the field. When supportingText is null, the icon
        // has no description.
        Icon(
          imageVector = Icons.Filled.Warning,
          contentDescription = supportingText,
          modifier = Modifier.padding(start = 9.dp),
          tint = MaterialTheme.colorScheme.error
        )
      }
    },
    supportingText = {
      supportingText?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    },
    isError = showIcon,
    keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done),
    keyboardActions = KeyboardActions(onDone = { onAction() }),
    singleLine = true,
    colors = TextFieldDefaults.colors(
      focusedContainerColor = MaterialTheme.colorScheme.surface,
      unfocusedContainerColor = ThemeColors.colorHaze,
      disabledContainerColor = ThemeColors.colorHaze,
      errorContainerColor = MaterialTheme.colorScheme.surface,
      cursorColor = MaterialTheme.colorScheme.onSurface,
      selectionColors = TextSelectionColors(
        handleColor = MaterialTheme.colorScheme.primary,
        backgroundColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
      ),
      focusedIndicatorColor = MaterialTheme.colorScheme.primary,
      unfocusedIndicatorColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
      disabledIndicatorColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
    )
  )
}

/**
 * Read-only field that opens a menu of values. It shows the name of the first value for which
 * isSelected is true, or an empty string when none match. For example, with values [A, B, C] and
 * isSelected true only for B, it shows getName(B). Picking an item reports it through onChange,
 * and the caller must then change isSelected for the shown text to update.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> DropDownSelectionTextField(
  modifier: Modifier = Modifier,
  values: List<T>,
  isSelected: (T) -> Boolean,
  getName: (T) -> String,
  onChange: (T) -> Unit,
  labelText: String,
  showIcon: Boolean = false,
  supportingText: String? = null,
  isError: Boolean = false
) {
  // Uses plain remember rather than rememberSaveable, so an open menu starts closed again after
  // the activity is recreated.
  val expandedState = remember { mutableStateOf(false) }
  
  // The read and write helpers let the field, the icon and the menu callbacks share one state
  // object.
  fun isExpanded() = expandedState.value
  
  fun setExpanded(value: Boolean) {
    expandedState.value = value
  }
  
  // onExpandedChange ignores the value it is given and simply flips the flag, so a tap opens a
  // closed menu and closes an open one.
  ExposedDropdownMenuBox(
    expanded = isExpanded(),
    onExpandedChange = { setExpanded(!isExpanded()) }
  ) {
    // onValueChange is empty because readOnly blocks typing, so the text only changes through the
    // derived value. menuAnchor makes this field the anchor the menu is positioned against. The
    // label turns red when either showIcon or isError is set, but the field's error state follows
    // showIcon alone.
    TextField(
      value = values.find { isSelected(it) }?.let { getName(it) } ?: "",
      onValueChange = { },
      readOnly = true,
      textStyle = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.ExtraLight),
      label = {
        Text(
          labelText,
          style = if (showIcon || isError) MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.error) else MaterialTheme.typography.bodySmall
        )
      },
      modifier = modifier
        .fillMaxWidth()
        .menuAnchor(),
      trailingIcon = {
        ExposedDropdownMenuDefaults.TrailingIcon(
          expanded = isExpanded()
        )
      },
      isError = showIcon,
      supportingText = {
        supportingText?.let { Text(it, color = MaterialTheme.colorScheme.error) }
      },
      singleLine = true,
      colors = TextFieldDefaults.colors(
        focusedContainerColor = MaterialTheme.colorScheme.surface,
        unfocusedContainerColor = ThemeColors.colorHaze,
        disabledContainerColor = ThemeColors.colorHaze,
        errorContainerColor = MaterialTheme.colorScheme.surface,
        cursorColor = MaterialTheme.colorScheme.onSurface,
        selectionColors = TextSelectionColors(
          handleColor = MaterialTheme.colorScheme.primary,
          backgroundColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
        ),
        focusedIndicatorColor = MaterialTheme.colorScheme.primary,
        unfocusedIndicatorColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
        disabledIndicatorColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
        focusedTrailingIconColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
        unfocusedTrailingIconColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
        disabledTrailingIconColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
      )
    )
    // exposedDropdownSize(true) gives the menu the same width as the anchor field, and
    // wrapContentHeight fits its height to the items. Dismissing by tapping outside only closes
    // the menu and reports no selection.
    DropdownMenu(
      expanded = isExpanded(),
      onDismissRequest = { setExpanded(false) },
      modifier = Modifier
        .exposedDropdownSize(true)
        .wrapContentHeight()
        .background(MaterialTheme.colorScheme.surface)
    ) {
      // One item per value, in list order; an empty list gives an empty menu. onClick reports the
      // choice first and then closes the menu.
      values.forEach { value: T ->
        DropdownMenuItem(
          text = { Text(getName(value)) },
          onClick = {
            onChange(value)
            setExpanded(false)
          }
        )
      }
    }
  }
}

/**
 * Email variant of BaseTextField with the fixed label "Email", an email keyboard and no
 * placeholder. Edits are passed on with their spaces removed.
 */
@Composable
fun EmailField(
  modifier: Modifier = Modifier,
  value: String,
  onValueChange: (String) -> Unit,
  onAction: () -> Unit = {},
  showIcon: Boolean = false,
  supportingText: String? = null,
  isError: Boolean = false
) {
  TextField(
    value = value,
    onValueChange = { it: String ->
      onValueChange(it.replace(" ", ""))
    },
    modifier = modifier
      .fillMaxWidth()
      .onPreviewKeyEvent { event ->
        // Enter is consumed before the field sees it, so onAction runs once per press, on key-up.
        if (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
          if (event.nativeKeyEvent.action == KeyEvent.ACTION_UP) onAction()
          // Consumes Enter for both the down and up events, as in BaseTextField.
          true
        } else {
          false
        }
      },
    readOnly = isError,
    label = {
      Text(
        "Email",
        style = if (showIcon) MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.error) else MaterialTheme.typography.bodySmall
      )
    },
    trailingIcon = {
      if (showIcon) {
        // The warning icon's content description is supportingText, so a null message leaves the
        // icon undescribed.
        Icon(
          imageVector = Icons.Filled.Warning,
          contentDescription = supportingText,
          modifier = Modifier.padding(start = 9.dp),
          tint = MaterialTheme.colorScheme.error
        )
      }
    },
    supportingText = {
      supportingText?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    },
    isError = showIcon,
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
    keyboardActions = KeyboardActions(onDone = { onAction() }),
    singleLine = true,
    colors = TextFieldDefaults.colors(
      focusedContainerColor = MaterialTheme.colorScheme.surface,
      unfocusedContainerColor = ThemeColors.colorHaze,
      disabledContainerColor = ThemeColors.colorHaze,
      errorContainerColor = MaterialTheme.colorScheme.surface,
      cursorColor = MaterialTheme.colorScheme.onSurface,
      selectionColors = TextSelectionColors(
        handleColor = MaterialTheme.colorScheme.primary,
        backgroundColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
      ),
      focusedIndicatorColor = MaterialTheme.colorScheme.primary,
      unfocusedIndicatorColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
      disabledIndicatorColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
    )
  )
}

/**
 * Decorative logo made of two drawables stacked in the centre of a Box. Both have null content
 * descriptions, so accessibility services skip them.
 */
@Composable
fun Logo(
  modifier: Modifier = Modifier
) {
  Box(modifier = modifier, contentAlignment = Alignment.Center) {
    // Drawn first, so it sits underneath, tinted with the theme's tertiary colour.
    Icon(painterResource(R.drawable.ic_progress_gear_no_gradient), contentDescription = null, tint = MaterialTheme.colorScheme.tertiary)
    // Drawn second, on top of the first, tinted with the theme's secondary colour.
    Icon(painterResource(R.drawable.ic_letter_u), contentDescription = null, tint = MaterialTheme.colorScheme.secondary)
  }
}

/**
 * Masked password field with an eye-icon toggle. By default, autoHide masks a revealed password
 * again after a fixed delay. The label defaults to a string resource, readOnly follows showIcon,
 * and the red label, error state and warning icon follow isError. Spaces are removed from edits,
 * as in EmailField.
 */
@Composable
fun PasswordField(
  modifier: Modifier = Modifier,
  value: String,
  onValueChange: (String) -> Unit,
  onAction: () -> Unit = {},
  labelText: String = stringResource(R.string.feature_password_title),
  placeholder: String? = null,
  isError: Boolean = false,
  supportingText: String? = null,
  showIcon: Boolean = false,
  autoHide: Boolean = true
) {
  // rememberSaveable keeps the reveal flag across activity recreation. The field starts masked.
  val passwordVisible = rememberSaveable { mutableStateOf(false) }
  // Read through this lambda so the effect, the transformation and the icon all see the current
  // value at the time they run.
  val passwordVisibleState = { passwordVisible.value }
  
  fun setPasswordVisible(value: Boolean) {
    passwordVisible.value = value
  }

  // A revealed password is hidden again after five seconds
  if (passwordVisibleState()) {
    // With autoHide false, a revealed password stays visible until it is toggled off or focus
    // changes.
    if (autoHide) {
      // The effect enters composition when the password becomes visible and is cancelled when it
      // is hidden, so each reveal gets a fresh timer. For example, reveal at 0 s, hide at 2 s,
      // reveal again at 3 s: the password is masked at 8 s.
      LaunchedEffect(Unit) {
        // TimeUnit turns 5 seconds into 5000 ms, the unit delay expects.
        delay(TimeUnit.SECONDS.toMillis(5))
        // Writing the state recomposes the field with PasswordVisualTransformation, and this block
        // leaves composition.
        setPasswordVisible(false)
      }
    }
  }
  
  // onFocusChanged below masks the password on every focus change, both gaining and losing focus,
  // so a password revealed in one field is not left visible when focus moves away.
  TextField(
    value = value,
    onValueChange = { it: String ->
      onValueChange(it.replace(" ", ""))
    },
    modifier = modifier
      .fillMaxWidth()
      .onPreviewKeyEvent { event ->
        // Enter is consumed before the field sees it, so onAction runs once per press, on key-up.
        if (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
          if (event.nativeKeyEvent.action == KeyEvent.ACTION_UP) onAction()
          // Enter is consumed for both the down and up events, so it never reaches the password
          // text.
          true
        } else {
          false
        }
      }
      .onFocusChanged { setPasswordVisible(false) },
    readOnly = showIcon,
    label = {
      Text(
        labelText,
        style = if (isError) MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.error) else MaterialTheme.typography.bodySmall
      )
    },
    placeholder = {
      placeholder?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    },
    supportingText = {
      supportingText?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    },
    isError = isError,
    visualTransformation = if (passwordVisibleState()) VisualTransformation.None else PasswordVisualTransformation(),
    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
    keyboardActions = KeyboardActions(onDone = { onAction() }),
    singleLine = true,
    colors = TextFieldDefaults.colors(
      focusedContainerColor = MaterialTheme.colorScheme.surface,
      unfocusedContainerColor = ThemeColors.colorHaze,
      disabledContainerColor = ThemeColors.colorHaze,
      errorContainerColor = MaterialTheme.colorScheme.surface,
      cursorColor = MaterialTheme.colorScheme.onSurface,
      selectionColors = TextSelectionColors(
        handleColor = MaterialTheme.colorScheme.primary,
        backgroundColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
      ),
      focusedIndicatorColor = MaterialTheme.colorScheme.primary,
      unfocusedIndicatorColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
      disabledIndicatorColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
    ),
    trailingIcon = {
      Row(verticalAlignment = Alignment.CenterVertically) {
        // Each tap flips the flag. A tap that reveals the password also starts the auto-hide timer
        // when autoHide is on.
        IconButton(onClick = { setPasswordVisible(!passwordVisibleState()) }) {
          // The icon and its content description follow the current state: Visibility with "Hide
          // password" while revealed, and VisibilityOff with "Show password" while masked.
          Icon(
            imageVector = if (passwordVisibleState()) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
            contentDescription = if (passwordVisibleState()) "Hide password" else "Show password"
          )
        }
        // The warning icon sits after the toggle in the same Row and appears only when isError is
        // set. Its content description is supportingText.
        if (isError) {
          Icon(
            imageVector = Icons.Filled.Warning,
            contentDescription = supportingText,
            modifier = Modifier.padding(end = 8.dp),
            tint = MaterialTheme.colorScheme.error
          )
        }
      }
    }
  )
}
