/*
 * Shows a day-grouped event history in a RecyclerView. Each page of events is filtered to codes
 * that have a title string, merged into a set and sorted newest first. A header row is placed
 * before the first event of each day, and every row is mapped to a HistoryEntity. The sticky
 * header decoration reads the same rows through isStickyPosition and bindHeaderViewHolder.
 * Picture-set download states arrive through updatePictureSetStates, are stored by UUID and drawn
 * in each event row's ComposeView. Clicks on the location mark or the photos area are passed to
 * the host callbacks.
 */
package app.events

import app.events.EventsFragment.Companion as EventHistory
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.RecyclerView
import app.theme.AppTheme
import app.theme.ThemeColors.colorSilver
import org.dorbezo.mss.R
import app.events.RequestGetEvents.EventCategory
import org.dorbezo.mss.events.Location
import org.dorbezo.mss.model.PictureSetDownloadInfo
import ui.search.FilledCircularProgressIndicator
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashSet

class EventsAdapter(
    private var filterOptions: List<EventCategory>,
    private val requestMoreData: () -> Unit,
    private val panicClickAction: (Location?) -> Unit,
    private val imageClickAction: (
        pictureSetUuid: String?,
        dayDate: String,
        dayTime: String,
        group: String,
        info: String
    ) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderDecoration.HeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * Rows actually displayed, with headers and events mixed; setEvents rebuilds it from
     * selectedEvents each time.
     */
    private var items: MutableList<HistoryEntity> = ArrayList()
    /**
     * Events gathered across all pages; being a set, an event equal to one already held is not
     * added twice.
     */
    private var selectedEvents: MutableSet<EventData> = LinkedHashSet()

    /**
     * Download state per picture-set UUID; resetFilter does not clear it, so states survive a
     * filter change.
     */
    private val pictureSetStates = HashMap<String, DownloadState?>()

    /**
     * Draws a plain photo icon when the state is null or queued, a progress ring plus the icon
     * while in progress, and a half-transparent icon for SetDownloadsState; the count text appears
     * only when the state carries downloads.
     */
    @Composable
    private fun renderPictureSetState(state: DownloadState?) {
        AppTheme {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                val numbers = state?.downloads
                val cur = numbers?.downloaded
                val total = numbers?.totalAmount
                // With cur 3 and total 10 this is " 3/10" and message is " 3", so the styled range
                // runs from index 2, the slash, to the end.
                val statusMessage = " $cur/$total"
                val message = statusMessage.substringBefore("/")
                if (state == null) {
                    Icon(
                        Icons.Filled.Photo, null,
                        Modifier.size(24.dp),
                        MaterialTheme.colorScheme.primary
                    )
                } else {
                    if (state is DownloadQueued) {
                        Icon(
                            Icons.Filled.Photo, null,
                            Modifier.size(24.dp),
                            MaterialTheme.colorScheme.primary
                        )
                    } else if (state is DownloadProgress) {
                        FilledCircularProgressIndicator(
                            Modifier.padding(end = 4.dp).size(20.dp),
                            progress = state.progress
                        )
                        Icon(
                            Icons.Filled.Photo, null,
                            Modifier.size(24.dp),
                            MaterialTheme.colorScheme.primary
                        )
                    } else if (state is SetDownloadsState) {
                        Icon(
                            Icons.Filled.Photo, null,
                            Modifier.size(24.dp).alpha(0.5f),
                            MaterialTheme.colorScheme.primary
                        )
                    }
                }

                if (state?.downloads != null) {
                    val spanStyles = AnnotatedString.Builder()
                    spanStyles.append(statusMessage)
                    // Everything from the slash on is greyed out unless the download is only queued
                    if (state !is DownloadQueued) {
                        spanStyles.addStyle(
                            SpanStyle(color = colorSilver),
                            message.length,
                            statusMessage.length
                        )
                    }
                    Text(
                        spanStyles.toAnnotatedString(),
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }
    }

    /**
     * Prefers non-blank info; otherwise pads infoValue to two digits, so 7 gives "№ 07" and 123
     * stays "№ 123"; with neither, the title is empty.
     */
    private fun formatTitle(c: EventData): String {
        return when {
            !c.info.isNullOrBlank() -> c.info.toString()
            c.infoValue != null -> "№ ${c.infoValue.toString().padStart(2, '0')}"
            else -> ""
        }
    }

    private fun onPanicClick(item: HistoryEntity, it: View) {
        panicClickAction(item.location)
    }

    private fun onPhotosClick(
        state: DownloadState?,
        item: HistoryEntity,
        holder: RecyclerView.ViewHolder,
        view: View
    ) {
        // Only a null, queued or in-progress state opens the pictures; any other state ignores the
        // click.
        if (state !is DownloadQueued && state !is DownloadProgress && state != null) return

        // The source event is found by its picture-set UUID; when none matches, group and info are
        // sent as empty strings.
        val c = selectedEvents.firstOrNull { it.extra?.pictureSetUUID == item.pictureSetUUID }
        val setUuid = item.pictureSetUUID

        // Throws if the row has no timestamp.
        val dayDate = EventTextBuilder.getDateLabel(holder.itemView.context, Date(item.timestamp!!))
        val dayTime = item.time
        val group = if (c != null) {
            EventFormatter.getGroupText(holder.itemView.context, c) ?: ""
        } else {
            ""
        }
        val info = if (c != null) {
            formatTitle(c)
        } else {
            ""
        }

        imageClickAction(setUuid, dayDate, dayTime, group, info)
    }


    /**
     * Sorts newest first, then adds a header wrapper before each event whose day key differs from
     * the previous event's. Two events on one day followed by one on an earlier day give header,
     * event, event, header, event.
     */
    private fun buildItemsWithHeaders(list: List<EventData>): List<EventWrapper> {
        var cur: Date? = null

        return list
            .sortedWith(TimestampComparator)
            .fold(java.util.ArrayList<EventWrapper>()) { acc, c ->
                if (cur?.let { EventHistory.dateKey(Date(c.timestamp!!)) != EventHistory.dateKey(it) } != false) {
                    cur = Date(c.timestamp!!)

                    val header = EventWrapper(c, true)
                    // Relies on EventWrapper equality to avoid inserting the same header twice.
                    if (!acc.contains(header)) {
                        acc.add(header)
                    }
                }
                val entry = EventWrapper(c, false)
                acc.add(entry)
                acc
            }
    }

    /** Append a fresh page of events. */
    fun setEvents(context: Context, newPortionOfData: List<EventData>) {
        // 0. Filter out unknown events
        newPortionOfData.filter {
            // getIdentifier returns 0 when there is no title_event_<code> string, so events with
            // unknown codes are dropped.
            0 != context.resources.getIdentifier("title_event_${it.code}", "string", context.packageName)
        }.let {
            // New events merge into the existing set instead of replacing it, so earlier pages
            // stay visible.
            selectedEvents.addAll(it)
        }

        // 1. Do some magic with headers
        selectedEvents = selectedEvents
            .sortedWith { o1, o2 ->
                compareValues(o2.timestamp, o1.timestamp)
            }.toMutableSet()

        // sortedWith is stable, so rows with equal timestamps keep the header-before-event order
        // produced by buildItemsWithHeaders.
        buildItemsWithHeaders(selectedEvents.toList()).map {
            EventHistory.buildEventItem(context, it)
        }.sortedWith { o1, o2 ->
            compareValues(o2.timestamp, o1.timestamp)
        }.let { mappedData ->
            // 2. Append fresh portion to current visible portion
            items.clear()
            // The list is replaced as a whole, so the full refresh below is needed instead of a
            // ranged insert.
            items.addAll(mappedData)

            // 3. Refresh the list
            notifyDataSetChanged()
        }
    }

    /**
     * Counts only event rows, leaving out day headers.
     */
    fun getEventCount() = items.count { it.header == false }

    /**
     * Returns a copy, so callers cannot change the adapter's set.
     */
    fun getEvents() = selectedEvents.toSet()

    /** Reset everything when filter is changed. */
    fun resetFilter(currentFilterList: List<EventCategory>) {
        // Rows and events are emptied and the list refreshed before requestMoreData fetches the
        // first page again.
        filterOptions = currentFilterList
        items.clear()
        selectedEvents.clear()
        notifyDataSetChanged()
        requestMoreData() // Refresh the list with new filter
    }

    /**
     * Called by the sticky header decoration to find which positions are day headers.
     */
    override fun isStickyPosition(pos: Int): Boolean {
        return items[pos].header
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // Builds the sticky header holder through the same path, using the header layout as the
        // view type.
        return onCreateViewHolder(parent, R.layout.item_history_header)
    }

    override fun bindHeaderViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        // Computes the labels from the row's timestamp, while onBindViewHolder uses the
        // precomputed headerGeneral and headerDay; the timestamp must not be null.
        val c = Date(items[pos].timestamp!!)
        holder.itemView.findViewById<TextView>(R.id.tvHistoryHeaderGeneral).text =
            EventTextBuilder.getDateLabel(holder.itemView.context, c)
        holder.itemView.findViewById<TextView>(R.id.tvHistoryHeaderDay).text =
            EventTextBuilder.getWeekdayName(c)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(pos: Int): Int {
        // Layout ids serve as view types, so onCreateViewHolder can inflate the type it receives
        // directly.
        return if (items[pos].header == true) {
            R.layout.item_history_header
        } else {
            R.layout.item_event
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val y = items[pos]

        if (y.header == true) {
            holder.itemView.findViewById<TextView>(R.id.tvHistoryHeaderGeneral).text = y.headerGeneral
            holder.itemView.findViewById<TextView>(R.id.tvHistoryHeaderDay).text = y.headerDay
        } else {
            val time = holder.itemView.findViewById<TextView>(R.id.tvTime)
            time.text = y.time
            // OR-ing in the flag keeps it the same when a recycled view is bound again.
            time.paintFlags = time.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            val event = holder.itemView.findViewById<TextView>(R.id.tvEvent)
            event.text = y.eventText

            if (y.isNeedDynamicUpdate) {
                // When the text finishes loading, this position is bound again so the new text is
                // shown.
                y.loadEventTextThen {
                    notifyItemChanged(pos)
                }
            }

            val markView = holder.itemView.findViewById<ImageView>(R.id.ivPanicLocation)

            // The marker drawable is set only when the row has an icon.
            y.icon?.let {
                val iconView = holder.itemView.findViewById<ImageView>(R.id.history_event_marker)
                iconView.setImageDrawable(it)
            }

            val focusedComposeView: ComposeView =
                holder.itemView.findViewById(R.id.cvPhotos)

            // The location mark is shown and clickable only for rows that have a location.
            if (y.location != null) {
                markView.visibility = View.VISIBLE
                markView.setOnClickListener {
                    onPanicClick(y, it)
                }
            } else {
                markView.visibility = View.GONE
            }

            // The click listener below captures the state at bind time, so updatePictureSetStates
            // must rebind the row for clicks to see a newer state.
            val state = pictureSetStates[y.pictureSetUUID]

            if (y.pictureSetUUID != null) {
                focusedComposeView.visibility = View.VISIBLE
                focusedComposeView.setOnClickListener {
                    onPhotosClick(state, y, holder, it)
                }
            } else {
                focusedComposeView.visibility = View.GONE
            }

            // Compose content is set only for rows that have a picture set.
            if (focusedComposeView.visibility == View.VISIBLE) {
                focusedComposeView.setContent {
                    renderPictureSetState(state)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than the header layout inflates the event layout; both kinds use
        // StickyHeaderViewHolder.
        val vType = when (viewType) {
            R.layout.item_history_header -> R.layout.item_history_header
            else -> R.layout.item_event
        }

        val v = LayoutInflater.from(parent.context).inflate(vType, parent, false)
        return StickyHeaderViewHolder(v)
    }

    /**
     * For each download info, finds the event with the same UUID, stores its state converted using
     * that event's timestamp, and rebinds the matching row. Info with no matching event, or an
     * event without a timestamp, is skipped.
     */
    fun updatePictureSetStates(info: List<PictureSetDownloadInfo>) {
        info.forEach { pictureSetDownloadInfo ->
            val c = selectedEvents.firstOrNull { it.extra?.pictureSetUUID == pictureSetDownloadInfo.pictureSetUuid }
            c?.timestamp?.let { ts ->
                pictureSetStates.put(
                    pictureSetDownloadInfo.pictureSetUuid,
                    pictureSetDownloadInfo.toPictureSetState(ts)
                )

                val index = items.indexOfFirst { it.pictureSetUUID == pictureSetDownloadInfo.pictureSetUuid }
                notifyItemChanged(index)
            }
        }
    }
}
