/*
 * Classifies alarm-panel devices (sensors, keyboards, key fobs, repeaters, relays, zone extenders
 * and the panel itself) into AlarmLevel values, and formats their titles, serials and readings for
 * display. Each per-type status method returns Unknown when PanelInfo reports the panel offline.
 * Most then return Unknown on a signal fault, then Warning when that type's private problem
 * predicate holds, and otherwise Ok. The same predicates decide which devices getProblemEntities,
 * getGroupProblemEntities and hasProblems report from the EntityLabs lists. The flag helpers each
 * test one StatusFlag bit in a nullable state integer, and they treat null as if the bit were set.
 */
package app.status

import android.content.Context
import android.text.format.Formatter
import app.auth.DeviceIcons as CodesMapping
import app.auth.DeviceType
import app.auth.LongBytes as NumUtility
import app.auth.PanelInfo
import app.auth.StatusFlag
import app.extender.EntityLabs
import java.util.Locale
import org.dorbezo.mss.R
import org.dorbezo.mss.model.Entity
import org.dorbezo.mss.model.Group
import org.dorbezo.mss.model.QuariZo
import org.dorbezo.mss.model.Keyboard
import org.dorbezo.mss.model.PanelSettings
import org.dorbezo.mss.model.Relay
import org.dorbezo.mss.model.Repeater
import org.dorbezo.mss.model.Sensor
import org.dorbezo.mss.model.Zone
import org.dorbezo.mss.model.RalveVio
import org.apache.commons.codec.binary.Hex

object DeviceStatusEvaluator {
    /**
     * Passes type.isDoubleIndex() to formatIndexRange, so a device type that occupies two
     * consecutive indices is shown as a range.
     */
    private fun formatIndex(index: Int, type: DeviceType): String {
        return formatIndexRange(index, type.isDoubleIndex())
    }

    private fun formatIndexRange(index: Int, multiOffset: Boolean): String {
        // Index 7 gives "07-08" when multiOffset is true and "07" when it is false, because both
        // ends go through formatNumber padding.
        return if (multiOffset) "${formatNumber(index)}-${formatNumber(index + 1)}" else formatNumber(index)
    }

    /**
     * Values below 10 are padded to two digits before the prefix is added, so 5 with prefix "#"
     * gives "#05" and 12 gives "#12". A null number returns an empty string without the prefix.
     */
    fun formatNumber(number: Int?, prefix: String = ""): String {
        // For a null number this text is "null", but the null branch below returns before the text
        // is used.
        val text = number.toString()
        return if (number == null) {
            ""
        } else {
            prefix + (if (number < 10) "0$text" else text)
        }
    }

    fun isEmptyFlag(flag: Int?): Boolean {
        // The flag counts as present when the value is null or has the Empty bit set. It counts as
        // absent only for a non-null value with that bit clear. The other is…Flag helpers follow
        // the same pattern.
        return !(flag != null && (flag and StatusFlag.Empty.value) == 0)
    }

    fun isNonZero(flag: Int?): Boolean {
        // Unlike the bit helpers, this returns false for null, so only a real non-zero value
        // counts.
        return flag != null && flag != 0
    }

    fun isHighFlag(flag: Int?): Boolean {
        return !(flag != null && (flag and StatusFlag.High.value) == 0)
    }

    fun isInfoFlag(flag: Int?): Boolean {
        return !(flag != null && (flag and StatusFlag.Info.value) == 0)
    }

    fun isLowFlag(flag: Int?): Boolean {
        return !(flag != null && (flag and StatusFlag.Low.value) == 0)
    }

    fun isProgressFlag(flag: Int?): Boolean {
        return !(flag != null && (flag and StatusFlag.Progress.value) == 0)
    }

    // Signal values -127 and -128 are treated as a fault
    fun isSignalFault(value: Int?): Boolean {
        // Kotlin's && binds tighter than ||, so this is true exactly when the value is non-null
        // and equal to -127 or -128.
        return value != null && value == -127 || value != null && value == -128
    }

