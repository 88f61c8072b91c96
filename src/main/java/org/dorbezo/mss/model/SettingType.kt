package org.dorbezo.mss.model

/**
 * The checkbox variants differ only in how the 'Any' value is encoded.
 */
enum class SettingType {
    /**
     * 'Enabled' if true, 'Disabled' if false or 'Any' if null
     */
    CheckBoxWithZeroAllowed,

    /**
     * 'Enabled' if true, 'Disabled' if false
     */
    CheckBox,

    /**
     * 'Enabled' if true, 'Disabled' if false, 'Any' if -1
     */
    CheckBoxWithMinusOne,

    /**
     * Classic Radio Button that is used to represent major device settings
     */
    RadioButton,

    NumberPicker,

    /**
     * Special type that means that nothing is displayed to the user.
     */
    Special,
}
