/*
 * Builds a radio-group dialog for choosing a sensor's camera photo size from every PhotoSize, with
 * the current size preselected. Saving goes through a custom updater rather than the plain field
 * write. The updater returns a partial Sensor carrying only the index, the chosen size and, when
 * needed, a photo series clamped to that size's maximum.
 */
package org.dorbezo.mss.model

import android.content.Context
import androidx.fragment.app.DialogFragment
import devices.dialogfragment.EditDynamicRadioGroupDialogFragment
import devices.dialogfragment.IntegerSettingsDialogData
import devices.dialogfragment.LayoutMode
import org.dorbezo.mss.R

internal class CameraPhotoSizeDialogProvider(private val context: Context) : (Entity) -> DialogFragment {
    override fun invoke(item: Entity): DialogFragment {
        return (item as Sensor).run {
            val title = context.getString(R.string.feature_photo_configuration_photo_size_title)
            // An unset size is passed to the dialog as -1.
            val currentValue = (cameraPhotoSize ?: -1)
            val items = PhotoSize.values().map {
                val intValue = it.value
                val value = SettingInfo(it.displayValue)
                Pair(intValue, value)
            }
            // The series is read from the sensor the dialog was built for, not from
            // sensorToChange. For example, with a maximum of 3, a series of 5 becomes 3 and a
            // series of 2 gives null. An unknown size uses a maximum of 1.
            val save = { sensorToChange: Sensor, value: Int ->
                val photoSeries = cameraPhotoSeries
                val maxAmount = PhotoSize.values().find { it.value == value }
                    ?.maxPhotosAmount ?: 1
                // Set the series to the size's maximum when it is unset or too large
                val newMaxPhotoSeries = if (photoSeries == null || maxAmount < photoSeries)
                    maxAmount
                else
                    null

                Sensor(index = sensorToChange.index, cameraPhotoSize = value, cameraPhotoSeries = newMaxPhotoSeries)
            }
            val data = IntegerSettingsDialogData(
                title = title, items = items, currentValue = currentValue, contentSizeType = LayoutMode.WrapContent,
                entity = this, fieldName = "cameraPhotoSize", customUpdateOfValue = save
            )

            EditDynamicRadioGroupDialogFragment.create(data)
        }
    }
}
