/*
 * Reserves divider space in a RecyclerView only below the last row of each group that groupManager
 * reports, not between every row. Both offset methods use getBottomOffset. It finds the group for
 * an adapter position and returns the divider drawable's intrinsic height when that position is
 * the group's last row, and 0 otherwise. getItemOffsets reserves only that bottom gap.
 * getDividerOffset keeps the top the parent computed and ends the divider that offset below it.
 * Subclasses can override ignoreGroup to keep chosen groups free of dividers.
 */
package ai.soldavik.fid.common.recyclerview

import ai.soldavik.fid.base.adapter.group.GroupData
import ai.soldavik.fid.base.adapter.group.GroupManager
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class GroupDividerDecorator : DividerDecorator {

    private val groupManager: GroupManager

    constructor(context: Context, groupManager: GroupManager, resId: Int) : super(
        context,
        resId
    ) {
        this.groupManager = groupManager
    }


    constructor(groupManager: GroupManager, drawable: Drawable) : super(drawable) {
        this.groupManager = groupManager
    }

    constructor(groupManager: GroupManager, drawable: Drawable, showLast: Boolean) : super(
        drawable,
        showLast
    ) {
        this.groupManager = groupManager
    }

    constructor(context: Context, groupManager: GroupManager, resId: Int, showLast: Boolean) : super(
        context, resId, showLast
    ) {
        this.groupManager = groupManager
    }

    override fun getDividerOffset(
        rect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getDividerOffset(rect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // Rows that do not end a group get a zero-height divider.
        rect.bottom = rect.top + getBottomOffset(position)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {

        val position = parent.getChildAdapterPosition(view)
        // Clears any left, top and right space from earlier passes, so only the group-end gap
        // remains.
        outRect.set(0, 0, 0, 0)
        outRect.bottom = getBottomOffset(position)
    }

    /**
     * Called on every offset lookup and matched with contains, so exclusion depends on GroupData
     * equality.
     */
    open fun ignoreGroup(): List<GroupData<*>> {
        return listOf()
    }

    private fun getBottomOffset(position: Int): Int {
        val group = groupManager.findGroupDataByAdapterPosition(position)
        var bottomOffset = 0
        // For a group starting at adapter position 3 with 4 items, only position 3 + 4 - 1 = 6
        // gets the gap.
        if (group != null && !ignoreGroup().contains(group)
            && position == group.adapterPosition + group.getCount() - 1
        ) {
            // A null drawable leaves no gap.
            bottomOffset = drawable?.intrinsicHeight ?: 0
        }

        return bottomOffset
    }

}
