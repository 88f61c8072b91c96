package app.events

/**
 * The ranges are inclusive. A single code is written as n..n.
 */
enum class EventFilterGroup(val range: List<IntRange>) {
    Alarms(
        listOf(
            1100..1136, // All altarms
            1138..1199, // All other alarms
            11001..11001,
            11100..11199, // Burglary ARC
        )
    ),

    /**
     * 1137, 1300 and 1461 sit just outside the ranges of Alarms, Triggers and Disarms. This keeps
     * those groups apart from this one.
     */
    NonBurglaryAlarms(
        listOf(
            1137..1137, // Tamper
            1300..1300, // System low battery
            1308..1308, // System trbl
            1337..1337, // Range extender low battery
            1341..1341, // Telephone line trbl/GSM
            1350..1350, // GSM trbl
            1356..1356, // Low signal l on a remote checkup ...
            1373..1373, // Smoke AC mains loss
            1377..1377, // Low or no battery confirmation
            1380..1380, // Range extender supervision
            1383..1383, // Wirelless switch trbl
            11300..11399, // All 1300 on 1000 range
            1461..1461, // Invalid access
            1344..1344 // Wireless smoke detector
        )
    ),

    Troubles(
        listOf(
            1301..1302, // IP, Ethernet or cellular connectivity loss
            1311..1311, // Battery missing
            1324..1324, // GSM receiver trbl OR gsm trbl??
            1338..1338, // Range extender trbl
            1370..1370, // Wirelless loss on a remote protection zone
            1384..1384, // Wireless trbl on a remote and master unit ...
            1391..1391, // Panic preset trbl
            1570..1573, // Supervision
            1662..1662, // System not Ready
            11570..11570 // Timer expired
        )
    ),

    Triggers(
        listOf(
            1200..1299,
        )
    ),

    Restores(
        listOf(
            3100..3304, // Panic preset
            3306..3399, // Users
            3570..3573, // System supervision
            13001..13001, // Time
            13301..13399, // Inputs
        )
    ),

    Arms(
        listOf(
            3400..3499 // RAM command
        )
    ),

    /**
     * These ranges skip 1461, which is listed in NonBurglaryAlarms.
     */
    Disarms(
        listOf(
            1400..1460, // Disarm events
            1462..1499, // All user events
        )
    ),

    /**
     * 3305 sits in the gap between the two Restores ranges 3100..3304 and 3306..3399.
     */
    Setup(
        listOf(
            1305..1305, // Panel reset
            3305..3305, // Panel, configuration changed
            20001..20999, // TEX Setup
        )
    ),

    Service(
        listOf(
            1900..1999,
            21000..21099, // Program Mode
            1661..1661, // Menu access
        )
    ),

    /**
     * Has no ranges, so no code can fall into it by range.
     */
    Unknown(emptyList())
}
