/*
 * Shows setup instruction steps and picks one of two page layouts for each item from its
 * isCommentVisible flag. Items with the flag set use the Ethernet layout and show their comment in
 * a bottom hint; all others use the button layout with the action button hidden. getItemViewType
 * and onBindViewHolder must read the same flag, because binding casts the holder to the class that
 * onCreateViewHolder built for that type.
 */
package app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.dorbezo.mss.R

class InstructionAdapter(private val stepsList: List<InstructionItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(parent.context)

        // Type 0 means the comment is hidden: an item with isCommentVisible = false gets type 0
        // and is built with InstructionButtonViewHolder.
        return if (viewType == 0) {
            val view = inflater.inflate(R.layout.item_wifi_instruction_button, parent, false)
            val metrics = context.resources.displayMetrics

            InstructionButtonViewHolder(view, metrics)
        } else {
            val view = inflater.inflate(R.layout.item_instuction_ethernet, parent, false)
            val metrics = context.resources.displayMetrics

            InstructionEthernetViewHolder(view, metrics)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (stepsList[position].isCommentVisible) 1 else 0
    }

    override fun getItemCount(): Int = stepsList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = stepsList[position]
        val context = holder.itemView.context

        if (!item.isCommentVisible) {
            (holder as InstructionButtonViewHolder).let {
                // On both page kinds, body fills the battery hint view. comment is shown only
                // on Ethernet pages.
                it.batteryHintView.text = item.body
                it.nameView.text = item.header
                it.imageView.setImageResource(item.drawableResId)
                // Every bind of a button page hides the action button, so this adapter never shows
                // it.
                it.actionButton.visibility = View.GONE
            }
        } else {
            (holder as InstructionEthernetViewHolder).let {
                it.batteryHintView.text = item.body
                it.nameView.text = item.header
                it.imageView.setImageResource(item.drawableResId)
                it.bottomHintView.text = item.comment
            }
        }
    }
}
