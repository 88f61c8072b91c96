/*
 * Builds the editable radio-button settings for a repeater, one for disabling the tamper and one
 * for the indication type. Each setting appears only when the repeater already holds a value for
 * that field, so a device that reports none gets no option. Labels, hints and choice names come
 * from Android string resources.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.status.DeviceStatus
import devices.dialogfragment.LayoutMode
import java.util.HashMap
import org.dorbezo.mss.R

class RepeaterSettingsProvider : SettingsProvider<Repeater>() {

    /**
     * Keys each SirenMode by its integer value, paired with its localized description. If two
     * modes shared a value, the later one would win.
     */
    private fun indicationValues(context: Context): HashMap<Int, SettingInfo> {
        return DeviceStatus.SirenMode.values()
            .associateTo(HashMap()) { it.value to SettingInfo(context.getString(it.description)) }
    }

    override fun getSettings(context: Context, entity: Repeater): List<SettingsObject> {

        // The key matches the Repeater's tamperDisabled field. Only 0 and 1 are offered, shown as
        // no and yes.
        val tamper = entity.tamperDisabled?.let {
            SettingsObject(
                "tamperDisabled",
                context.getString(R.string.feature_special_settings_disable_tamper),
                valuesWithNamesDescriptions = hashMapOf(
                    0 to SettingInfo(context.getString(R.string.feature_company_state_no)),
                    1 to SettingInfo(context.getString(R.string.feature_company_state_yes))
                ),
                hint = context.getString(R.string.feature_info_special_settings_disable_tamper),
                type = SettingType.RadioButton,
                contentSizeType = LayoutMode.WrapContent,
            )
        }

        val indication = entity.indicationType?.let {
            SettingsObject(
                "indicationType",
                context.getString(R.string.feature_indication_title),
                type = SettingType.RadioButton,
                hint = context.getString(R.string.feature_info_settings_indication),
                contentSizeType = LayoutMode.WrapContent,
                valuesWithNamesDescriptions = indicationValues(context)
            )
        }

        // Null settings drop out, so the result holds zero, one or two entries, with tamper first
        // when both are present.
        return listOfNotNull(tamper, indication)
    }
}
