package ai.soldavik.fid.common.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder for SimpleAdapter rows. onInit runs once after creation; the payload bind falls back to a
 * full bind unless a subclass handles the payloads.
 */
open class SimpleVH<T : Any>(view: View) : RecyclerView.ViewHolder(view) {

    open fun onInit() {
    }

    open fun onBind(data: T) {
    }

    open fun onBind(data: T, payloads: MutableList<Any>) {
        onBind(data)
    }
}
