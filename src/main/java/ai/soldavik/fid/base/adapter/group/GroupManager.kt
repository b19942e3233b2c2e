package ai.soldavik.fid.base.adapter.group

import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the groups of one adapter in display order and turns group positions into adapter
 * positions for the adapter's notifications.
 */
class GroupManager(private val adapter: RecyclerView.Adapter<*>) {
    private val groupList = mutableListOf<GroupData<*>>()

    val data: List<GroupData<*>>
        get() = groupList

    val itemCount: Int
        get() = groupList.sumOf { it.getCount() }

    /**
     * The new group goes after the existing ones and its rows are notified as inserted there.
     */
    fun addGroup(group: GroupData<*>) {
        val start = itemCount
        group.groupManager = this
        groupList.add(group)
        adapter.notifyItemRangeInserted(start, group.getCount())
    }

    /**
     * Sum of the counts of the groups before this one, or -1 when the group is not held here.
     */
    fun getAdapterPosition(group: GroupData<*>): Int {
        var start = 0
        for (item in groupList) {
            if (item === group) return start
            start += item.getCount()
        }
        return -1
    }

    fun findGroupDataByAdapterPosition(position: Int): GroupData<*>? {
        if (position < 0) return null
        var start = 0
        for (group in groupList) {
            val count = group.getCount()
            if (position < start + count) return group
            start += count
        }
        return null
    }

    fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
    }

    fun notifyItemChanged(group: GroupData<*>, position: Int, payload: Any?) {
        val start = getAdapterPosition(group)
        if (start >= 0) adapter.notifyItemChanged(start + position, payload)
    }

    fun notifyItemInserted(group: GroupData<*>, position: Int, count: Int) {
        val start = getAdapterPosition(group)
        if (start >= 0) adapter.notifyItemRangeInserted(start + position, count)
    }

    fun notifyItemRemoved(group: GroupData<*>, position: Int, count: Int) {
        val start = getAdapterPosition(group)
        if (start >= 0) adapter.notifyItemRangeRemoved(start + position, count)
    }
}
