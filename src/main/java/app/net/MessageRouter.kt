/*
 * Decodes incoming socket text and republishes it on RxJava subjects held by the
 * SubscriptionRegistry, imported as DeviceCode. handleMessage parses each frame into a
 * WebSocketResponse and picks a subject from its server name; these names match the client names
 * that WebSocketCommandBuilder puts in outgoing commands. A panelChanges frame has no reply
 * subject. Instead its data is decoded a second time into PanelChanges, and each non-null list is
 * fanned out as a ChangeEvent or RemovalEvent on a per-type subject. Nothing is buffered: these
 * are publish subjects, so only current subscribers see a message.
 */
package app.net

import app.auth.GsonHolder
import events.ChangeEvent
import app.events.ChangeType
import events.RemovalEvent
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import org.dorbezo.mss.model.PanelChanges
import org.dorbezo.mss.model.WebSocketResponse
import app.net.SubscriptionRegistry as DeviceCode

object MessageRouter {

    /**
     * Emits true only when a created batch brings panel settings with an empty groups list;
     * nothing here ever emits false.
     */
    val panelChangesSubject: Subject<Boolean> = PublishSubject.create()

    private val createAction = ChangeType.Create
    private val updateAction = ChangeType.Update

    /**
     * Maps a reply's server name to the subject that waits for it, or null for names without one,
     * such as panelChanges. All five remove replies share deviceRemoveResponses, so subscribers
     * must tell them apart from the payload. For restartPanel the subject comes from a call rather
     * than a property.
     */
    private fun selectSubject(server: String?): Subject<WebSocketResponse>? = when (server) {
        "bindPanel" -> DeviceCode.bindPanelResponses
        "registerMobileID" -> DeviceCode.registerMobileIdResponses
        "takePhoto" -> DeviceCode.takePhotoResponses
        "startSensorCalibration" -> DeviceCode.sensorCalibrations
        "updateSensor" -> DeviceCode.sensorUpdates
        "updateRalveVio" -> DeviceCode.ralveVioUpdates
        "updateQuariZo" -> DeviceCode.quariZoUpdates
        "updateDorvoTia" -> DeviceCode.dorvoTiaUpdates
        "updatePanel" -> DeviceCode.panelSettingsUpdates
        "openPanelSession" -> DeviceCode.openPanelSessionResponses
        "history" -> DeviceCode.historyResponses
        "updateRepeater" -> DeviceCode.repeaterUpdates
        "updateRelay" -> DeviceCode.relayUpdates
        "updateReaction" -> DeviceCode.reactionUpdates
        "registerAnyExtender" -> DeviceCode.deviceAddResponses
        "registerStop" -> DeviceCode.registrationStopResponses
        "updateKeyboard" -> DeviceCode.keyboardUpdates
        "updateUser" -> DeviceCode.userUpdates
        "scanWiFiAccessPoints" -> DeviceCode.wifiScanResponses
        "updateGroup" -> DeviceCode.groupUpdates
        "unbindPanelAndClearSettings" -> DeviceCode.unbindPanelAndClearSettingsResponses
        "clearPanelSettings" -> DeviceCode.clearPanelSettingsResponses
        "unbindPanel" -> DeviceCode.unbindPanelResponse
        "restartPanel" -> DeviceCode.restartPanelResponses()
        "updatePanelFirmware" -> DeviceCode.firmwareUpdateResponses
        "removeQuariZo", "removeKeyboard", "removeSensor", "removeRelay", "removeUser" -> DeviceCode.deviceRemoveResponses
        else -> null
    }