    fun isNoReading(value: Int): Boolean {
        // Matches only -128, and the argument is non-nullable. -127 is not treated as "no reading"
        // here, although isSignalFault counts it.
        return -128 == value
    }

    fun isTroubleFlag(flag: Int?): Boolean {
        return !(flag != null && (flag and StatusFlag.Trouble.value) == 0)
    }

    fun isUnknownFlag(flag: Int?): Boolean {
        return !(flag != null && (flag and StatusFlag.Unknown.value) == 0)
    }

    fun isValidValue(value: Int?): Boolean {
        // True only for a non-null value other than -127 and -128. It is therefore the opposite of
        // isSignalFault, except that null is also treated as invalid.
        return ((value == null || value != -128) && (value == null || value != -127)) && value != null
    }

    fun labelWithIndex(title: String, index: Int): String {
        // labelWithIndex("Hall", 3) gives "03 | Hall".
        return "${formatNumber(index)} | $title"
    }

    fun isAlarmFlag(flag: Int?): Boolean {
        return !(flag != null && (flag and StatusFlag.Alarm.value) == 0)
    }

    fun isBatteryLow(state: Int?, capacity: Int?): Boolean {
        // Low when the non-null state has the Warning bit set, or when capacity is 15 or less. For
        // example, capacity 15 is low and capacity 16 is not. If both values are null the result
        // is false, unlike isWarningFlag, which treats null as set.
        return state != null && (state and StatusFlag.Warning.value) != 0 || capacity != null && capacity <= 15
    }

    fun isWarningFlag(flag: Int?): Boolean {
        return !(flag != null && (flag and StatusFlag.Warning.value) == 0)
    }

    fun isBusyFlag(flag: Int?): Boolean {
        return !(flag != null && (flag and StatusFlag.Busy.value) == 0)
    }

    /**
     * Exposes the private key fob predicate, so callers apply the same rule that quariZoStatus and
     * the problem lists use.
     */
    val quariZoProblemCheck: (QuariZo) -> Boolean
        get() = QuariZoProblemCheck

    /**
     * Key fob row text: the owner's name after the padded index, or the index alone when the fob
     * has no user.
     */
    fun composeQuariZoTypeText(userName: String?, index: Int): String =
        if (userName.isNullOrBlank()) formatNumber(index) else labelWithIndex(userName, index)

    fun isCloseFlag(flag: Int?): Boolean {
        return !(flag != null && (flag and StatusFlag.Close.value) == 0)
    }

    /**
     * The first matching type branch wins. Any other Entity, including PanelSettings itself, is
     * judged by panelStatus on the panel argument rather than on the entity.
     */
    fun statusOf(entity: Entity, panel: PanelSettings): AlarmLevel {
        return when (entity) {
            is QuariZo -> quariZoStatus(entity, panel)
            is Sensor -> sensorStatus(entity, panel)
            is Repeater -> repeaterStatus(entity, panel)
            is Keyboard -> keyboardStatus(entity, panel)
            is Relay -> relayStatus(entity, panel)
            is RalveVio -> ralveVioStatus(entity, panel)
            else -> panelStatus(panel)
        }
    }

    fun quariZoStatus(entity: QuariZo, panel: PanelSettings): AlarmLevel {
        // Key fobs have no signal-fault step. An online panel gives Warning only when the fob
        // reports a battery issue.
        val online: Boolean = PanelInfo.isOnline(panel)
        val status = AlarmLevel.Ok
        if (!online) {
            return AlarmLevel.Unknown
        } else {
            if (QuariZoProblemCheck(entity)) {
                return AlarmLevel.Warning
            }
            return status
        }
    }

    fun panelAlarmStatus(panel: PanelSettings): AlarmLevel {
        // The Warning bit on the panel state maps to the Alarm level here, not to Warning. Because
        // a null state counts as set, an online panel with a null state reads as Alarm.
        return if (!PanelInfo.isOnline(panel)) AlarmLevel.Unknown else if (isWarningFlag(panel.state)) AlarmLevel.Alarm else AlarmLevel.Ok
    }

