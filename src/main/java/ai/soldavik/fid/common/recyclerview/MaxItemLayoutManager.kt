/*
 * A vertical LinearLayoutManager that, when maxItem is above 0, measures the RecyclerView to fit
 * only its first maxItem laid-out children. This lets a wrap-content list stop growing past that
 * many rows. setMeasuredDimension takes the union of those children's decorated bounds with
 * margins. It passes that union to the parent's measuring in place of the bounds of all children.
 */
package ai.soldavik.fid.common.recyclerview

import android.content.Context
import android.graphics.Rect
import androidx.recyclerview.widget.LinearLayoutManager

class MaxItemLayoutManager(context: Context, // 0 infinity
                           var maxItem: Int) : LinearLayoutManager(context, VERTICAL, false) {
    /**
     * Reused on every measure, first for each child's bounds and then for the final union.
     */
    private val maxBounds: Rect = Rect()

    override fun setMeasuredDimension(childrenBounds: Rect, wSpec: Int, hSpec: Int) {
        if (maxItem == 0) {
            super.setMeasuredDimension(childrenBounds, wSpec, hSpec)
            return
        }

        var right = Int.MIN_VALUE
        var left = Int.MAX_VALUE
        var top = Int.MAX_VALUE
        var bottom = Int.MIN_VALUE

        // With maxItem 3 and 5 children, only children 0 to 2 count. With 2 children, both count.
        for (i in 0..(minOf(maxItem, childCount) - 1)) {
            val view = getChildAt(i) ?: break
            getDecoratedBoundsWithMargins(view, maxBounds)
            if (maxBounds.left < left) {
                left = maxBounds.left
            }
            if (maxBounds.right > right) {
                right = maxBounds.right
            }
            if (maxBounds.top < top) {
                top = maxBounds.top
            }
            if (maxBounds.bottom > bottom) {
                bottom = maxBounds.bottom
            }
        }
        maxBounds.set(left, top, right, bottom)
        childrenBounds.set(maxBounds)
        super.setMeasuredDimension(childrenBounds, wSpec, hSpec)
    }


}