    /**
     * Handles the sections in a fixed order: create, then update, then delete. A subscriber to one
     * type may see its create event before another type's update from the same message. Null
     * sections and null lists are skipped.
     */
    private fun dispatchPanelChanges(changes: PanelChanges) {
        changes.create?.let { create ->
            create.dorvoTia?.let {
                DeviceCode.dorvoTia.onNext(ChangeEvent(createAction, it))
            }
            create.users?.let {
                DeviceCode.users.onNext(ChangeEvent(createAction, it))
            }
            create.sensors?.let {
                DeviceCode.sensors.onNext(ChangeEvent(createAction, it))
            }
            create.groups?.let {
                DeviceCode.groups.onNext(ChangeEvent(createAction, it))
            }
            create.keyboards?.let {
                DeviceCode.keyboards.onNext(ChangeEvent(createAction, it))
            }
            // When a create batch holds panel settings together with an empty groups list, only
            // true is published on panelChangesSubject. The return exits dispatchPanelChanges
            // itself, because let is inline, so the remaining create lists from keyFobs to
            // reactions and the whole update and delete sections are dropped for that message. A
            // null groups list does not take this path, and the settings are published.
            create.panelSettings?.let { panelSettings ->
                create.groups?.let { groups ->
                    if (groups.isEmpty()) {
                        panelChangesSubject.onNext(true)
                        return
                    }
                }
                DeviceCode.panelSettings.onNext(ChangeEvent(createAction, panelSettings))
            }
            create.keyFobs?.let {
                DeviceCode.keyFobs.onNext(ChangeEvent(createAction, it))
            }
            create.repeaters?.let {
                DeviceCode.repeaters.onNext(ChangeEvent(createAction, it))
            }
            create.relays?.let {
                DeviceCode.relays.onNext(ChangeEvent(createAction, it))
            }
            create.zoneExtenders?.let {
                DeviceCode.zoneExtenders.onNext(ChangeEvent(createAction, it))
            }
            create.reactions?.let {
                DeviceCode.reactions.onNext(ChangeEvent(createAction, it))
            }
        }

        // Same types and order as create, without the empty-groups check.
        changes.update?.let { update ->
            update.dorvoTia?.let {
                DeviceCode.dorvoTia.onNext(ChangeEvent(updateAction, it))
            }
            update.users?.let {
                DeviceCode.users.onNext(ChangeEvent(updateAction, it))
            }
            update.sensors?.let {
                DeviceCode.sensors.onNext(ChangeEvent(updateAction, it))
            }
            update.groups?.let {
                DeviceCode.groups.onNext(ChangeEvent(updateAction, it))
            }
            update.keyboards?.let {
                DeviceCode.keyboards.onNext(ChangeEvent(updateAction, it))
            }
            update.panelSettings?.let {
                DeviceCode.panelSettings.onNext(ChangeEvent(updateAction, it))
            }
            update.keyFobs?.let {
                DeviceCode.keyFobs.onNext(ChangeEvent(updateAction, it))
            }
            update.repeaters?.let {
                DeviceCode.repeaters.onNext(ChangeEvent(updateAction, it))
            }
            update.relays?.let {
                DeviceCode.relays.onNext(ChangeEvent(updateAction, it))
            }
            update.zoneExtenders?.let {
                DeviceCode.zoneExtenders.onNext(ChangeEvent(updateAction, it))
            }
            update.reactions?.let {
                DeviceCode.reactions.onNext(ChangeEvent(updateAction, it))
            }

        }

        // Deletions go to separate removed subjects as RemovalEvent, and there are no dorvoTia or
        // panelSettings removals.
        changes.delete?.let { delete ->
            delete.users?.let {
                DeviceCode.removedUsers.onNext(RemovalEvent(it))
            }
            delete.groups?.let {
                DeviceCode.removedGroups.onNext(RemovalEvent(it))
            }
            delete.sensors?.let {
                DeviceCode.removedSensors.onNext(RemovalEvent(it))
            }
            delete.keyboards?.let {
                DeviceCode.removedKeyboards.onNext(RemovalEvent(it))
            }
            delete.keyFobs?.let {
                DeviceCode.removedKeyFobs.onNext(RemovalEvent(it))
            }
            delete.repeaters?.let {
                DeviceCode.removedRepeaters.onNext(RemovalEvent(it))
            }
            delete.relays?.let {
                DeviceCode.removedRelays.onNext(RemovalEvent(it))
            }
            delete.zoneExtenders?.let {
                DeviceCode.removedZoneExtenders.onNext(RemovalEvent(it))
            }
            delete.reactions?.let {
                DeviceCode.removedReactions.onNext(RemovalEvent(it))
            }
        }
    }

    /**
     * Runs on whichever thread delivers the frame, and subjects emit on that thread. The reply
     * subject gets the whole response before any panelChanges fan-out.
     */
    fun handleMessage(message: String) {
        val response = GsonHolder.gson.fromJson(message, WebSocketResponse::class.java)
        selectSubject(response.server)?.onNext(response)
        if (response.server == "panelChanges") {
            // The payload is parsed again from data, so PanelChanges must match the shape of that
            // field, not the whole frame.
            val changes = GsonHolder.gson.fromJson(response.data, PanelChanges::class.java)
            changes?.let { dispatchPanelChanges(it) }
        }
    }
}
