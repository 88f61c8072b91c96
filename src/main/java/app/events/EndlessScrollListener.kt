package app.events

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class EndlessScrollListener(private val layoutManager: RecyclerView.LayoutManager) :
    RecyclerView.OnScrollListener() {
    private var visibleThreshold = 5
    private var currentPage = 0
    private var previousTotal = 0
    private var loading = true
    private var startingPageIndex = 0

    /**
     * Returns 0 for an empty array. Otherwise the first element is the starting value, so
     * all-negative positions return the largest of them, not 0.
     */
    private fun findMax(lastVisibleItemPositions: IntArray): Int {

        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        // Stays 0 when the layout manager is none of the three types checked below.
        var lastVisibleItemPosition = 0
        val totalItemCount = layoutManager.itemCount
        when (layoutManager) {
            is StaggeredGridLayoutManager -> {
                val lastVisibleItemPositions =
                    layoutManager.findLastVisibleItemPositions(null)
                lastVisibleItemPosition = findMax(lastVisibleItemPositions)
            }
            is GridLayoutManager -> {
                lastVisibleItemPosition =
                    layoutManager.findLastVisibleItemPosition()
            }
            is LinearLayoutManager -> {
                lastVisibleItemPosition =
                    layoutManager.findLastVisibleItemPosition()
            }
        }
        // A smaller count means the list was replaced or cleared, so paging starts over from
        // startingPageIndex.
        if (totalItemCount < previousTotal) {
            currentPage = startingPageIndex
            previousTotal = totalItemCount
            if (totalItemCount == 0) {
                // An empty list waits for the first page to arrive before paging can fire again.
                loading = true
            }
        }
        // loading only clears once the item count grows. If a load adds nothing, onLoadMore is not
        // called again.
        if (loading && totalItemCount > previousTotal) {
            loading = false
            previousTotal = totalItemCount
        }
        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        // threshold should reflect how many total columns there are too
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            // With threshold 5 and 20 items, last visible position 15 gives 15 + 5 = 20, which
            // does not fire. Position 16 fires and moves to the next page.
            currentPage++
            onLoadMore(currentPage, totalItemCount)
            loading = true
        }
    }

    // Called when the list nears its end and the next page should be loaded
    abstract fun onLoadMore(page: Int, totalItemsCount: Int)
}
