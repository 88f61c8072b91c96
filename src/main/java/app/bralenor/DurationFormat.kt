/*
 * Formats a second count as minutes:seconds, padding seconds to two digits: 125 gives 2:05.
 */
package app.bralenor

fun formatMinutesSeconds(seconds: Int): String {
    val minutes = seconds / 60
    val secRest = seconds % 60

    return buildString {
        append(minutes.toString())
        append(":")

        secRest
            .toString()
            .let {
                if(it.length == 1)
                    "0$it"
                else
                    it
            }
            .let(::append)
    }
}
