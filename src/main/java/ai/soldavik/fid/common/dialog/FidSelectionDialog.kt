/*
 * Keeps the title, items and callback in fields, then builds the view from them in onViewCreated.
 * The title goes into the header text and the items go into a vertical RecyclerView with a divider
 * under every row but the last. Each row holder colours its text by the item's selected state. On
 * a click, it passes the item back to the callback.
 */
package ai.soldavik.fid.common.dialog

import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppColor
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.recyclerview.DividerDecorator
import ai.soldavik.fid.common.recyclerview.SimpleAdapter
import ai.soldavik.fid.common.recyclerview.SimpleVH
import ai.soldavik.fid.presentation.FidDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A titled single-choice list. Title, items and the select callback are set before show; the
 * current choice is the item whose isSelected is true. Selecting does not dismiss the dialog, the
 * callback decides.
 */
class FidSelectionDialog : FidDialog() {
    private var title: String? = null
    private val selectionList = mutableListOf<IFidSelectionItem<*>>()
    /**
     * Defaults to a no-op, so a dialog shown without setOnSelectItem ignores taps.
     */
    private var onSelectItem: (IFidSelectionItem<*>) -> Unit = {}

    fun setTitle(title: String) {
        this.title = title
    }

    /**
     * Copies the items into the dialog's own list, so a later change to the caller's list is not
     * seen here.
     */
    fun setSelectionData(selectionData: List<IFidSelectionItem<*>>) {
        selectionList.clear()
        selectionList.addAll(selectionData)
    }

    fun setOnSelectItem(onSelectItem: (IFidSelectionItem<*>) -> Unit) {
        this.onSelectItem = onSelectItem
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fid_dialog_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A title that was never set leaves the header text empty.
        view.findViewById<TextView>(R.id.tvSelectionDlgTitle).text = title
        val rclvSelection = view.findViewById<RecyclerView>(R.id.rclvSelectionDlg)
        rclvSelection.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rclvSelection.addItemDecoration(DividerDecorator(context, R.drawable.fid_shape_divider_vertical))
        // The adapter gets the items only once, when the view is built.
        rclvSelection.adapter = SelectionAdapter().apply {
            resetData(selectionList)
        }
    }

    private inner class SelectionAdapter : SimpleAdapter() {
        override fun getLayoutResource(viewType: Int): Int = R.layout.fid_item_selection

        /**
         * Rows are bound from the adapter's dataList, while taps look up the dialog's
         * selectionList at the same position.
         */
        override fun getDataAtPosition(position: Int): Any = dataList[position]

        override fun onCreateViewHolder(view: View, viewType: Int): SimpleVH<*> = SelectionVH(view)
    }

    private inner class SelectionVH(view: View) : SimpleVH<IFidSelectionItem<*>>(view) {
        private val tvSelection: TextView = view.findViewById(R.id.tvSelectionItm)

        override fun onInit() {
            super.onInit()
            // The item is looked up at click time; a stale position is ignored.
            itemView.onSafeClick {
                (selectionList.getOrNull(adapterPosition))?.let { onSelectItem(it) }
            }
        }

        override fun onBind(data: IFidSelectionItem<*>) {
            super.onBind(data)
            tvSelection.text = data.getTitle()
            // The current choice gets the selected view state and the fid_main text colour. Every
            // other row gets fid_text_primary.
            tvSelection.isSelected = data.isSelected()
            tvSelection.setTextColor(
                getAppColor(if (data.isSelected()) R.color.fid_main else R.color.fid_text_primary, context)
            )
        }
    }
}
