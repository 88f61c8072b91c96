/*
 * Draws a row of page dots over the bottom of a RecyclerView and fills the dot of the first fully
 * visible item in a highlight color. getItemOffsets reserves a strip under each item, and
 * onDrawOver centers the row horizontally and vertically within that strip. drawDots paints every
 * dot white, then drawActiveDot overdraws one of them, so those two calls must stay in that order.
 * Sizes are in dp, scaled by the system display density.
 */
package app.common

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.dorbezo.mss.R
import kotlin.math.max

//Декоратор, отображающий количество экранов в ViewPager
class DotsIndicatorDecoration(
	private val context: Context,
) : RecyclerView.ItemDecoration() {


	/**
	 * Read from system resources rather than from context, so every size follows the system
	 * display metrics.
	 */
	private val density: Float = Resources.getSystem().displayMetrics.density

	private val inactiveColor = 0x66FFFFFF
	/**
	 * At density 2 this is 48 px, and the dots sit 24 px above the parent's bottom edge.
	 */
	private val bottomOffset = (24 * density).toInt()
	private val strokeWidth = 2 * density
	private val dotRadius = 4 * density
	private val dotSpacing = 8 * density
	private val strokePaint = Paint().apply {
		strokeCap = Paint.Cap.ROUND
		strokeWidth = this@DotsIndicatorDecoration.strokeWidth
		style = Paint.Style.STROKE
		isAntiAlias = true
	}
	private val fillPaint = Paint().apply {
		strokeCap = Paint.Cap.ROUND
		strokeWidth = this@DotsIndicatorDecoration.strokeWidth
		style = Paint.Style.FILL
		isAntiAlias = true
	}

	/**
	 * Keeps the last position found; a frame with no fully visible item returns before changing it
	 * and draws no active dot.
	 */
	private var activePosition: Int = 0


	override fun getItemOffsets(
		outRect: Rect,
		view: View,
		parent: RecyclerView,
		state: RecyclerView.State
	) {
		super.getItemOffsets(outRect, view, parent, state)

		// Every item gets this bottom space, which is the strip the dots are drawn into.
		outRect.bottom = bottomOffset
	}

	override fun onDrawOver(
		c: Canvas,
		parent: RecyclerView,
		state: RecyclerView.State
	) {
		super.onDrawOver(c, parent, state)

		// Throws if no adapter is attached.
		val adapter = parent.adapter!!
		val itemsCount = adapter.itemCount

		// Example: 3 items at density 2 give dotRadius 8 and dotSpacing 16, so 8*3 + 16*2 = 56 and
		// startX = (width - 56) / 2.
		val itemsWidth = dotRadius * itemsCount + dotSpacing * max(0, itemsCount - 1)
		val startX = (parent.width - itemsWidth) / 2f
		val startY = parent.height - bottomOffset / 2f

		drawDots(c, startX, startY, itemsCount)

		// The cast throws for any other layout manager type.
		val layoutManager = parent.layoutManager as LinearLayoutManager // We need layoutManager to find the active dot
		val activeChild =
			layoutManager.findFirstCompletelyVisibleItemPosition() // Find first visible item
		if (activeChild == RecyclerView.NO_POSITION) { // Return if there aren't any visible items
			return
		}
		activePosition = activeChild
		// Uses the same step of dotRadius + dotSpacing as drawDots; at density 2, position 2 lands
		// at startX + 48.
		val activeDotXOffset =
			startX + activePosition * (dotRadius + dotSpacing) // Find active dot position
		drawActiveDot(c, activeDotXOffset, startY)
	}

	private fun drawActiveDot(c: Canvas, activeDotXOffset: Float, activeDotYOffset: Float) {
		fillPaint.color = ContextCompat.getColor(context, R.color.violetMain)
		c.drawCircle(activeDotXOffset, activeDotYOffset, dotRadius, fillPaint)
	}

	private fun drawDots(c: Canvas, startX: Float, startY: Float, itemCount: Int) {
		strokePaint.color = inactiveColor
		// Reset on every frame because drawActiveDot leaves fillPaint set to the active color.
		fillPaint.color = Color.WHITE

		var currentX = startX
		repeat(itemCount) {
			c.drawCircle(currentX, startY, dotRadius, fillPaint)

			currentX += dotRadius + dotSpacing
		}
	}
}
