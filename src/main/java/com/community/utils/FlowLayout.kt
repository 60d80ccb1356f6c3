/*
 * Places the visible children in rows from left to right, and starts a new row when the next
 * child, margins included, would pass the width left after padding. onMeasure and onLayout repeat
 * the same row-breaking walk over the children. onLayout reuses the sizes that onMeasure stored,
 * so the two walks must keep matching for the children to fit the measured size. Children marked
 * GONE take no space. A row is as tall as its tallest child including margins, and the layout's
 * height is the sum of its rows plus padding.
 */
package com.community.utils

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/** Lays its children out in rows, left to right, starting a new row when one is full. */
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    /**
     * Margin params that also carry a gravity; the row walks in this class read only the margins.
     */
    class LayoutParams : MarginLayoutParams {
        var gravity: Int = Gravity.NO_GRAVITY

        constructor(width: Int, height: Int) : super(width, height)

        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams =
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(context, attrs)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams =
        LayoutParams(p?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT, p?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?) = p is LayoutParams

    private fun margins(child: View) = child.layoutParams as? MarginLayoutParams

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An UNSPECIFIED width sets no real limit, so rows break only past Int.MAX_VALUE minus the
        // padding.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec).let {
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else it
        } - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val m = margins(child)
            val w = child.measuredWidth + (m?.leftMargin ?: 0) + (m?.rightMargin ?: 0)
            val h = child.measuredHeight + (m?.topMargin ?: 0) + (m?.bottomMargin ?: 0)
            // A break needs something already on the row (x > 0), so a child wider than the whole
            // row still gets a row to itself. Example: maxWidth 300 and three children 120 wide
            // give rows of 240 and 120, and widest ends at 240.
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight
                x = 0
                rowHeight = 0
            }
            x += w
            widest = maxOf(widest, x)
            rowHeight = maxOf(rowHeight, h)
        }
        val width = resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec)
        setMeasuredDimension(width, resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val m = margins(child)
            val w = child.measuredWidth + (m?.leftMargin ?: 0) + (m?.rightMargin ?: 0)
            val h = child.measuredHeight + (m?.topMargin ?: 0) + (m?.bottomMargin ?: 0)
            // Same break rule as onMeasure, so each child lands on the row it was measured into.
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight
                x = 0
                rowHeight = 0
            }
            // A child's position is its row offset plus its own left and top margin; the right and
            // bottom margins count only toward spacing.
            val left = paddingLeft + x + (m?.leftMargin ?: 0)
            val top = paddingTop + y + (m?.topMargin ?: 0)
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += w
            rowHeight = maxOf(rowHeight, h)
        }
    }
}
