/*
 * Holds one history list row: headers, time, icon, location, picture set id and an optional
 * BehaviorSubject of event text. loadEventTextThen subscribes to that subject on the main thread,
 * stores each emitted text in the mutable eventText and runs the callback, so the row can redraw
 * when a later text arrives. equals and hashCode use all eleven properties, including eventText,
 * so an entity's hash changes once its text loads.
 */
package app.events

import android.graphics.drawable.Drawable
import android.text.Spannable
import org.dorbezo.mss.events.Location
import io.reactivex.rxjava3.kotlin.subscribeBy

class HistoryEntity(
    val headerGeneral: String = "",
    val headerDay: String = "",
    val time: String = "",
    val event: io.reactivex.rxjava3.subjects.BehaviorSubject<Spannable>? = null,
    val icon: Drawable? = null,
    val header: Boolean = false,
    val timestamp: Long,
    var eventText: Spannable? = null,
    val isNeedDynamicUpdate: Boolean,
    val location: Location? = null,
    val pictureSetUUID: String? = null,
) {

    /**
     * Compares the properties one by one in declaration order, as a data class would, with the
     * event subject and icon compared through their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HistoryEntity) return false
        if (headerGeneral != other.headerGeneral) return false
        if (headerDay != other.headerDay) return false
        if (time != other.time) return false
        if (event != other.event) return false
        if (icon != other.icon) return false
        if (header != other.header) return false
        if (timestamp != other.timestamp) return false
        if (eventText != other.eventText) return false
        if (isNeedDynamicUpdate != other.isNeedDynamicUpdate) return false
        if (location != other.location) return false
        if (pictureSetUUID != other.pictureSetUUID) return false

        return true
    }
    /**
     * Combines the same fields as equals with the usual 31 multiplier, counting booleans as 1 or 0
     * and null values as 0, so equal entities give equal hashes.
     */
    override fun hashCode(): Int {
        var result = headerGeneral.hashCode()
        result = 31 * result + headerDay.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + (event?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (if (header) 1 else 0)
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (eventText?.hashCode() ?: 0)
        result = 31 * result + (if (isNeedDynamicUpdate) 1 else 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (pictureSetUUID?.hashCode() ?: 0)
        return result
    }
    /**
     * With no event subject nothing subscribes and action never runs. Each call adds another
     * subscriber, and through the BehaviorSubject it first receives the latest text already
     * emitted.
     */
    fun loadEventTextThen(action: () -> Unit) {
        event?.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())?.apply { subscribeBy(onNext = { eventText = it; action() }) }
    }
    override fun toString(): String {
        return "HistoryEntity(headerGeneral=$headerGeneral, headerDay=$headerDay, time=$time, event=$event, icon=$icon, header=$header, timestamp=$timestamp, eventText=$eventText, isNeedDynamicUpdate=$isNeedDynamicUpdate, location=$location, pictureSetUUID=$pictureSetUUID)"
    }
}
