/*
 * Keeps one PanelSettings snapshot in step with the panelSettings stream from SubscriptionRegistry
 * and publishes it through the subjects inherited from ItemStream. A Create notification replaces
 * the stored object and emits a copy on itemSubject. An Update notification is merged field by
 * field into the stored object, and the merged object is then emitted on selectionSubject. Any
 * other change type is ignored. The stored object can also be read, replaced or cleared directly
 * through the public methods, and those calls share the same field as the stream handler.
 */
package app.extender

import app.events.ChangeType
import app.items.ItemStream
import app.net.SubscriptionRegistry
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers as IoSchedulers
import org.dorbezo.mss.model.PanelSettings

object PanelSettingsStore : ItemStream<PanelSettings>() {

    /**
     * The only state of the store: null until a Create arrives or setCurrent is called, and null
     * again after clear.
     */
    private var current: PanelSettings? = null

    init {
        // The subscription goes into the inherited disposables container; observeOn moves the
        // handler onto the computation scheduler, so current is written from that scheduler's
        // threads.
        disposables.add(
            SubscriptionRegistry.panelSettings
                .observeOn(IoSchedulers.computation())
                .subscribeBy { notification ->
                    when (notification.type) {
                        ChangeType.Create -> {
                            setCurrent(notification.items)
                            // setCurrent has just stored a non-null value, so item yields its copy
                            // here and subscribers do not receive the stored object itself.
                            itemSubject.onNext(item!!)
                        }
                        ChangeType.Update -> {
                            // An update is applied only when the inherited hasItem check passes;
                            // otherwise the partial data in the notification is dropped.
                            if (hasItem) {
                                mergeFrom(notification.items)
                                // Unlike the Create branch, this emits the stored object returned
                                // by getCurrent, not the copy that item gives.
                                if (hasItem) selectionSubject.onNext(getCurrent()!!)
                            }
                        }
                        else -> {
                            // Other change types are ignored
                        }
                    }
                }
        )
    }

    @JvmStatic
    fun getCurrent(): PanelSettings? {
        return current
    }

    /**
     * After this, item returns null, mergeFrom does nothing, and later Update notifications are
     * not merged until a value is stored again.
     */
    fun clear() {
        current = null
    }

    /**
     * The reference is stored as given, so later merges change the caller's object too.
     */
    fun setCurrent(value: PanelSettings) {
        current = value
    }

    /**
     * Returns the result of current.copy(), or null when nothing is stored.
     */
    override val item: PanelSettings?
        get() = current?.copy()

    fun mergeFrom(value: PanelSettings) {
        current?.let { origin ->
            value.serial?.let { origin.serial = it.toLong() }
            value.operationMode?.let { origin.operationMode = it.toInt() }
            value.name?.let { origin.name = it }
            value.state?.let { origin.state = it.toInt() }
            value.batteryState?.let { origin.batteryState = it.toInt() }
            value.power?.let { origin.power = it.toInt() }
            value.tamper?.let { origin.tamper = it.toInt() }
            value.tamperDisabled?.let { origin.tamperDisabled = it.toInt() }
            value.radioJamDetectionDisabled?.let { origin.radioJamDetectionDisabled = it.toInt() }
            value.airRaidAlarmRegionId?.let { origin.airRaidAlarmRegionId = it.toInt() }
            value.engineerModeSecondsLeft?.let { origin.engineerModeSecondsLeft = it.toLong() }
            value.engineerModeEnabled?.let { origin.engineerModeEnabled = it.toInt() }
            value.online?.let { origin.online = it }
            value.userPinCodeLength?.let { origin.userPinCodeLength = it.toInt() }
            // Nested communication values are written through a safe call, so when the stored
            // object has no communication instance, these values are dropped rather than creating
            // one.
            value.communication?.ethernet?.let { origin.communication?.ethernet = it.toInt() }
            value.type?.let { origin.type = it.toInt() }
            value.version?.let { origin.version = it }
            value.traffic?.let { origin.traffic = it.toLong() }
            value.lastActivityTime?.let { origin.lastActivityTime = it.toInt() }
            value.hardwareModification?.let { origin.hardwareModification = it }
            value.lastActivitySecondsPassed?.let { origin.lastActivitySecondsPassed = it.toInt() }
            value.alarmAutoCancelTimeout?.let { origin.alarmAutoCancelTimeout = it.toInt() }
            value.powerLostTimeoutMinutes?.let { origin.powerLostTimeoutMinutes = it.toInt() }
            value.batteryCapacity?.let { origin.batteryCapacity = it.toInt() }
            value.timeZoneName?.let { origin.timeZoneName = it }
            value.communication?.wifi?.let { origin.communication?.wifi = it.toInt() }
            value.communication?.wifiLevel?.let { origin.communication?.wifiLevel = it.toInt() }
            value.indicationType?.let { origin.indicationType = it.toInt() }
            value.communication?.wifiPassword?.let { origin.communication?.wifiPassword = it }
            value.communication?.wifiName?.let { origin.communication?.wifiName = it }
            value.communication?.ethernetIPAddress?.let { origin.communication?.ethernetIPAddress = it }
            value.communication?.ethernetDNS?.let { origin.communication?.ethernetDNS = it }
            value.communication?.ethernetGateway?.let { origin.communication?.ethernetGateway = it }
            value.communication?.ethernetIPMask?.let { origin.communication?.ethernetIPMask = it }
            value.versionCode?.let { origin.versionCode = it.toInt() }
            value.communication?.gsm?.let { origin.communication?.gsm = it.toInt() }
            value.communication?.gsmLevel?.let { origin.communication?.gsmLevel = it.toInt() }
            value.communication?.gsmApnName?.let { origin.communication?.gsmApnName = it }
            value.communication?.gsmApnPassword?.let { origin.communication?.gsmApnPassword = it }
            value.communication?.gsmApnUser?.let { origin.communication?.gsmApnUser = it }
            value.communication?.gsmBalance?.let { origin.communication?.gsmBalance = it.toDouble() }
            value.communication?.gsmBalanceCurrencyCode?.let { origin.communication?.gsmBalanceCurrencyCode = it.toInt() }
            value.communication?.gsmOperatorCode?.let { origin.communication?.gsmOperatorCode = it.toInt() }
            value.communication?.gsm2?.let { origin.communication?.gsm2 = it.toInt() }
            value.communication?.gsm2Level?.let { origin.communication?.gsm2Level = it.toInt() }
            value.communication?.gsm2OperatorCode?.let { origin.communication?.gsm2OperatorCode = it.toInt() }
            value.communication?.gsm2PhoneNumber?.let { origin.communication?.gsm2PhoneNumber = it }
            value.communication?.gsm2ApnName?.let { origin.communication?.gsm2ApnName = it }
            value.communication?.gsm2ApnUser?.let { origin.communication?.gsm2ApnUser = it }
            value.communication?.gsm2ApnPassword?.let { origin.communication?.gsm2ApnPassword = it }
            value.communication?.gsm2Balance?.let { origin.communication?.gsm2Balance = it.toDouble() }
            value.communication?.gsm2BalanceCurrencyCode?.let { origin.communication?.gsm2BalanceCurrencyCode = it.toInt() }
        }
    }
}