    val keyboardProblemCheck: (Keyboard) -> Boolean
        get() = KeyboardProblemCheck

    // The network type is encoded in characters near the end of the hardware modification
    fun connectionType(panel: PanelSettings): NetworkType {
        // Checks the character third from the end, then the one fourth from the end. For example,
        // "X1L2E3" has '2' third from the end and 'L' fourth from the end, so it is LTE. A null or
        // blank value means Ethernet. A non-blank value needs at least four characters for these
        // lookups.
        val text = panel.hardwareModification
        return if (text == null || text.isBlank()) {
            NetworkType.Ethernet
        } else if (text[text.length - 3] == 'E') {
            NetworkType.Ethernet
        } else if (text[text.length - 4] == 'L') {
            NetworkType.LTE
        } else {
            NetworkType.Wifi
        }
    }

    fun keyboardStatus(entity: Keyboard, panel: PanelSettings): AlarmLevel {
        // A signal fault gives Unknown before KeyboardProblemCheck runs. That check also counts
        // signal faults, so Warning here comes only from the battery or tamper conditions.
        val online: Boolean = PanelInfo.isOnline(panel)
        val status = AlarmLevel.Ok
        if (!online) {
            return AlarmLevel.Unknown
        } else if (isSignalFault(entity.signal)) {
            return AlarmLevel.Unknown
        } else if (KeyboardProblemCheck(entity)) {
            return AlarmLevel.Warning
        } else {
            return status
        }
    }

    @Synchronized
    fun getProblemEntities(): List<Entity> {
        val entities = ArrayList<Entity>()
        val sensors = synchronized(EntityLabs.getSensors(), { EntityLabs.getSensors() })
        val keyboards = synchronized(EntityLabs.getKeyboards(), { EntityLabs.getKeyboards() })
        val keyFobs = synchronized(EntityLabs.getKeyFobs(), { EntityLabs.getKeyFobs() })
        val repeaters = synchronized(EntityLabs.getRepeaters(), { EntityLabs.getRepeaters() })
        val relays = synchronized(EntityLabs.getRelays(), { EntityLabs.getRelays() })
        val zoneExtenders = synchronized(EntityLabs.getZoneExtenders(), { EntityLabs.getZoneExtenders() })
        val problems = ArrayList<Sensor>()
        for (
        elementt in sensors) {
            if (SensorProblemCheck.invoke(elementt)) {
                problems.add(elementt)
            }
        }
        val problems2 = ArrayList<Keyboard>()
        for (
        elementt in keyboards) {
            if (KeyboardProblemCheck.invoke(elementt)) {
                problems2.add(elementt)
            }
        }
        val problems3 = ArrayList<QuariZo>()
        for (
        elementt in keyFobs) {
            if (QuariZoProblemCheck.invoke(elementt)) {
                problems3.add(elementt)
            }
        }
        val problems4 = ArrayList<Repeater>()
        for (
        elementt in repeaters) {
            if (RepeaterProblemCheck.invoke(elementt)) {
                problems4.add(elementt)
            }
        }
        val problems5 = ArrayList<Relay>()
        for (
        elementt in relays) {
            if (RelaySignalCheck.invoke(elementt)) {
                problems5.add(elementt)
            }
        }
        val problems6 = ArrayList<RalveVio>()
        for (
        elementt in zoneExtenders) {
            if (RalveVioProblemCheck.invoke(elementt)) {
                problems6.add(elementt)
            }
        }
        entities.addAll(problems)
        entities.addAll(problems2)
        entities.addAll(problems3)
        entities.addAll(problems4)
        entities.addAll(problems5)
        entities.addAll(problems6)
        // Null panel settings are skipped, so with no problem devices and no panel the result is
        // an empty list.
        val settings = EntityLabs.getPanelSettings()
        if (settings != null && panelProblem(settings)) {
            entities.add(settings)
        }
        return entities
    }

