package ai.soldavik.fid.base.adapter.group

import ai.soldavik.fid.base.adapter.BaseViewHolder
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the rows of its groups one after another. Each group keeps its own view types, layouts and
 * holders; the adapter gives every (group, view type) pair its own adapter view type, so two
 * groups may use the same type ids.
 */
class GroupAdapter : RecyclerView.Adapter<BaseViewHolder<*>>() {
    val groupManager = GroupManager(this)

    private val viewTypeList = mutableListOf<Pair<GroupData<*>, Int>>()

    fun addGroup(group: GroupData<*>) {
        groupManager.addGroup(group)
    }

    override fun getItemCount(): Int = groupManager.itemCount

    override fun getItemViewType(position: Int): Int {
        val group = groupManager.findGroupDataByAdapterPosition(position)
            ?: throw IndexOutOfBoundsException("No group at position $position")
        val key = group to group.getItemViewType(group.mapAdapterPositionToGroupPosition(position))
        val index = viewTypeList.indexOf(key)
        if (index != -1) return index
        viewTypeList.add(key)
        return viewTypeList.size - 1
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val (group, groupViewType) = viewTypeList[viewType]
        val view = LayoutInflater.from(parent.context)
            .inflate(group.getLayoutResource(groupViewType), parent, false)
        return group.onCreateVH(view, groupViewType)
            ?: throw IllegalStateException("${group.javaClass.simpleName} has no holder for view type $groupViewType")
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        onBindViewHolder(holder, position, mutableListOf())
    }

    /**
     * Empty payloads mean a full rebind. Otherwise the holder gets the payloads for a partial
     * update.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int, payloads: MutableList<Any>) {
        val group = groupManager.findGroupDataByAdapterPosition(position) ?: return
        val data = group.getDataInGroup(group.mapAdapterPositionToGroupPosition(position))
        @Suppress("UNCHECKED_CAST")
        val groupHolder = holder as BaseViewHolder<Any?>
        if (payloads.isEmpty()) groupHolder.onBind(data)
        else groupHolder.onBind(data, payloads)
    }
}
