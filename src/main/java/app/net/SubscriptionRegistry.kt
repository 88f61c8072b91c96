/*
 * Keeps one shared set of RxJava PublishSubjects that carry web socket data from the code that
 * receives it to the code that reacts to it: a producer calls onNext on a field and every current
 * subscriber of that field gets the item. The fields hold three kinds of subject: typed change
 * events carrying one entity or a list, removal notices, and raw WebSocketResponse replies grouped
 * by command or by entity kind. Publish subjects store and replay nothing, so a consumer must
 * subscribe before the emission it wants. Two lookup methods pick a response subject from an
 * entity's runtime type and throw IllegalArgumentException for any type they do not handle.
 */
package app.net

import events.ChangeEvent
import events.RemovalEvent
import org.dorbezo.mss.model.DorvoTia
import org.dorbezo.mss.model.CalibrationEntity
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Group
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Reaction
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.User
import org.dorbezo.mss.model.WebSocketResponse
import org.dorbezo.mss.model.RalveVio
import io.reactivex.rxjava3.subjects.Subject
import io.reactivex.rxjava3.subjects.PublishSubject as SubjectImpl

/**
 * Holds the subjects through which data received over the web socket is published.
 *
 * [ChangeEvent] carries changed entities, [RemovalEvent] reports removed ones.
 */
object SubscriptionRegistry {
    // Changed panel settings
    val panelSettings: Subject<ChangeEvent<PanelSettings>> = SubjectImpl.create()

    // Changed alarm server
    val dorvoTia: Subject<ChangeEvent<DorvoTia>> = SubjectImpl.create()

    // Updated lists of user and group entities
    val users: Subject<ChangeEvent<List<User>>> = SubjectImpl.create()
    /**
     * Every field is a val created once when the object is first accessed, so all callers share
     * the same subject instances for the life of the process.
     */
    val groups: Subject<ChangeEvent<List<Group>>> = SubjectImpl.create()

    // Updated lists of various devices
    val sensors: Subject<ChangeEvent<List<Sensor>>> = SubjectImpl.create()
    /**
     * Each device kind has its own subject, and the list element type fixes which model class a
     * producer may emit into it.
     */
    val keyboards: Subject<ChangeEvent<List<Keyboard>>> = SubjectImpl.create()
    val keyFobs: Subject<ChangeEvent<List<QuariZo>>> = SubjectImpl.create()
    val repeaters: Subject<ChangeEvent<List<Repeater>>> = SubjectImpl.create()
    val relays: Subject<ChangeEvent<List<Relay>>> = SubjectImpl.create()
    val zoneExtenders: Subject<ChangeEvent<List<RalveVio>>> = SubjectImpl.create()

    // Updated list of reaction entities
    val reactions: Subject<ChangeEvent<List<Reaction>>> = SubjectImpl.create()

    // Notifications about removed entities
    val removedUsers: Subject<RemovalEvent> = SubjectImpl.create()
    /**
     * These subjects share the untyped RemovalEvent, so the kind of entity removed is known only
     * from which subject emitted it.
     */
    val removedGroups: Subject<RemovalEvent> = SubjectImpl.create()
    val removedSensors: Subject<RemovalEvent> = SubjectImpl.create()
    val removedKeyboards: Subject<RemovalEvent> = SubjectImpl.create()
    val removedKeyFobs: Subject<RemovalEvent> = SubjectImpl.create()
    val removedRepeaters: Subject<RemovalEvent> = SubjectImpl.create()
    val removedRelays: Subject<RemovalEvent> = SubjectImpl.create()
    val removedZoneExtenders: Subject<RemovalEvent> = SubjectImpl.create()
    val removedReactions: Subject<RemovalEvent> = SubjectImpl.create()

    /**
     * Replies here are plain WebSocketResponse values, so the subject a reply arrives on, not its
     * type, tells a subscriber which device command it answers.
     */
    val deviceAddResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val deviceRemoveResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val deviceRenameResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val deviceMoveResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val deviceTestResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val deviceSignalResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val devicePairingResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val deviceStatusResponses: Subject<WebSocketResponse> = SubjectImpl.create()

    // Subjects holding sensor device and sensor calibration update data
    val sensorUpdates: Subject<WebSocketResponse> = SubjectImpl.create()
    /**
     * getCalibrationSubscription returns this subject, not sensorCalibrationResponses, for a
     * Sensor.
     */
    val sensorCalibrations: Subject<WebSocketResponse> = SubjectImpl.create()

