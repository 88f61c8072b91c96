/*
 * Turns a zone ID into a label showing its offset at the current moment, including daylight
 * saving.
 */
package app.panel.settings

import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

fun formatGmtOffset(timeZoneName: String): String {
    val timeZone = TimeZone.getTimeZone(timeZoneName)
    val instance = Calendar.getInstance(timeZone)
    val offset = timeZone.getOffset(instance.getTimeInMillis())

    val offsetHours = offset / (1000 * 60 * 60)
    // For example, 20700000 ms gives hours 5 and minutes 45, producing "(GMT +05:45)".
    val offsetMinutes = abs(offset / (1000 * 60) % 60)

    return "(GMT ${if (offsetHours >= 0) "+" else "-"}%02d:%02d)".format(
        abs(offsetHours),
        offsetMinutes
    )
}
