package app.events

/**
 * Codes are matched against these inclusive ranges, and a single code is written as n..n. Some
 * gaps are deliberate: Alarm skips 1137, which is in Issue. Arm skips 1461, also in Issue. Restore
 * skips 3305, which is in Issue.
 */
enum class EventCategory(val range: List<IntRange>) {
    Alarm(
        listOf(
            1100..1136, // All altarms
            1138..1199, // All other alarms
            1344..1344, // Wireless smoke detector

            11001..11001,
            11100..11179, // Burglary ARC
        )
    ),

    Issue(
        listOf(
            3305..3305, // Panel, configuration changed
            1301..1302, // IP, Ethernet or cellular connectivity loss

            1311..1311, // Battery missing
            1324..1324, // GSM receiver trouble
            1338..1338, // Range extender trouble

            1370..1370, // Wireless trouble
            1384..1384, // Wireless trouble

            1391..1391, // Panic preset troubles

            1200..1299,
            1137..1137, // Tamper alarm

            1300..1300, // System low battery
            1308..1308, // System detector trouble
            1337..1337, // Range extender battery low
            1461..1461, // Invalid access

            1341..1341, // Telephone line trouble/GSM channel losses
            1350..1350, // GSM receiver jamming
            1356..1356, // Low signal level
            1380..1380, // Range extender supervision
            1383..1383, // Wireless switch trouble

            11300..11399, // All 1300 on 1000 range are part of troubles

            1570..1573, // Supervision
            1373..1373, // Smoke detector AC missing
            1377..1377, // Low or no battery confirmation
            1662..1662, // System not Ready

            11570..11570 // Timer expired

        )
    ),

    Restore(
        listOf(
            3344..3344, // CS reset
            3370..3370, // Blocked alarm
            3100..3304, // Panic preset
            3306..3399, // Users
            3570..3573, // System supervision
            13001..13001, // Time
            13301..13399, // Inputs
            13170..13170 // Entry Time Started
        )
    ),

    Arm(
        listOf(
            3400..3499, // RAM command
            1400..1460,
            1462..1499
        )
    ),

    /**
     * 20112 falls between the two ranges, so it is not in Action.
     */
    Action(
        listOf(
            20000..20111,
            20113..20999, // RGB 02
            1661..1661, // Menu access
            1305..1305 // Panel reset event
        )
    ),

    /**
     * Has no ranges, so no code can fall into it by range.
     */
    Unknown(emptyList())
}
