/*
 * Turns event records into styled text for a history list, and gives labels for dates, groups,
 * device states and reactions. buildEventText looks up a string resource named after the event
 * code and fills its placeholders from EventFormatter or EventFieldMapper. It then appends an
 * initiator name, colours the placeholder values white, and gives the initiator a background
 * tinted by event category. getEventTextStream wraps that text in a BehaviorSubject. For the
 * Proprietary format it goes through createEventSubject, which for account event codes may push a
 * rebuilt text after a server request succeeds.
 */
package app.events

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.auth.AlarmEventParser
import app.auth.AlarmEventParser.ContactIdFormat
import app.auth.AuthorizedUser
import app.network3.RestApiServerConnectivityManager
import app.status.AntiMaskingMode
import app.status.DeviceStatus
import app.status.SecurityType
import org.dorbezo.mss.R
import org.dorbezo.mss.model.ReactionActions
import java.util.Calendar
import java.util.Date

/**
 * The object holds no mutable state beyond this constant code set, so its methods can be called in
 * any order.
 */
object EventTextBuilder {
    // Event codes whose text gets no initiator part.
    private val hiddenEventCodes = setOf(
        1301,
        3301,
        1302,
        3302,
        1311,
        3311,
        1337,
        3337,
        1338,
        3338,
        1341,
        3341,
        1356,
        3356,
        1380,
        3380,
        1383,
        3383,
        1384,
        3384,
        20112
    )

    /**
     * Searches ReactionActions linearly for the given value; an unmatched reaction falls back to
     * the "any" label, so callers always get a usable string id.
     */
    @StringRes
    fun getReactionActionName(reaction: Int): Int {
        for (action in ReactionActions.values()) {
            if (action.value == reaction) {
                return action.nameRes
            }
        }
        return R.string.feature_relay_reaction_state_any
    }


    /**
     * Same lookup over SecurityType; a state with no matching value gives the unknown-state label.
     */
    @StringRes
    fun getStateNameRes(state: Int): Int {
        for (securityType in SecurityType.values()) {
            if (securityType.value == state) {
                return securityType.nameRes
            }
        }
        return R.string.base_state_unknown
    }


    /**
     * Returns the first group, in enum declaration order, whose ranges hold the code, so where
     * ranges overlap the earlier group wins. A null event or null code skips every range through
     * continue and ends as Unknown.
     */
    fun getCategory(event: EventData?): EventFilterGroup {
        for (group in EventFilterGroup.values()) {
            for (range in group.range) {
                if ((event?.code ?: continue) in range) return group
            }
        }
        return EventFilterGroup.Unknown
    }


    /**
     * Spans are set on the passed Spannable itself, which is returned. Duplicates are removed
     * first so one text is not spanned twice, and only the first occurrence of each substring gets
     * colour.
     */
    private fun highlightAll(
        text: Spannable,
        message: String,
        substrings: Iterable<String>,
        color: Int
    ): Spannable {
        var result = text
        for (substring in substrings.distinct()) {
            result = highlightFirst(result, message, substring, color, 0)
        }
        return result
    }

