/*
 * A base RecyclerView adapter over a shared mutable dataList. Subclasses choose the layout for
 * each view type, create holders and supply the data for each position. onCreateViewHolder
 * inflates the layout from getLayoutResource and hands the view to the subclass's
 * onCreateViewHolder. It then calls onInit once on the new holder and casts it to SimpleVH<Any>.
 * Binding passes getDataAtPosition to the holder's onBind, along with the payloads when there are
 * any. resetData and addListItem change dataList and notify the adapter of the change.
 */
package ai.soldavik.fid.common.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SimpleAdapter : RecyclerView.Adapter<SimpleVH<Any>>() {
    val dataList: MutableList<Any> = mutableListOf()

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleVH<Any> {
        return onCreateViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(getLayoutResource(viewType), parent, false), viewType
        ).apply {
            onInit()
        } as SimpleVH<Any>
    }

    override fun onBindViewHolder(holder: SimpleVH<Any>, position: Int) {
        holder.onBind(getDataAtPosition(position))
    }

    override fun onBindViewHolder(holder: SimpleVH<Any>, position: Int, payloads: MutableList<Any>) {
        // An empty payload list asks for a full rebind, so it falls back to the two-argument bind.
        if (payloads.isEmpty()) onBindViewHolder(holder, position)
        else holder.onBind(getDataAtPosition(position), payloads)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    abstract fun getLayoutResource(viewType: Int): Int
    abstract fun getDataAtPosition(position: Int): Any

    abstract fun onCreateViewHolder(view: View, viewType: Int): SimpleVH<*>

    /**
     * A null list leaves both the data and the views unchanged.
     */
    fun resetData(dataList: List<Any>?) {
        if (dataList != null) {
            this.dataList.clear()
            this.dataList.addAll(dataList)
            notifyDataSetChanged()
        }
    }

    fun addListItem(dataList: List<Any>) {
        val oldSize = this.dataList.size
        this.dataList.addAll(dataList)
        // Only the new range is announced, so rows already shown keep their views.
        notifyItemRangeInserted(oldSize, dataList.size)
    }

    companion object {
        const val INVALID_RESOURCE = -1
    }
}
