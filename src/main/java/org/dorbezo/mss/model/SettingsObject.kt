/*
 * Describes one configurable setting together with how its current value on an entity is turned
 * into display text. getLocalizedValue uses the custom generator first and otherwise falls back to
 * a lookup chosen by type, which reads the entity's current value or values through
 * SettingsProvider and maps them to names in valuesWithNamesDescriptions.
 */
package org.dorbezo.mss.model

import androidx.fragment.app.DialogFragment
import devices.dialogfragment.LayoutMode
import org.dorbezo.mss.model.SettingsProvider.Companion.extractCurrentValueList
import org.dorbezo.mss.model.SettingsProvider.Companion.extractCurrentValueSingle

data class SettingsObject(

    val fieldName: String,
    val title: String,
    val localizedValueGenerator: ((Entity) -> String?)? = null,
    val valueColor: Int? = null,
    val titleColor: Int? = null,
    val hint: String? = null,

    val type: SettingType,
    val valuesWithNamesDescriptions: Map<Int, SettingInfo>,
    val dynamicValuesWithNamesDescriptions: (Entity) -> Map<Int, SettingInfo> = { valuesWithNamesDescriptions },

    val specialFragment: ((Entity) -> DialogFragment?)? = null,
    val contentSizeType: LayoutMode = LayoutMode.TwoScrollables,

    val getVisibility: (Entity) -> Boolean = { true },
    val isCurrentlyEditable:  (Entity) -> Boolean =  { true },
    val maxCheckBoxChoices: Int? = null,

    ) {

    // Names come from the static map, not dynamicValuesWithNamesDescriptions; a single value
    // missing from the map yields null.
    private fun <T : Entity> T.getDefaultLocalizedValue(): String? {
        return when (type) {
            SettingType.RadioButton, SettingType.NumberPicker -> {
                val currentValueNumber = extractCurrentValueSingle(this, fieldName)
                (valuesWithNamesDescriptions.get(currentValueNumber))?.localizedName
            }
            SettingType.CheckBox, SettingType.CheckBoxWithZeroAllowed, SettingType.CheckBoxWithMinusOne -> {
                // Keys absent from the map are dropped, so a current list [2, 9] with keys {1, 2}
                // shows only the name of 2; an empty list gives an empty string.
                val list = extractCurrentValueList(this, fieldName)
                // -1 in the current values selects every entry
                val values =
                    if (list.contains(-1)) valuesWithNamesDescriptions
                    else valuesWithNamesDescriptions.filter { it.key in list }
                values.values.joinToString(", ") { it.localizedName }
            }
            SettingType.Special -> {
                // Reached only after the generator returned null or is absent, so this yields
                // null.
                localizedValueGenerator?.invoke(this)
            }
        }
    }

    fun <T : Entity> getLocalizedValue(entity: T): String? {
        // A generator that returns null also falls through to the default lookup.
        return localizedValueGenerator?.invoke(entity)
            ?: entity.getDefaultLocalizedValue()
    }
}
