/*
 * Converts entities to JSON and back to compare, read and update one named setting field, and
 * turns a setting description into the matching edit dialog. The companion helpers serialize an
 * entity with JsonUtil into a JSONObject and work on a single field. The predicates test two
 * entities for an equal field. The extract methods read the field's current value. The
 * updateOfValue overloads build a new entity of the same concrete type that holds only that field,
 * and usually the index. Subclasses list their settings through getSettings, and
 * provideOptionsDialog or provideAlternativeOptionsFragment opens an editor for one of them.
 */
package org.dorbezo.mss.model

import android.content.Context
import androidx.fragment.app.DialogFragment
import app.auth.JsonUtil
import devices.dialogfragment.EditCheckboxDialog
import devices.dialogfragment.EditDynamicRadioGroupDialogFragment
import devices.dialogfragment.EditNumberPickerDialogFragment
import devices.dialogfragment.IntegerSettingsDialogData
import io.reactivex.rxjava3.functions.Predicate
import org.json.JSONObject

abstract class SettingsProvider<T : Entity> {
    companion object {
        /**
         * Builds a filter that is true only when both panel settings carry fieldName in their JSON
         * and the two values are equal by equals; no index is consulted. A field missing from
         * either side gives false.
         */
        fun getPanelSettingPredicate(fieldName: String): Predicate<Pair<PanelSettings, PanelSettings>> {
            return Predicate { pair ->
                val firstJson = JSONObject(JsonUtil.toJson(pair.first))
                val secondJson = JSONObject(JsonUtil.toJson(pair.second))

                firstJson.has(fieldName) &&
                        secondJson.has(fieldName) &&
                        firstJson.get(fieldName) == secondJson.get(fieldName)
            }
        }

        /**
         * Works like the panel predicate, but for indexed entities. The first entity must always
         * carry an "index" key, and with compareIndex true both must carry equal indices. Example:
         * two sensors with index 3 and field value 1 pass, while index 3 against index 4 fails.
         */
        fun <T : Entity> getSettingPredicate(
            fieldName: String,
            compareIndex: Boolean = true,
        ): Predicate<Pair<T, T>> {
            return Predicate { pair ->
                val firstJson = JSONObject(JsonUtil.toJson(pair.first))
                val secondJson = JSONObject(JsonUtil.toJson(pair.second))

                firstJson.has(fieldName) &&
                        secondJson.has(fieldName) &&
                        firstJson.has("index") &&
                        (secondJson.has("index") || !compareIndex) &&
                        (firstJson.get("index") == secondJson.get("index") || !compareIndex) &&
                        firstJson.get(fieldName) == secondJson.get(fieldName)
            }
        }

        /**
         * Reads fieldName as a list of Ints by parsing the field's JSON text as an Int array. A
         * missing field, or text that does not parse, gives an empty list; a stored [1,4] gives
         * listOf(1, 4).
         */
        fun <T : Entity> extractCurrentValueList(entity: T, fieldName: String): List<Int> {
            val obj = JSONObject(JsonUtil.toJson(entity))
            if (!obj.has(fieldName)) {
                return emptyList()
            }
            return JsonUtil.fromJsonOrNull(
                obj.get(fieldName).toString(),
                Array<Int>::class.java,
            )?.map { it } ?: emptyList()
        }

        /**
         * Returns the field's Int value, or 0 when the field is absent, so callers see a missing
         * field and a stored 0 the same way. A present field must hold an Int, because it is cast
         * directly.
         */
        fun <T : Entity> extractCurrentValueSingle(entity: T, fieldName: String): Int {
            val obj = JSONObject(JsonUtil.toJson(entity))
            return if (obj.has(fieldName)) {
                return obj.get(fieldName) as Int
            } else {
                0
            }
        }

        /**
         * Serializes a small map and reads it back as the entity's concrete class, so the result
         * carries only the changed field and the index. Example: a Relay with index 2, fieldName
         * "x" and value 1 gives {"index":2,"x":1}, read back as a Relay. Other fields get whatever
         * the deserializer gives for absent keys. Branches are tried from top to bottom, and
         * unlisted types yield Sensor(0).
         */
        fun <T : Entity> updateOfValue(entity: T, value: Int, fieldName: String): T {
            // Partial entity that carries only the index and the changed field
            val change = mapOf(
                "index" to entity.index,
                fieldName to value,
            )
            val json = JsonUtil.toJson(change)
            // Unit.let only wraps each branch so that the block's value is the branch result; the
            // whole when is then cast to T without a check.
            return when (entity) {
                is Sensor -> Unit.let {
                    JsonUtil.fromJson(json, Sensor::class.java)
                }

                is Keyboard -> Unit.let {
                    JsonUtil.fromJson(json, Keyboard::class.java)
                }

                is Repeater -> Unit.let {
                    JsonUtil.fromJson(json, Repeater::class.java)
                }

                is QuariZo -> Unit.let {
                    JsonUtil.fromJson(json, QuariZo::class.java)
                }

                is Relay -> Unit.let {
                    JsonUtil.fromJson(json, Relay::class.java)
                }

                is RalveVio -> Unit.let {
                    JsonUtil.fromJson(json, RalveVio::class.java)
                }

                is User -> Unit.let {
                    JsonUtil.fromJson(json, User::class.java)
                }

                is Group -> Unit.let {
                    JsonUtil.fromJson(json, Group::class.java)
                }

                is PanelSettings -> Unit.let {
                    JsonUtil.fromJson(JsonUtil.toJson(mapOf(fieldName to value)), PanelSettings::class.java)
                }

                is DorvoTia -> Unit.let {
                    JsonUtil.fromJson(JsonUtil.toJson(mapOf(fieldName to value)), DorvoTia::class.java)
                }

                else -> Unit.let { Sensor(0) }
            } as T
        }

        /**
         * Same as the Int overload, but the value may be any type the JSON mapper can write. Any
         * type not listed, including DorvoTia, yields Sensor(0).
         */
        fun <T : Entity, H> updateOfValueGeneric(entity: T, value: H, fieldName: String): T {
            // Partial entity that carries only the index and the changed field
            val change = mapOf(
                "index" to entity.index,
                fieldName to value,
            )
            // The value is written in whatever JSON form JsonUtil gives its type; the rest follows
            // the Int overload.
            val json = JsonUtil.toJson(change)
            return when (entity) {
                is Sensor -> Unit.let {
                    JsonUtil.fromJson(json, Sensor::class.java)
                }

                is Keyboard -> Unit.let {
                    JsonUtil.fromJson(json, Keyboard::class.java)
                }

                is Repeater -> Unit.let {
                    JsonUtil.fromJson(json, Repeater::class.java)
                }

                is QuariZo -> Unit.let {
                    JsonUtil.fromJson(json, QuariZo::class.java)
                }

                is Relay -> Unit.let {
                    JsonUtil.fromJson(json, Relay::class.java)
                }

                is RalveVio -> Unit.let {
                    JsonUtil.fromJson(json, RalveVio::class.java)
                }

                is User -> Unit.let {
                    JsonUtil.fromJson(json, User::class.java)
                }

                is Group -> Unit.let {
                    JsonUtil.fromJson(json, Group::class.java)
                }

                is PanelSettings -> Unit.let {
                    JsonUtil.fromJson(JsonUtil.toJson(mapOf(fieldName to value)), PanelSettings::class.java)
                }

                else -> Unit.let { Sensor(0) }
            } as T
        }

        /**
         * String-valued twin of the Int overload, with the same branches and fallback. Example:
         * index 4, fieldName "x" and value "A" serialize as {"index":4,"x":"A"}.
         */
        fun <T : Entity> updateOfValue(entity: T, value: String, fieldName: String): T {
            // Partial entity that carries only the index and the changed field
            val change = mapOf(
                "index" to entity.index,
                fieldName to value,
            )
            val json = JsonUtil.toJson(change)
            return when (entity) {
                is Sensor -> Unit.let {
                    JsonUtil.fromJson(json, Sensor::class.java)
                }

                is Keyboard -> Unit.let {
                    JsonUtil.fromJson(json, Keyboard::class.java)
                }

                is Repeater -> Unit.let {
                    JsonUtil.fromJson(json, Repeater::class.java)
                }

                is QuariZo -> Unit.let {
                    JsonUtil.fromJson(json, QuariZo::class.java)
                }

                is Relay -> Unit.let {
                    JsonUtil.fromJson(json, Relay::class.java)
                }

                is RalveVio -> Unit.let {
                    JsonUtil.fromJson(json, RalveVio::class.java)
                }

                is User -> Unit.let {
                    JsonUtil.fromJson(json, User::class.java)
                }

                is Group -> Unit.let {
                    JsonUtil.fromJson(json, Group::class.java)
                }

                is PanelSettings -> Unit.let {
                    JsonUtil.fromJson(
                        JsonUtil.toJson(mapOf(fieldName to value)),
                        PanelSettings::class.java,
                    )
                }

                is DorvoTia -> Unit.let {
                    JsonUtil.fromJson(
                        JsonUtil.toJson(mapOf(fieldName to value)),
                        DorvoTia::class.java,
                    )
                }

                else -> Unit.let { Sensor(0) }
            } as T
        }
    }

