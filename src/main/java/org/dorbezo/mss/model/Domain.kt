/*
 * Converts QuariZo actions between their single-group form and their all-groups-user-allowed form,
 * and returns any action without a counterpart unchanged.
 */
package org.dorbezo.mss.model

import androidx.annotation.VisibleForTesting

/**
 * Maps each all-groups action to its single-group equivalent. For example,
 * DisarmAllGroupsUserAllowed becomes Disarm, while ArmStay passes through as is.
 */
@VisibleForTesting
fun convertedQuariZoActionMultiToSingle(action: QuariZo.QuariZoAction): QuariZo.QuariZoAction {
    return when (action) {
        QuariZo.QuariZoAction.ArmAllGroupsUserAllowed -> QuariZo.QuariZoAction.ArmAway
        QuariZo.QuariZoAction.ArmStayAllGroupsUserAllowed -> QuariZo.QuariZoAction.ArmStay
        QuariZo.QuariZoAction.DisarmAllGroupsUserAllowed -> QuariZo.QuariZoAction.Disarm
        QuariZo.QuariZoAction.SilentPanicLongPressAllGroupsUserAllowed -> QuariZo.QuariZoAction.SilentLongPressPanic
        QuariZo.QuariZoAction.AudiblePanicLongPressAllGroupsUserAllowed -> QuariZo.QuariZoAction.AudiblePanicLongPress
        QuariZo.QuariZoAction.MedicalLongPressAllGroupsUserAllowed -> QuariZo.QuariZoAction.MedicalLongPress
        else -> action
    }
}

/**
 * Maps in the other direction. For example, ArmAway becomes ArmAllGroupsUserAllowed, and an action
 * that is already multi-group is returned as is.
 */
@VisibleForTesting
fun convertedQuariZoActionSingleToMulti(action: QuariZo.QuariZoAction): QuariZo.QuariZoAction {
    return when (action) {
        QuariZo.QuariZoAction.ArmStay -> QuariZo.QuariZoAction.ArmStayAllGroupsUserAllowed
        QuariZo.QuariZoAction.ArmAway -> QuariZo.QuariZoAction.ArmAllGroupsUserAllowed
        QuariZo.QuariZoAction.Disarm -> QuariZo.QuariZoAction.DisarmAllGroupsUserAllowed
        // Plain and long-press panics share one multi action, so a round trip turns SilentPanic
        // into SilentLongPressPanic.
        QuariZo.QuariZoAction.SilentPanic, QuariZo.QuariZoAction.SilentLongPressPanic -> QuariZo.QuariZoAction.SilentPanicLongPressAllGroupsUserAllowed
        QuariZo.QuariZoAction.AudiblePanic, QuariZo.QuariZoAction.AudiblePanicLongPress -> QuariZo.QuariZoAction.AudiblePanicLongPressAllGroupsUserAllowed
        QuariZo.QuariZoAction.MedicalLongPress -> QuariZo.QuariZoAction.MedicalLongPressAllGroupsUserAllowed
        else -> action
    }
}
