/*
 * Shows messages in a RecyclerView, one row per message with localized text and a time, both
 * tinted by read state. setMessages appends to the internal list, and updateMessage replaces a
 * single row by position. Row clicks pass the message and its position to onItemClick until
 * release sets it to null.
 */
package app.messages

import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.AlarmStationNames
import org.dorbezo.mss.R
import java.util.Calendar
import java.util.Date

class MessagesAdapter(
    private var onItemClick: ((MessageModel, Int) -> Unit)?,
    private val unreadColor: Int,
    private val readColor: Int)
    : RecyclerView.Adapter<MessagesAdapter.MessageViewHolder>() {

    private val messages: MutableList<MessageModel> = mutableListOf()
    private var disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    private fun formatTime(date: Date): String {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Проверяем что дата "сегодня"
        val isToday = DateUtils.isToday(calendar.timeInMillis)
        // A message created today shows only the hour and minute, such as 14:05. An older one
        // shows the day, the full month name and the year.
        return DateFormat.format(if (isToday) "HH:mm" else "d MMMM yyyy", calendar) as String
    }

    fun setMessages(messages: List<MessageModel>) {
        // Appends, not replaces, so passing the same list twice shows each message twice, and the
        // whole list is redrawn.
        this.messages += messages
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
        return MessageViewHolder(view)
    }

    /**
     * The position must be inside the current list, or the set throws IndexOutOfBoundsException.
     */
    fun updateMessage(updatedMsg: MessageModel, position: Int) {
        messages[position] = updatedMsg
        notifyItemChanged(position)
    }

    /**
     * Once onItemClick is null, the safe call in onItemClicked makes row clicks do nothing.
     */
    fun release() {
        disposables.dispose()
        onItemClick = null
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]

        val context = holder.itemView.context

        holder.messageText.text = AlarmStationNames.getLocalizedMessage(context, message)
        holder.timeText.text = formatTime(Date(message.created))

        val color = if (message.isRead) {
            readColor
        } else {
            unreadColor
        }

        holder.timeText.setTextColor(color)
        holder.messageText.setTextColor(color)

        // The listener is set again on each bind, so a reused row reports the message and position
        // it now shows.
        holder.itemView.setOnClickListener { view ->
            onItemClicked(message, position, view)
        }
    }

    private fun onItemClicked(message: MessageModel, position: Int, view: View) {
        onItemClick?.invoke(message, position)
    }

    override fun getItemCount(): Int = messages.size

    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val messageText: TextView = view.findViewById(R.id.tvMessageText)
        val timeText: TextView = view.findViewById(R.id.tvMessageTime)
    }
}
