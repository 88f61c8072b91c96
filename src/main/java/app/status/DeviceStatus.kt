/*
 * Helpers that turn raw nullable device readings into text, enums and flags, along with the enums
 * those readings map onto. The lookups scan enum entries for a matching numeric value. When
 * nothing matches, they return a fixed default instead of null.
 */
package app.status

import android.content.Context
import androidx.annotation.StringRes
import app.auth.StatusFlag

object DeviceStatus {
    /**
     * A null capacity yields the unknown-state string. Otherwise the number is formatted into the
     * percent resource, so 75 gives the percent text for 75.
     */
    fun getBatteryCapacityText(context: Context, batteryCapacity: Int?): String {
        return if (batteryCapacity == null) context.getString(org.dorbezo.mss.R.string.base_state_unknown) else context.getString(
            org.dorbezo.mss.R.string.all_value_percent,
            batteryCapacity
        )
    }

    /**
     * A null or unmatched value gives Normal, so 7, null and 0 all map to Normal.
     */
    fun findTestType(value: Int?): TestType {
        for (type in TestType.entries.toTypedArray()) {
            if (value != null && type.value == value) return type
        }
        return TestType.Normal
    }

    enum class TestType(val value: Int) {
        Normal(0), TestSignal(1), TestAction(2), TestSignalGrade2(3)
    }

    /**
     * Null, or any value other than 1, 8 or 15, returns Medium; for example 5 gives Medium, not
     * Low.
     */
    fun findSensitivityLevel(level: Int?): SensitivityLevel {
        for (sensitivityLevel in SensitivityLevel.entries.toTypedArray()) {
            if (level != null && sensitivityLevel.value == level) return sensitivityLevel
        }
        return SensitivityLevel.Medium
    }

    /**
     * Compares against StatusFlag.Trouble's value, so null is never trouble.
     */
    fun isTrouble(value: Int?): Boolean {
        return value != null && value == StatusFlag.Trouble.value
    }

    fun isPresent(value: Int?): Boolean {
        return value != null
    }

    /**
     * True only for 1, 2 or 3; Normal's 0 and null both give false.
     */
    fun isTestValue(value: Int?): Boolean {
        if (value == TestType.TestAction.value || value == TestType.TestSignal.value || value == TestType.TestSignalGrade2.value) return true
        return false
    }

    enum class SirenVolume(val value: Int, @StringRes val nameRes: Int) {
        NoSound(0, org.dorbezo.mss.R.string.feature_siren_operation_mode_only_indication_title),
        Silent(1, org.dorbezo.mss.R.string.feature_siren_operation_min_sound_and_indication_title),
        Medium(2, org.dorbezo.mss.R.string.feature_siren_operation_mid_sound_and_indication_title),
        Loud(3, org.dorbezo.mss.R.string.feature_siren_operation_max_sound_and_indication_title)
    }

    enum class CalibrationState(val value: Int) {
        AlreadyCalibrated(0), CalibrationRequired(1), CalibrationInProgress(2)
    }

    enum class SirenMode(val value: Int, @StringRes val description: Int) {
        Off(0, org.dorbezo.mss.R.string.feature_indication_state_siren_off),
        Inner(1, org.dorbezo.mss.R.string.feature_indication_state_siren_internal),
        InnerWithOuter(2, org.dorbezo.mss.R.string.feature_indication_state_siren_external)
    }

    enum class SensitivityLevel(val value: Int, @StringRes val resourceString: Int) {
        Low(1, org.dorbezo.mss.R.string.feature_sensitivity_state_slow),
        Medium(8, org.dorbezo.mss.R.string.feature_sensitivity_state_average),
        High(15, org.dorbezo.mss.R.string.feature_sensitivity_state_fast)
    }
}
