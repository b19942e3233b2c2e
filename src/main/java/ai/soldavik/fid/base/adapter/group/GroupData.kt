package ai.soldavik.fid.base.adapter.group

import ai.soldavik.fid.base.adapter.BaseViewHolder
import android.view.View

/**
 * A run of rows in a GroupAdapter. Positions given to and taken by these members are positions
 * within the group; the manager adds the group's first adapter row to reach the adapter.
 */
abstract class GroupData<T>(var data: T) {

    /**
     * Set when the group is added to an adapter. Until then notifications go nowhere.
     */
    var groupManager: GroupManager? = null

    /**
     * The adapter position of the group's first row, from the counts of the groups before it.
     */
    val adapterPosition: Int
        get() = groupManager?.getAdapterPosition(this) ?: 0

    abstract fun getCount(): Int

    abstract fun getLayoutResource(viewType: Int): Int

    abstract fun getItemViewType(position: Int): Int

    abstract fun getDataInGroup(positionInGroup: Int): Any?

    abstract fun onCreateVH(itemView: View, viewType: Int): BaseViewHolder<*>?

    fun mapAdapterPositionToGroupPosition(adapterPosition: Int): Int {
        return adapterPosition - this.adapterPosition
    }

    /**
     * A null payload rebinds the whole row.
     */
    fun notifyChanged(position: Int, payload: Any? = null) {
        groupManager?.notifyItemChanged(this, position, payload)
    }

    fun notifyInserted(position: Int, count: Int = 1) {
        groupManager?.notifyItemInserted(this, position, count)
    }

    fun notifyRemove(position: Int, count: Int = 1) {
        groupManager?.notifyItemRemoved(this, position, count)
    }

    companion object {
        const val INVALID_RESOURCE = -1
    }
}
