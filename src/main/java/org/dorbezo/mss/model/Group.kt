/*
 * Holds a group deserialized by Gson and derives its display name and arm-state icon from its
 * bit-flag state. The arm properties test the state's Close and Warning flags, either directly or
 * through DeviceStatusEvaluator. getArmImage picks a drawable from them, using the grey variants
 * when isBig is false.
 */
package org.dorbezo.mss.model

import android.content.Context
import app.auth.StatusFlag
import app.status.DeviceStatusEvaluator
import com.google.gson.annotations.SerializedName
import org.dorbezo.mss.R

data class Group(
  @SerializedName("index") override val index: Int,
  @SerializedName("name") var name: String? = null,
  @SerializedName("state") var state: Int? = null,
  @SerializedName("entryTime") var entryTime: Int? = null,
  @SerializedName("exitTime") var exitTime: Int? = null,
  @SerializedName("entryTimeOnArmStay") var entryTimeOnArmStay: Int? = null,
  @SerializedName("exitTimeOnArmStay") var exitTimeOnArmStay: Int? = null
) : Entity {

  fun buildGroupName(context: Context): String {
    return when {
      // A null or blank name falls back to the localized group label plus the index, so index 3
      // gives the label followed by " 3".
      name.isNullOrBlank() -> context.getString(R.string.base_entity_group) + " " + index
      else -> name.toString()
    }
  }

  /**
   * Disarmed is tested before armed-stay, and armed-stay before armed, because isArmed also holds
   * for stay groups; for example, isBig false with Warning and Close set gives ic_arm_part_grey.
   */
  fun getArmImage(isBig: Boolean): Int {
    return if (!isBig && isDisarmed) {
      R.drawable.ic_arm_no_grey
    } else if (!isBig && isArmedStay) {
      R.drawable.ic_arm_part_grey
    } else if (!isBig && isArmed) {
      R.drawable.ic_arm_full_grey
    } else if (isDisarmed) {
      R.drawable.ic_arm_no
    } else if (isArmedStay) {
      R.drawable.ic_arm_part
    } else if (isArmed) {
      R.drawable.ic_arm_full
    } else {
      R.drawable.ic_arm_no
    }
  }

  // An unknown (null) state counts as armed
  val isAnyArm: Boolean get() = state?.let { it and StatusFlag.Close.value != 0 } ?: true

  val isArmed: Boolean get() = state?.let { it and StatusFlag.Close.value != 0 } ?: true

  val isArmedStay: Boolean
    get() {
      return DeviceStatusEvaluator.isWarningFlag(state) and
        DeviceStatusEvaluator.isCloseFlag(state)
    }

  val isDefaultGroup: Boolean
    get() = this.index == 1

  val isDisarmed: Boolean
    get() {
      return DeviceStatusEvaluator.isWarningFlag(state).not() and
        DeviceStatusEvaluator.isCloseFlag(state).not()
    }

  val isFakeIndex: Boolean
    get() = index == 127

  val isGroupWarning: Boolean
    get() = DeviceStatusEvaluator.isTroubleFlag(state)
}