    // Updates
    val relayUpdates: Subject<WebSocketResponse> = SubjectImpl.create()
    /**
     * These update subjects, with keyboardUpdates, quariZoUpdates, panelSettingsUpdates and
     * dorvoTiaUpdates, are the ones getEntityUpdates chooses from.
     */
    val ralveVioUpdates: Subject<WebSocketResponse> = SubjectImpl.create()
    val reactionUpdates: Subject<WebSocketResponse> = SubjectImpl.create()
    val repeaterUpdates: Subject<WebSocketResponse> = SubjectImpl.create()

    val updateSourceResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val panelSettingsUpdates: Subject<WebSocketResponse> = SubjectImpl.create()

    // Updates
    val keyboardUpdates: Subject<WebSocketResponse> = SubjectImpl.create()
    val quariZoUpdates: Subject<WebSocketResponse> = SubjectImpl.create()

    // Alarm server updates
    val dorvoTiaUpdates: Subject<WebSocketResponse> = SubjectImpl.create()

    /**
     * No lookup method in this object returns this subject, so producers and subscribers must
     * refer to it by name.
     */
    val sensorCalibrationResponses: Subject<WebSocketResponse> = SubjectImpl.create()

    /**
     * Each calibration step has its own subject, so a subscriber waiting for a stop reply does not
     * receive start replies.
     */
    val calibrationStartResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val calibrationStopResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val calibrationResetResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val calibrationSaveResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val calibrationCancelResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val calibrationStatusResponses: Subject<WebSocketResponse> = SubjectImpl.create()

    // Replies routed by MessageRouter.selectSubject, one subject per command
    val bindPanelResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val registerMobileIdResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val takePhotoResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val openPanelSessionResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val historyResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val userUpdates: Subject<WebSocketResponse> = SubjectImpl.create()
    val wifiScanResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val groupUpdates: Subject<WebSocketResponse> = SubjectImpl.create()
    val unbindPanelAndClearSettingsResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val clearPanelSettingsResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val unbindPanelResponse: Subject<WebSocketResponse> = SubjectImpl.create()
    /**
     * Kept private, unlike the other subjects, and reached only through restartPanelResponses.
     */
    private val restartPanelSubject: Subject<WebSocketResponse> = SubjectImpl.create()
    val firmwareUpdateResponses: Subject<WebSocketResponse> = SubjectImpl.create()
    val registrationStopResponses: Subject<WebSocketResponse> = SubjectImpl.create()

    /**
     * Returns the same instance on every call, typed as Subject, so callers can both emit into it
     * and subscribe to it.
     */
    fun restartPanelResponses(): Subject<WebSocketResponse> = restartPanelSubject

    /**
     * Only Sensor is matched: a Sensor yields sensorCalibrations, and any other CalibrationEntity
     * throws IllegalArgumentException with a message naming its runtime class.
     */
    fun getCalibrationSubscription(entity: CalibrationEntity): Subject<WebSocketResponse> {
        return when (entity) {
            is Sensor -> sensorCalibrations
            else -> throw IllegalArgumentException(
                "Trying to get calibration subscription for unsupported device type ${entity.javaClass}!"
            )
        }
    }

    fun <T: Entity> getEntityUpdates(entity: T): Subject<WebSocketResponse> {
        // Branches are tested top to bottom and the first matching is-check wins. For example, a
        // Relay returns relayUpdates, while an Entity of a type with no branch throws
        // IllegalArgumentException naming its class. The type parameter T only restricts the
        // argument to Entity and has no effect on which subject is chosen.
        return when (entity) {
            is PanelSettings -> panelSettingsUpdates
            is Keyboard -> keyboardUpdates
            is Sensor -> sensorUpdates
            is QuariZo -> quariZoUpdates
            is Repeater -> repeaterUpdates
            is Relay -> relayUpdates
            is RalveVio -> ralveVioUpdates
            is Reaction -> reactionUpdates
            is DorvoTia -> dorvoTiaUpdates
            else -> throw IllegalArgumentException(
                "Trying to get update subscription for unsupported device type ${entity.javaClass}!"
            )
        }
    }
}