    /**
     * Subclasses return the settings offered for t; each SettingsObject is then passed to the
     * provide methods below to open its editor.
     */
    abstract fun getSettings(c: Context, t: T): List<SettingsObject>

    private fun provideCheckBoxDialog(
        t: T,
        setting: SettingsObject,
    ): DialogFragment {
        return EditCheckboxDialog.create(t, setting)
    }

    private fun provideNumberPickerDialog(
        t: T,
        setting: SettingsObject,
    ): DialogFragment {
        // Items are (key, value) pairs sorted by ascending key, so keys supplied as 10, 0, 5 are
        // listed as 0, 5, 10.
        val items = setting.dynamicValuesWithNamesDescriptions(t)
            .entries.sortedBy { it.key }.map {
                it.key to it.value
            }

        val obj = JSONObject(JsonUtil.toJson(t))

        // The current value is the matching key itself, not its list position. For keys 0, 5, 10
        // and a stored 5, it is 5. It is -1 when the field is absent, not an Int, or not among the
        // keys.
        val index = items.find {
            it.first == if (obj.has(setting.fieldName)) {
                obj.get(setting.fieldName).takeIf { it is Int }
            } else {
                null
            }
        }?.first ?: -1
        // Unlike the radio dialog, this dialog is not given a contentSizeType.
        return EditNumberPickerDialogFragment.newInstance(
            IntegerSettingsDialogData(
                title = setting.title,
                hint = setting.hint,
                items = items,
                currentValue = index,
                entity = t,
                fieldName = setting.fieldName,
            ),
        )
    }

