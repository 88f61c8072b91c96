/*
 * Shows devices as a vertical list of rows, with up to `count` square icon tiles in each row.
 * Tapping a tile hands that device to `actionOnClick`. The list is split with `chunked`. Each icon
 * comes from `DeviceIcons` using the device code and is converted to a bitmap. It is tinted white
 * on a rounded slate background.
 */
package app.quarizo.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import app.auth.DeviceIcons
import app.theme.ThemeColors.colorSlate
import app.theme.ThemeColors.colorWhite
import org.dorbezo.mss.model.AddingDeviceModel

/**
 * `count` is the number of tiles per row and must be positive, because `chunked` throws on zero or
 * negative sizes.
 */
@Composable
internal fun AddableDevicesHolder(
    modifier: Modifier = Modifier,
    devices: List<AddingDeviceModel>,
    actionOnClick: (AddingDeviceModel) -> Unit,
    count: Int = 3,
) {
    LazyColumn(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Example: seven devices with the default count of 3 become rows of 3, 3 and 1 devices.
        items(devices.chunked(count)) { devicesRow ->
            Row(modifier = Modifier.wrapContentHeight().fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // Every tile has `weight(1F)`, so the tiles in a row share its width equally.
                // `aspectRatio(1F)` then sets each tile's height equal to its width.
                devicesRow.forEach { addingDevice ->
                    val icon = DeviceIcons.tintedVioletDeviceIcon(LocalContext.current,
                        addingDevice.deviceCode.value)
                    // The icon is rebuilt and converted to a bitmap on every recomposition,
                    // because nothing here remembers it. The device's `hint` becomes the
                    // accessibility description.
                    Image(
                        bitmap = icon.toBitmap().asImageBitmap(),
                        contentDescription = addingDevice.hint,
                        modifier = Modifier
                            .aspectRatio(1F)
                            .weight(1F)
                            .background(
                                colorSlate,
                                RoundedCornerShape(4.dp)
                            )
                            .padding(16.dp)
                            .clickable {
                                // The callback receives the tapped device object itself, not its
                                // position.
                                actionOnClick(addingDevice)
                            },
                        contentScale = ContentScale.Fit,
                        colorFilter = ColorFilter.tint(colorWhite)
                    )
                }
                // pad a short last row so its icons keep the same size
                if (devicesRow.size < count) {
                    // Example: a last row holding one device with count 3 adds spacers for i = 1
                    // and i = 2. The single tile then keeps one third of the width.
                    for (i in devicesRow.size until count) {
                        Spacer(modifier = Modifier.aspectRatio(1F).weight(1F))
                    }
                }
            }
        }
    }
}
