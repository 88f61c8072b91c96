/*
 * Draws a pinned header over a RecyclerView. On each onDrawOver it binds one reusable header
 * holder, created lazily through HeaderAdapter, to the first visible child's position, measures
 * it, lays it out at the top, and looks for the child under its bottom edge. If that child is at a
 * sticky position, the header is shifted up so the next header pushes it away. Otherwise it is
 * drawn at the top, and when no child spans that edge nothing is drawn.
 */
package app.events

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.dorbezo.mss.R

class StickyHeaderDecoration<VH : RecyclerView.ViewHolder>(private val adapter: HeaderAdapter<VH>) : RecyclerView.ItemDecoration() {

    interface HeaderAdapter<VH : RecyclerView.ViewHolder> {
        fun createViewHolder(parent: ViewGroup): VH
        fun bindHeaderViewHolder(holder: VH, position: Int)
        fun isStickyPosition(position: Int): Boolean
    }

    /**
     * Built lazily on the first draw, then rebound to the current top position on every frame.
     */
    private var header: VH? = null

    // Returns the bottom edge of the view, including margin
    private fun getStickyBottom(v: View): Int = v.bottom + (v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin

    // Returns the top edge of the view, including margin
    private fun getStickyTop(v: View): Int = v.top - (v.layoutParams as ViewGroup.MarginLayoutParams).topMargin

    /**
     * Returns the first child whose margin-inclusive span covers the y value top: a child spanning
     * 100 to 160 matches top 120, while one ending exactly at 120 does not.
     */
    private fun findNextHeader(parent: RecyclerView, top: Int): View? {
        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            if (getStickyBottom(view) > top && getStickyTop(view) <= top) {
                return view
            }
        }
        return null
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // Stops when the list is empty or the top child has no adapter position.
        val topHolderView = parent.getChildAt(0) ?: return
        val topHolderAdapter = parent.getChildAdapterPosition(topHolderView)
        if (topHolderAdapter == RecyclerView.NO_POSITION) {
            return
        }
        if (header == null) {
            header = adapter.createViewHolder(parent)
        }
        adapter.bindHeaderViewHolder(header!!, topHolderAdapter)
        header?.itemView?.let { view ->
            val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
            // Width is forced to the list width and height is left unspecified, both less the list
            // padding, so the header takes its natural height.
            val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
            val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, view.layoutParams.width)
            val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams.height)
            view.measure(childWidth, childHeight)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            val nextHeaderView = findNextHeader(parent, view.bottom)
            if (nextHeaderView != null) {
                if (adapter.isStickyPosition(parent.getChildAdapterPosition(nextHeaderView))) {
                    c.save()
                    // Pushes the header up by its overlap with the next sticky item: a next top of
                    // 30 and a header height of 50 translate by -20.
                    c.translate(0f, (nextHeaderView.top - view.height).toFloat())
                    view.draw(c)
                    c.restore()
                } else {
                    c.save()
                    c.translate(0f, 0f)
                    view.draw(c)
                    view.findViewById<View>(R.id.viewHistoryHeaderBackground).setBackgroundResource(R.color.historyHeaderBackground)
                    c.restore()
                }
            }
        }
    }
}
