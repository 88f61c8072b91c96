/*
 * Groups an entity with its update sources: a lab-update function, a command response stream, and
 * functions taking an Int to build an entity, detect a change or build a command.
 */
package devices.dialogfragment

import arm.confirm.ArmConfirmation
import io.reactivex.rxjava3.core.Observable
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.WebSocketResponse

data class TrackTamperData(
    val entity: Entity,
    val labUpdate: (Entity) -> Observable<out Any>,
    val commandUpdate: Observable<WebSocketResponse>,
    val buildEntity: (Int) -> Entity,
    val isChangedField: (Int) -> Boolean,
    val currentTrackState: ArmConfirmation,
    val buildSendCommand: (Int) -> String,
)