    /**
     * Indices are found in message but applied to text, so both must hold the same characters. The
     * search is case-sensitive, and a null substring leaves the text as it is.
     */
    private fun highlightFirst(
        text: Spannable,
        message: String,
        substring: String?,
        color: Int,
        fromIndex: Int
    ): Spannable {
        if (substring == null) return text
        val start = message.indexOf(substring, fromIndex, ignoreCase = false)
        if (start != -1) {
            val end = start + substring.length
            text.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return text
    }


    private fun getEventColor(context: Context, event: EventData): Int {
        return ContextCompat.getColor(context, getCategoryColorRes(event))
    }
    /**
     * Triggers and Setup share grey; any code outside every group range gets the yellow Unknown
     * colour.
     */
    @ColorRes
    private fun getCategoryColorRes(event: EventData): Int {
        return when (getCategory(event)) {
            EventFilterGroup.Alarms -> R.color.redFilter
            EventFilterGroup.NonBurglaryAlarms -> R.color.orangeFilter
            EventFilterGroup.Troubles -> R.color.orangeWarning
            EventFilterGroup.Triggers, EventFilterGroup.Setup -> R.color.greyDevice
            EventFilterGroup.Restores -> R.color.greenOk
            EventFilterGroup.Arms -> R.color.blueHistory
            EventFilterGroup.Disarms -> R.color.cyanHistory
            EventFilterGroup.Service -> R.color.white
            EventFilterGroup.Unknown -> R.color.yellowIssue
        }
    }

    /**
     * Unlike the other lookups this has no fallback and returns null when no AntiMaskingMode has
     * the value.
     */
    @StringRes
    fun getStringModeForValue(mode: Int): Int? {
        return AntiMaskingMode.values().firstOrNull { it.value == mode }?.stringMode
    }

    /**
     * Each key is replaced literally in map order on the output of the previous step. For example,
     * the key "{{A}}" with value "x" turns "Zone {{A}}" into "Zone x".
     */
    private fun replacePlaceholders(text: String, params: Map<String, String>): String {
        var result = text
        for ((param, value) in params) {
            result = result.replace(param, value, ignoreCase = false)
        }
        return result
    }

    /**
     * Proprietary events get a fixed grey; every other format takes the event's category colour.
     */
    private fun getTextColor(context: Context, format: ContactIdFormat, event: EventData): Int {
        return when (format) {
            ContactIdFormat.Proprietary -> ContextCompat.getColor(
                context,
                R.color.greyText
            )

            else -> getEventColor(context, event)
        }
    }

    /**
     * Hidden codes give an empty initiator. Otherwise a known EventInitiator index gives its
     * label, and failing that the raw initiator name is used. A null name, or the fixed service
     * address matched ignoring case, gives empty text.
     */
    private fun getInitiatorText(context: Context, event: EventData): String {
        if (!isDisplayable(event)) return ""

        return when (event.code) {
            // The keyboard label is joined with the initiator index, for example index 3 gives the
            // label followed by " 3"; a null index shows as -1.
            1461 -> {
                (context.getString(R.string.base_entity_keyboard) + " ") + (event.initiatorIndex ?: -1)
            }
            else -> {
                // The setup account is not shown as an initiator.
                EventInitiator.values().firstOrNull { it.value == event.initiatorIndex }
                    ?.let { context.getString(it.stringRes) }
                    ?: if (event.initiator.equals(
                            "service@vendor.example",
                            true
                        )
                    ) ""
                    else event.initiator ?: ""
            }
        }
    }

    private fun getPlaceholderMap(context: Context, event: EventData): Map<String, String> {
        return when {
            // A null code, or a code of 20000 and above, goes to EventFieldMapper.
            // A field the formatter cannot fill is replaced by an empty text.
            event.code != null && event.code!! < 20000 -> EventFormatter.buildParams(context, event).mapValues { it.value ?: "" }
            else -> EventFieldMapper.buildEventFields(context, event)
        }
    }

    /**
     * The text is built at once and emitted at the end. Account codes, checked on rawCode, also
     * start a request for the alarm station with id targetIndex (or -1 when it is null). The
     * CompositeDisposable is disposed in both callbacks, so the request's subscription is released
     * once it ends.
     */
    private fun createEventSubject(
        context: Context,
        event: EventData
    ): io.reactivex.rxjava3.subjects.BehaviorSubject<Spannable> {
        val subject = io.reactivex.rxjava3.subjects.BehaviorSubject.create<Spannable>()

        val code = event.code
        val targetIndex = event.targetIndex
        val target = event.target
        val text = buildEventText(context, event)

        if (isAccountEventCode(event.rawCode)) {
            val fields = setOf(
                "id",
                "role",
                "name",
                "has_logo",
                "system_phone",
                "description"
            ).joinToString(",")
            AuthorizedUser.requireToken { token ->
                val compositeDisposable = io.reactivex.rxjava3.disposables.CompositeDisposable()
                RestApiServerConnectivityManager.connectToAccountServer(
                    compositeDisposable,
                    { it.getAlarmStation(authorization = token, id = targetIndex?.toLong() ?: -1L, fields = fields) },
                    onSuccess = {
                        compositeDisposable.dispose()
                        if (it.isSuccessful && it.body()?.isAnyError() == false) {
                            // A null body makes the comparison false, so only a successful
                            // response whose body reports no error causes a second emission.
                            subject.onNext(buildEventText(context, event))
                        }
                    },
                    onFail = { compositeDisposable.dispose() }
                )
            }
        }
        // The BehaviorSubject keeps the latest value, so a subscriber always receives at least
        // this text, or the rebuilt one if that came last.
        subject.onNext(text)
        return subject
    }

    /**
     * A null code is not in the set, so such events count as displayable.
     */
    private fun isDisplayable(event: EventData): Boolean {
        return event.code !in hiddenEventCodes
    }

    /**
     * getIdentifier returns 0 when no resource is named "title_event_<code>"; a null code gives
     * the name "title_event_null".
     */
    private fun buildEventText(context: Context, event: EventData): Spannable {
        var resourceId = context.resources.getIdentifier(
            "title_event_" + event.code,
            "string",
            context.packageName
        )

        // For codes 1350 and 3350 with initiator index 17 or 0, the "_alternative" resource is
        // used. If that resource is missing the id becomes 0 and the default template applies.
        if (event.code == 1350 || event.code == 3350) {
            when (event.initiatorIndex) {
                (17), 0 -> {
                    resourceId =
                        context.resources.getIdentifier(
                            "title_event_" + event.code + "_alternative",
                            "string",
                            context.packageName
                        )
                }
            }
        }

        val initiatorText = getInitiatorText(context, event)

        val templateRes = context.resources.getString(
            if (resourceId != 0) resourceId else R.string.title_event_default
        )

        val params = getPlaceholderMap(context, event)
        val baseText = replacePlaceholders(templateRes, params)

        // The default template only gets the code substituted and leaves out the initiator. A
        // found template gets a space and the initiator appended, so an empty initiator leaves a
        // trailing space.
        val message = if (resourceId == 0) {
            baseText.replace(
                "{{CODE}}",
                event.code.toString(),
                ignoreCase = false
            )
        } else {
            "$baseText $initiatorText"
        }

        // Only values whose key appears literally in the raw template are coloured, so unused
        // parameters stay plain even if their text occurs in the message.
        val substringsToHighlight = buildList {
            params.forEach { (key, value) ->
                if (key in templateRes) {
                    add(value)
                }
            }
            if (initiatorText.isNotBlank()) add(initiatorText)
        }

        val base = SpannableStringBuilder(message)
        val highlighted = highlightAll(base, message, substringsToHighlight, Color.WHITE)

        // The initiator also gets a background span. Its search runs from the end, so it hits the
        // appended initiator rather than an equal text earlier in the template.
        return if (initiatorText.isNotBlank()) {
            highlightWithBackground(
                highlighted,
                message,
                initiatorText,
                getTextColor(context, AlarmEventParser.getContactIdFormat(event.codePrefix), event)
            )
        } else {
            highlighted
        }
    }

    private fun highlightWithBackground(
        text: Spannable,
        message: String,
        substring: String,
        color: Int
    ): Spannable {
        // Searching backwards from the last index finds the final occurrence of the substring.
        val start = message.lastIndexOf(substring, message.length - 1, ignoreCase = false)
        if (start != -1) {
            val end = start + substring.length
            // The background keeps the colour's hue at 30% of its alpha; for an opaque colour, 255
            // * 0.3 truncates to 76.
            val background = Color.argb((Color.alpha(color) * 0.3).toInt(), Color.red(color), Color.green(color), Color.blue(color))
            text.setSpan(ForegroundColorSpan(Color.WHITE), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text.setSpan(BackgroundColorSpan(background), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    /**
     * The range is inclusive and covers eight codes.
     */
    fun isAccountEventCode(code: Int): Boolean {
        return code in 20065..20072
    }

    /**
     * Calendar.add rolls the year, so on the first day of a year "yesterday" is the last day of
     * the previous year, and both fields still match.
     */
    private fun isYesterday(calendar: Calendar): Boolean {
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        return yesterday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
            yesterday.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * ContactId and ExtendedContactId emit one text at once, and Proprietary returns the subject
     * from createEventSubject. Any other format returns a subject that never emits, so a
     * subscriber gets no text.
     */
    fun getEventTextStream(
        context: Context,
        event: EventData
    ): io.reactivex.rxjava3.subjects.BehaviorSubject<Spannable> {
        val out = io.reactivex.rxjava3.subjects.BehaviorSubject.create<Spannable>()
        when (AlarmEventParser.getContactIdFormat(event.codePrefix)) {
            ContactIdFormat.ContactId, ContactIdFormat.ExtendedContactId -> {
                out.onNext(buildEventText(context, event))
            }

            ContactIdFormat.Proprietary -> {
                return createEventSubject(context, event)
            }
            else -> {}
        }
        return out
    }

    /**
     * Group 0 gives an empty label; any other number gives the group word followed by the number,
     * for example the word and " 5".
     */
    fun getGroupLabel(context: Context, group: Int): String {
        return if (group == 0) "" else "${context.resources.getString(R.string.base_entity_group)} $group"
    }

    /**
     * Builds the text synchronously, with no server step.
     */
    fun getEventTextFor(context: Context, event: EventData): Spannable {
        return buildEventText(context, event)
    }

    /**
     * Dates that are neither today nor yesterday use the day without a leading zero, the full
     * month name and a four-digit year.
     */
    fun getDateLabel(context: Context, date: Date): String {
        val calendar = Calendar.getInstance().apply { time = date }
        return when {
            DateUtils.isToday(calendar.timeInMillis) -> {
                context.resources.getString(R.string.feature_weekdays_today)
            }

            isYesterday(calendar) -> {
                context.resources.getString(R.string.feature_weekdays_yesterday)
            }

            else -> {
                DateFormat.format("d MMMM yyyy", calendar) as String
            }
        }
    }

    fun getWeekdayName(date: Date): String {
        // "E" gives the short weekday name in the default locale.
        return DateFormat.format("E", date) as String
    }

    /**
     * A null or unmatched filter value falls back to Silent.
     */
    fun getFilterOrSilent(silentFilter: Int?): DeviceStatus.SirenVolume {
        return DeviceStatus.SirenVolume.values()
            .firstOrNull { silentFilter != null && it.value == silentFilter }
            ?: DeviceStatus.SirenVolume.Silent
    }

    /**
     * Matched against the event's initiatorIndex in getInitiatorText.
     */
    enum class EventInitiator(val value: Int, @StringRes val stringRes: Int) {
        System(252, R.string.title_event_initiator_system),
        DorvoTia(253, R.string.title_event_initiator_alarm_server),
    }
}
