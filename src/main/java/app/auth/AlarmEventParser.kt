/*
 * Maps a format byte to a Contact ID variant and an integer event code to an alarm category, using
 * a fixed table or else the code's second decimal digit.
 */
package app.auth

object AlarmEventParser {
    enum class ContactIdFormat(val value: Byte) {
        Proprietary(2),
        ExtendedContactId(1),
        ContactId(0)
    }

    enum class AlarmType(val value: Int) {
        Alarm(1),
        AdditionalAlarm(2),
        Warning(3),
        Arm(4),
        Unknown(0)
    }

    /**
     * Throws NoSuchElementException for a byte that matches no entry.
     */
    fun getContactIdFormat(format: Byte): ContactIdFormat {
        return ContactIdFormat.values().first { it.value == format }
    }

    fun getAlarmType(code: Int): AlarmType {
        return when (code) {
            // These codes skip the digit rule: 1341 would read '3' and become Warning.
            1341, 1308, 1383, 3308, 3341, 3383 -> AlarmType.Alarm
            3305 -> AlarmType.Warning
            else -> parseAlarmCode(code.toString())
        }
    }

    private fun parseAlarmCode(code: String): AlarmType {
        // Needs at least two characters; 1401 reads '4', so it maps to Arm.
        return when (code[1].toString().toInt()) {
            AlarmType.Alarm.value -> AlarmType.Alarm
            AlarmType.AdditionalAlarm.value -> AlarmType.AdditionalAlarm
            AlarmType.Warning.value -> AlarmType.Warning
            AlarmType.Arm.value -> AlarmType.Arm
            else -> AlarmType.Unknown
        }
    }
}
