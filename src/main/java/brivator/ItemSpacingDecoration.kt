/*
 * Gives every RecyclerView item the same pixel spacing on all four sides, so adjacent items end up
 * twice the spacing apart.
 */
package brivator

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemSpacingDecoration(
    private val spacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        with(outRect) {
            left = spacing
            right = spacing
            bottom = spacing
            top = spacing
        }
    }
}
