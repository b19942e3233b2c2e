package ai.soldavik.fid.common.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the drawable under each row, as tall as its intrinsic height. The last row gets none
 * unless showLast is set. With no drawable (or no context to load it) there is no divider.
 */
open class DividerDecorator : RecyclerView.ItemDecoration {
    val drawable: Drawable?
    private val showLast: Boolean
    private val dividerRect = Rect()

    constructor(context: Context?, @DrawableRes resId: Int, showLast: Boolean = false) : this(
        context?.let { ContextCompat.getDrawable(it, resId) },
        showLast
    )

    constructor(drawable: Drawable?, showLast: Boolean = false) : super() {
        this.drawable = drawable
        this.showLast = showLast
    }

    /**
     * Only rect.bottom is given a value: the divider height under the row, or 0 for no divider.
     */
    open fun getDividerOffset(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val isLast = position == state.itemCount - 1
        rect.set(0, 0, 0, 0)
        if (position != RecyclerView.NO_POSITION && (showLast || !isLast)) {
            rect.bottom = drawable?.intrinsicHeight ?: 0
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        getDividerOffset(outRect, view, parent, state)
    }

    /**
     * Each divider spans the list width inside its padding, in the space getDividerOffset left
     * under the row.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = drawable ?: return
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            getDividerOffset(dividerRect, child, parent, state)
            val height = dividerRect.bottom - dividerRect.top
            if (height <= 0) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin + Math.round(child.translationY)
            divider.setBounds(left, top, right, top + height)
            divider.draw(c)
        }
    }
}