    private fun provideRadioButtonsDialog(
        t: T,
        setting: SettingsObject,
    ): DialogFragment {
        val settingList = setting.dynamicValuesWithNamesDescriptions(t)
            .entries

        // Sensor sensitivity is listed in descending key order, so keys 1, 2, 3 appear as 3, 2, 1;
        // every other setting is ascending.
        val items = if (t is Sensor && setting.fieldName == "sensitivity") {
            settingList.sortedByDescending { it.key }
        } else {
            settingList.sortedBy { it.key }
        }.map {
            it.key to it.value
        }

        val obj = JSONObject(JsonUtil.toJson(t))

        // Same lookup as in the number picker: the matching key itself, or -1 when the stored
        // value is absent, is not an Int, or is not a listed key.
        val index = items.find {
            it.first == if (obj.has(setting.fieldName)) {
                obj.get(setting.fieldName).takeIf { it is Int }
            } else {
                null
            }
        }?.first ?: -1

        return EditDynamicRadioGroupDialogFragment.create(
            IntegerSettingsDialogData(
                title = setting.title,
                hint = setting.hint,
                items = items,
                currentValue = index,
                entity = t,
                fieldName = setting.fieldName,
                contentSizeType = setting.contentSizeType,
            ),
        )
    }

    /**
     * Returns the result of the setting's own fragment factory for entity only when the type is
     * Special and a factory is set; otherwise it returns null.
     */
    fun provideAlternativeOptionsFragment(entity: T, setting: SettingsObject): DialogFragment? =
        if (setting.type == SettingType.Special && setting.specialFragment != null) {
            setting.specialFragment?.let {
                it(entity)
            }
        } else {
            null
        }

    /**
     * Chooses the editor by setting type, and all three checkbox variants share the checkbox
     * dialog. Special and any other type return null here, so Special settings are opened through
     * provideAlternativeOptionsFragment.
     */
    fun provideOptionsDialog(entity: T, setting: SettingsObject): DialogFragment? =
        when (setting.type) {
            SettingType.CheckBox,
            SettingType.CheckBoxWithZeroAllowed,
            SettingType.CheckBoxWithMinusOne,
            -> {
                provideCheckBoxDialog(entity, setting)
            }

            SettingType.NumberPicker -> {
                provideNumberPickerDialog(entity, setting)
            }

            SettingType.RadioButton -> {
                provideRadioButtonsDialog(entity, setting)
            }

            else -> null
        }
}
