package ai.soldavik.fid.base.adapter.group

import ai.soldavik.fid.base.adapter.BaseViewHolder
import android.view.View

/**
 * A holder for the rows of one GroupData. T is the row data, G the kind of group it belongs to.
 */
open class GroupVH<T, G : GroupData<*>>(view: View) : BaseViewHolder<T>(view)
