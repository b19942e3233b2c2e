/*
 * Adds a trailing load-more footer row to SimpleAdapter and calls onLoadMore when the user scrolls
 * down to it. enableLoadMore is set by resetData and addListItem, and it decides whether
 * getItemCount counts one row past dataList. This class reports LOAD_MORE_TYPE for every position,
 * binds Unit and maps any other view type to INVALID_RESOURCE. Subclasses therefore override the
 * view type, layout, holder and data methods for their data rows. The scroll listener sets
 * isLoading before it calls onLoadMore, and the data methods clear it once a page arrives.
 */
package ai.soldavik.fid.common.recyclerview

import ai.soldavik.fid.R
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class LoadMoreAdapter : SimpleAdapter() {
    private var enableLoadMore = false
    var isLoading = false
    var onLoadMore: () -> Unit = {}

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Throws if the RecyclerView's layout manager is not a LinearLayoutManager. The
                // manager is read once, when the adapter is attached.
                val linearLayoutManager = layoutManager as LinearLayoutManager
                // isLoading blocks repeat calls until resetData, addListItem or a failed load clears
                // it. Only downward scrolls to the last row, which is the footer when load more is
                // on, start a load.
                if (!isLoading && enableLoadMore
                        && linearLayoutManager.findLastVisibleItemPosition() == itemCount - 1 && dy > 0
                ) {
                    isLoading = true
                    onLoadMore()
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return if (enableLoadMore) {
            dataList.size + 1
        } else {
            dataList.size
        }
    }

    override fun getLayoutResource(viewType: Int): Int {
        return when (viewType) {
            LOAD_MORE_TYPE -> {
                R.layout.fid_item_load_more
            }
            else -> {
                INVALID_RESOURCE
            }
        }
    }

    override fun onCreateViewHolder(view: View, viewType: Int): SimpleVH<*> {
        return LoadMoreViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return LOAD_MORE_TYPE
    }

    /**
     * The footer shows no data, so it binds Unit.
     */
    override fun getDataAtPosition(position: Int): Any {
        return Unit
    }

    /**
     * isLoadMore defaults to true, so the footer shows unless the caller marks this as the last
     * page.
     */
    fun resetData(dataList: List<Any>, isLoadMore: Boolean = true) {
        enableLoadMore = isLoadMore
        this.dataList.clear()
        this.dataList.addAll(dataList)
        isLoading = false
        notifyDataSetChanged()
    }

    fun addListItem(dataList: List<Any>, isLoadMore: Boolean) {
        enableLoadMore = isLoadMore
        // With 10 items and the footer at 10, adding 5 marks row 10 changed, inserts rows 10 to 14
        // and, on the last page, removes row 15.
        val oldSize = this.dataList.size
        this.dataList.addAll(dataList)
        // Row oldSize held the footer before the insert and now holds the first new item.
        notifyItemChanged(oldSize)
        notifyItemRangeInserted(oldSize, dataList.size)
        // On the last page the footer, now after the new items, goes away.
        if (!isLoadMore) notifyItemRemoved(oldSize + dataList.size)
        isLoading = false
    }


    class LoadMoreViewHolder(view: View) : SimpleVH<Unit>(view)

    companion object {
        const val LOAD_MORE_TYPE = 0
    }
}