    /**
     * Takes no locks and includes only sensors, keyboards, relays and zone extenders. Key fobs,
     * repeaters and the panel are never part of a group result. Each list is first filtered by its
     * problem check and then by group membership.
     */
    fun getGroupProblemEntities(group: Group): List<Entity> {
        val entities = ArrayList<Entity>()
        val problems = ArrayList<Sensor>()
        for (
        it in EntityLabs.getSensors()) {
            if (SensorProblemCheck.invoke(it)) {
                problems.add(it)
            }
        }
        val sensors = ArrayList<Sensor>()
        for (
        it2 in problems) {
            // Sensors belong to a group by plain equality of groupIndex. The other types ask the
            // device through its own membership method.
            if (it2.groupIndex == group.index) {
                sensors.add(it2)
            }
        }
        val problems2 = ArrayList<Keyboard>()
        for (
        it3 in EntityLabs.getKeyboards()) {
            if (KeyboardProblemCheck.invoke(it3)) {
                problems2.add(it3)
            }
        }
        val keyboards = ArrayList<Keyboard>()
        for (
        it4 in problems2) {
            if (it4.isGroupBelongsToKeyboard(group.index)) {
                keyboards.add(it4)
            }
        }
        val problems3 = ArrayList<Relay>()
        for (
        it5 in EntityLabs.getRelays()) {
            if (RelaySignalCheck.invoke(it5)) {
                problems3.add(it5)
            }
        }
        val relays = ArrayList<Relay>()
        for (
        it6 in problems3) {
            if (it6.isGroupBelongsToRelay(group.index)) {
                relays.add(it6)
            }
        }
        val problems4 = ArrayList<RalveVio>()
        for (
        it7 in EntityLabs.getZoneExtenders()) {
            if (RalveVioProblemCheck.invoke(it7)) {
                problems4.add(it7)
            }
        }
        val zoneExtenders = ArrayList<RalveVio>()
        for (
        it8 in problems4) {
            if (it8.isGroupBelongsToRalveVio(group.index)) {
                zoneExtenders.add(it8)
            }
        }
        entities.addAll(sensors)
        entities.addAll(keyboards)
        entities.addAll(relays)
        entities.addAll(zoneExtenders)
        return entities
    }

