package ai.soldavik.fid.base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder bound with one row's data. The payload overload does nothing by default, so a partial
 * update redraws only what a subclass handles for that payload.
 */
open class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    open fun onBind(vhData: T) {
    }

    open fun onBind(vhData: T, payloads: List<Any>) {
    }
}
