/*
 * Builds a one-row group for a grouped adapter that shows send and back buttons and passes their
 * taps to an optional listener. The group carries no real data, and ErrorButtonVH wires both
 * buttons once, when the holder is created.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.R
import ai.soldavik.fid.base.adapter.BaseViewHolder
import ai.soldavik.fid.base.adapter.group.GroupData
import ai.soldavik.fid.base.adapter.group.GroupVH
import ai.soldavik.fid.common.onSafeClick

import android.view.View
import android.widget.Button

class ErrorButtonGroupData : GroupData<Any>(Any()) {
    companion object {
        /**
         * The view type reported for the group's only row.
         */
        private const val ERROR_BUTTON_TYPE = 7
    }

    /**
     * Read at click time, so a listener set after the holder exists still gets taps; while null,
     * taps do nothing.
     */
    var listener: IErrorButtonListener? = null

    override fun getCount(): Int {
        return 1
    }

    override fun getLayoutResource(viewType: Int): Int {
        return R.layout.fid_item_error_button
    }

    override fun getItemViewType(position: Int): Int {
        return ERROR_BUTTON_TYPE
    }

    /**
     * Returns a new placeholder each call, since the row binds no data.
     */
    override fun getDataInGroup(positionInGroup: Int): Any {
        return Any()
    }

    override fun onCreateVH(itemView: View, viewType: Int): BaseViewHolder<*> {
        return ErrorButtonVH(itemView)
    }

    private inner class ErrorButtonVH(view: View) : GroupVH<Any, ErrorButtonGroupData>(view) {
        init {
            itemView.findViewById<Button>(R.id.btnErrorButtonItmSend).onSafeClick {
                listener?.onClickSend()
            }
            itemView.findViewById<Button>(R.id.btnErrorButtonItmBack).onSafeClick {
                listener?.onClickBack()
            }
        }
    }

    interface IErrorButtonListener {
        fun onClickSend()
        fun onClickBack()
    }
}