    @Synchronized
    fun hasProblems(): Boolean {
        // The first five categories lock on the lab's values2() result. The zone extender step
        // below locks on a getZoneExtenders() result instead.
        val sensors = synchronized(EntityLabs.sensorsLab.values2(), { EntityLabs.getSensors() })
        if (!sensors.any { it -> SensorProblemCheck.invoke(it) }) {
            val problems2 = synchronized(EntityLabs.keyboardsLab.values2(), { EntityLabs.getKeyboards() })
            if (!problems2.any { it -> KeyboardProblemCheck.invoke(it) }) {
                val problems3 = synchronized(EntityLabs.keyFobsLab.values2(), { EntityLabs.getKeyFobs() })
                if (!problems3.any { it -> QuariZoProblemCheck.invoke(it) }) {
                    val problems4 = synchronized(EntityLabs.repeatersLab.values2(), { EntityLabs.getRepeaters() })
                    if (!problems4.any { it -> RepeaterProblemCheck.invoke(it) }) {
                        val problems5 = synchronized(EntityLabs.relaysLab.values2(), { EntityLabs.getRelays() })
                        if (!problems5.any { it -> RelaySignalCheck.invoke(it) }) {
                            val problems6 = synchronized(EntityLabs.getZoneExtenders(), { EntityLabs.getZoneExtenders() })
                            if (!problems6.any { it -> RalveVioProblemCheck.invoke(it) }) {
                                val settings = EntityLabs.getPanelSettings()
                                // Empty device lists combined with null panel settings give false.
                                return settings != null && panelProblem.invoke(settings)
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    val panelProblem: (PanelSettings) -> Boolean
        get() = PanelProblemCheck

    val relaySignalCheck: (Relay) -> Boolean
        get() = RelaySignalCheck

    val repeaterProblemCheck: (Repeater) -> Boolean
        get() = RepeaterProblemCheck

    val sensorProblemCheck: (Sensor) -> Boolean
        get() = SensorProblemCheck

    val ralveVioProblemCheck: (RalveVio) -> Boolean
        get() = RalveVioProblemCheck

    /**
     * The panel has no signal-fault step. An online panel gives Warning exactly when
     * PanelProblemCheck holds, for example when it is off normal power.
     */
    fun panelStatus(panel: PanelSettings): AlarmLevel {
        val online: Boolean = PanelInfo.isOnline(panel)
        val status = AlarmLevel.Ok
        if (!online) {
            return AlarmLevel.Unknown
        } else if (panelProblem(panel)) {
            return AlarmLevel.Warning
        } else {
            return status
        }
    }

    /**
     * The order matters: the Alarm bit is checked before the problem predicate, so a sensor that
     * is both alarming and low on battery reads as Alarm. A null state counts as alarm, because
     * isAlarmFlag treats null as set.
     */
    fun sensorStatus(entity: Sensor, panel: PanelSettings): AlarmLevel {
        val online: Boolean = PanelInfo.isOnline(panel)
        val status = AlarmLevel.Ok
        if (!online) {
            return AlarmLevel.Unknown
        } else if (isSignalFault(entity.signal)) {
            return AlarmLevel.Unknown
        } else if (isAlarmFlag(entity.state)) {
            return AlarmLevel.Alarm
        } else if (SensorProblemCheck(entity)) {
            return AlarmLevel.Warning
        } else {
            return status
        }
    }

    /**
     * Unknown passes through from the extender, and any other non-Warning level becomes Ok. Only
     * an extender in Warning is refined by the matching zone's Alarm bit. If no zone has this
     * index, or the zone list is null, the state is null and the result is Alarm.
     */
    fun zoneStatus(index: Int, extender: RalveVio, panel: PanelSettings): AlarmLevel {
        val status = ralveVioStatus(extender, panel)
        val status2 = AlarmLevel.Ok
        return if (status == AlarmLevel.Unknown) {
            AlarmLevel.Unknown
        } else if (status != AlarmLevel.Warning) {
            status2
        } else {
            val zone = extender.zones?.firstOrNull { it -> it.index == index }
            if (isAlarmFlag(zone?.state)) {
                AlarmLevel.Alarm
            } else {
                AlarmLevel.Warning
            }
        }
    }

    /**
     * Same steps as the keyboard: offline or signal fault gives Unknown, and the zone extender
     * predicate gives Warning.
     */
    fun ralveVioStatus(entity: RalveVio, panel: PanelSettings): AlarmLevel {
        val online: Boolean = PanelInfo.isOnline(panel)
        val status = AlarmLevel.Ok
        if (!online) {
            return AlarmLevel.Unknown
        } else if (isSignalFault(entity.signal)) {
            return AlarmLevel.Unknown
        } else if (RalveVioProblemCheck(entity)) {
            return AlarmLevel.Warning
        } else {
            return status
        }
    }

    fun repeaterStatus(entity: Repeater, panel: PanelSettings): AlarmLevel {
        val online: Boolean = PanelInfo.isOnline(panel)
        val status = AlarmLevel.Ok
        if (!online) {
            return AlarmLevel.Unknown
        } else if (isSignalFault(entity.signal)) {
            return AlarmLevel.Unknown
        } else if (RepeaterProblemCheck(entity)) {
            return AlarmLevel.Warning
        } else {
            return status
        }
    }

    fun relayStatus(entity: Relay, panel: PanelSettings): AlarmLevel {
        val online: Boolean = PanelInfo.isOnline(panel)
        val status = AlarmLevel.Ok
        if (!online) {
            return AlarmLevel.Unknown
        } else if (isSignalFault(entity.signal)) {
            return AlarmLevel.Unknown
        } else if (RelaySignalCheck(entity)) {
            return AlarmLevel.Warning
        } else {
            return status
        }
    }

    fun formatByteSize(context: Context, size: Long): String {
        // Android's Formatter produces a locale-aware size text with units, for example kilobytes
        // or megabytes, for the given byte count.
        return Formatter.formatFileSize(context, size)
    }

    fun formatSerial(serial: Long): String {
        // The number is converted to bytes by NumUtility, hex-encoded and upper-cased in the
        // default locale. formatSerialTail then formats that hex string.
        val serialStr = String(Hex.encodeHex(NumUtility.toBytes(serial))).uppercase(Locale.getDefault())
        return formatSerialTail(serialStr)
    }

    // Drops the first four hex digits and joins the rest in pairs
    fun formatSerialTail(serial: String): String {
        // "0000A1B2C3" becomes "A1:B2:C3". The input needs at least four characters.
        return serial.substring(4, serial.length).chunked(2).joinToString(":")
    }

    fun formatSerialColons(serial: String): String {
        // An odd length leaves a single trailing character, so "ABC" gives "AB:C".
        return serial.chunked(2).joinToString(":")
    }

    fun quariZoTitle(context: Context, quariZo: QuariZo): String {
        val quariZoStr = context.getString(quariZo.quariZoType.stringRes)
        // The index is never shown as a range here, so index 4 gives "04 | " followed by the key
        // fob type's string resource.
        return "${formatIndexRange(quariZo.index, false)} | $quariZoStr"
    }

    fun temperatureText(context: Context, value: Int?): String {
        // Only -128 and null show the unknown text. Positive values get an explicit plus, so 21
        // gives "+21°C", while 0 gives "0°C" and -5 gives "-5°C".
        return if (value == null || value == -128) {
            context.getString(R.string.base_state_unknown)
        } else {
            (if (value > 0) "+" else "") + "$value°C"
        }
    }

    fun ralveVioTitle(context: Context, extender: RalveVio): String {
        // Zones are sorted by index so the title shows the lowest and highest zone. Indices are
        // not padded, so zones 9 to 16 give "9-16 | " followed by the type text. An empty zone
        // list gives the type text alone.
        val typeStr = context.getString(CodesMapping.deviceTypeCode(extender.type))
        val sortedZones = extender.zones?.sortedWith(ZoneIndexComparator)
        if (sortedZones != null && sortedZones.isEmpty()) {
            return typeStr
        }
        val firstZone = sortedZones?.firstOrNull()?.index
        val lastZone = sortedZones?.lastOrNull()?.index
        return "$firstZone-$lastZone | $typeStr"
    }

    fun deviceTitle(context: Context, type: Int?, index: Int): String {
        val typeStr = context.getString(CodesMapping.deviceTypeCode(type))
        // Whether the index is shown as a pair, such as "03-04", depends on the DeviceType that
        // CodesMapping resolves from the same raw type code.
        return "${formatIndex(index, CodesMapping.deviceTypeFromValue(type))} | $typeStr"
    }

    /**
     * A key fob counts as a problem only through its battery issue. Signal and tamper are not
     * considered.
     */
    private val QuariZoProblemCheck = object : Function1<QuariZo, Boolean> {
        override fun invoke(quariZo: QuariZo): Boolean {
            return quariZo.isBatteryIssue
        }
    }

    /**
     * Orders zones by ascending index, for use by ralveVioTitle.
     */
    private val ZoneIndexComparator = object : Comparator<Zone> {
        override fun compare(a: Zone, b: Zone): Int {
            return compareValues(a.index, b.index)
        }
    }

    private val KeyboardProblemCheck = object : Function1<Keyboard, Boolean> {
        override fun invoke(keyboard: Keyboard): Boolean {
            // Tamper trouble counts only when tamperDisabled is not 1, but the Unknown tamper bit
            // counts regardless. A null tamper therefore always marks a keyboard as a problem.
            return DeviceStatusEvaluator.isSignalFault(keyboard.signal) ||
                DeviceStatusEvaluator.isBatteryLow(keyboard.batteryState, keyboard.batteryCapacity) ||
                (DeviceStatusEvaluator.isTroubleFlag(keyboard.tamper) && keyboard.tamperDisabled != 1) ||
                DeviceStatusEvaluator.isUnknownFlag(keyboard.tamper)
        }
    }

    private val RepeaterProblemCheck = object : Function1<Repeater, Boolean> {
        override fun invoke(repeater: Repeater): Boolean {
            // Both tamper bits are ignored when tamperDisabled is 1. Otherwise a null tamper
            // counts as a problem, because both flag helpers treat null as set.
            return DeviceStatusEvaluator.isSignalFault(repeater.signal) ||
                DeviceStatusEvaluator.isBatteryLow(repeater.batteryState, repeater.batteryCapacity) ||
                ((DeviceStatusEvaluator.isTroubleFlag(repeater.tamper) || DeviceStatusEvaluator.isUnknownFlag(repeater.tamper)) && repeater.tamperDisabled != 1)
        }
    }

    private val PanelProblemCheck = object : Function1<PanelSettings, Boolean> {
        override fun invoke(panel: PanelSettings): Boolean {
            // Loss of normal power is a problem on its own. The tamper conditions count only when
            // tamperDisabled is not 1.
            return !panel.isNormalPower ||
                ((DeviceStatus.isTrouble(panel.tamper) || DeviceStatusEvaluator.isTroubleFlag(panel.tamper) || DeviceStatusEvaluator.isUnknownFlag(panel.tamper)) &&
                    panel.tamperDisabled != 1)
        }
    }

    private val SensorProblemCheck = object : Function1<Sensor, Boolean> {
        override fun invoke(sensor: Sensor): Boolean {
            // The tamper condition requires a non-null tamper, so a missing tamper value is not a
            // problem here, unlike for keyboards. A Busy bit in the state, or a null state, does
            // mark the sensor as a problem.
            return DeviceStatusEvaluator.isSignalFault(sensor.signal) ||
                DeviceStatusEvaluator.isBatteryLow(sensor.batteryState, sensor.batteryCapacity) ||
                ((DeviceStatusEvaluator.isTroubleFlag(sensor.tamper) || DeviceStatusEvaluator.isUnknownFlag(sensor.tamper)) && sensor.tamper != null && sensor.tamperDisabled != 1) ||
                DeviceStatusEvaluator.isSignalFault(sensor.signal) ||
                DeviceStatusEvaluator.isBusyFlag(sensor.state)
        }
    }

    private val RelaySignalCheck = object : Function1<Relay, Boolean> {
        override fun invoke(relay: Relay): Boolean {
            // Relays are checked only for a signal value of -127 or -128. Battery and tamper are
            // not considered.
            return DeviceStatusEvaluator.isSignalFault(relay.signal)
        }
    }

    private val RalveVioProblemCheck = object : Function1<RalveVio, Boolean> {
        override fun invoke(extender: RalveVio): Boolean {
            // Applies the sensor rules without the Busy check: a signal fault, a low battery, or a
            // non-null tamper with the Trouble or Unknown bit while tamperDisabled is not 1.
            return DeviceStatusEvaluator.isSignalFault(extender.signal) ||
                DeviceStatusEvaluator.isBatteryLow(extender.batteryState, extender.batteryCapacity) ||
                ((DeviceStatusEvaluator.isTroubleFlag(extender.tamper) || DeviceStatusEvaluator.isUnknownFlag(extender.tamper)) && extender.tamper != null && extender.tamperDisabled != 1) ||
                DeviceStatusEvaluator.isSignalFault(extender.signal)
        }
    }
}
