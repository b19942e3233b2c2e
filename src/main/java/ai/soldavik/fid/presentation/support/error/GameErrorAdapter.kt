/*
 * Lists reported game errors in a paging adapter built on LoadMoreAdapter. Positions holding an
 * element of dataList are drawn as GameErrorVH rows, and other positions keep the base class's
 * view type, layout and holder. Each row shows a title built from the serial, a creation date
 * shown as today's label or dd/MM/yyyy, and a status badge whose text, color and background follow
 * the status. Tapping a row passes its GameError to onClickErrorItem. notifyErrorItemChanged swaps
 * an updated error into the list by id and redraws only that row.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppColor
import ai.soldavik.fid.common.getAppDrawable
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.recyclerview.LoadMoreAdapter
import ai.soldavik.fid.common.recyclerview.SimpleVH
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.utils.TimeUtils
import android.view.View
import android.widget.TextView
import java.util.Calendar

internal class GameErrorAdapter : LoadMoreAdapter() {
    companion object {
        const val ITEM_TYPE: Int = 1
    }

    override fun getItemViewType(position: Int): Int {
        // getOrNull gives null for a position past the end of dataList, so such positions stay
        // with the base type; any non-null element gets ITEM_TYPE.
        return when (dataList.getOrNull(position)) {
            null -> super.getItemViewType(position)
            else -> ITEM_TYPE
        }
    }

    override fun getLayoutResource(viewType: Int): Int {
        return when (viewType) {
            ITEM_TYPE -> R.layout.fid_item_game_error
            else -> super.getLayoutResource(viewType)
        }
    }

    override fun onCreateViewHolder(view: View, viewType: Int): SimpleVH<out Any> {
        return when (viewType) {
            ITEM_TYPE -> GameErrorVH(view)
            else -> super.onCreateViewHolder(view, viewType)
        }
    }

    override fun getDataAtPosition(position: Int): Any {
        // Positions with no element in dataList take the base class's data.
        return dataList.getOrNull(position) ?: super.getDataAtPosition(position)
    }

    fun notifyErrorItemChanged(item: GameError) {
        // Only the first element with an equal id is replaced; when none matches, the list and the
        // view stay unchanged.
        val index = dataList.indexOfFirst { (it as? GameError)?.id == item.id }
        if (index != -1) {
            dataList[index] = item
            notifyItemChanged(index)
        }
    }

    private inner class GameErrorVH(view: View) : SimpleVH<GameError>(view) {
        private val tvTitle: TextView = view.findViewById(R.id.tvGameErrorItmName)
        private val tvDate: TextView = view.findViewById(R.id.tvGameErrorItmDate)
        private val tvStatus: TextView = view.findViewById(R.id.tvGameErrorItmStatus)

        override fun onInit() {
            super.onInit()
            // The position is read when the tap happens, so the click reports the item currently
            // at this row, not the one bound when the holder was made.
            itemView.onSafeClick {
                onClickErrorItem.invoke(getDataAtPosition(adapterPosition) as GameError)
            }
        }

        override fun onBind(data: GameError) {
            super.onBind(data)
            // The serial is passed as the single argument to the format string.
            tvTitle.text = getAppString(R.string.fid_support_error_item_title_format, arrayOf(data.serial))
            tvDate.text = getDateText(data.dateInfo?.createdDate)
            handleStatus(data.status)
        }

        // "Today" for dates on the current day, otherwise dd/MM/yyyy
        private fun getDateText(dateString: String?): String {
            // A null date string gives an empty text. The inner return leaves getDateText directly
            // with the chosen text.
            return dateString?.let {
                val date = TimeUtils.getDate(dateString, "yyyy-MM-dd'T'HH:mm:ss")
                // If the string does not parse with this pattern, date is null and isToday is
                // false, so the text comes from convertDateString instead.
                val isToday = date?.let {
                    TimeUtils.isSameDay(date, Calendar.getInstance().time)
                } ?: false
                return if (isToday) getAppString(R.string.fid_support_error_item_date_today)
                else TimeUtils.convertDateString(
                    dateString,
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "dd/MM/yyyy"
                )
            }.orEmpty()
        }

        private fun handleStatus(status: GameError.STATUS) {
            // Every status branch sets text, color and background together, so a recycled row
            // never keeps the badge of an earlier item.
            when (status) {
                GameError.STATUS.CREATED -> {
                    tvStatus.text = getAppString(R.string.fid_support_error_item_status_created)
                    tvStatus.setTextColor(getAppColor(R.color.fid_orange))
                    tvStatus.background =
                        getAppDrawable(R.drawable.fid_shape_rectangle_orange_bg_corner_12px)
                }

                GameError.STATUS.PENDING -> {
                    tvStatus.text = getAppString(R.string.fid_support_error_item_status_pending)
                    tvStatus.setTextColor(getAppColor(R.color.fid_text_game_primary))
                    tvStatus.background =
                        getAppDrawable(R.drawable.fid_shape_gray_50_bg_corner_12px)
                }

                GameError.STATUS.PROCESSING -> {
                    tvStatus.text = getAppString(R.string.fid_support_error_item_status_processing)
                    tvStatus.setTextColor(getAppColor(R.color.fid_blue))
                    tvStatus.background =
                        getAppDrawable(R.drawable.fid_shape_rectangle_blue_bg_corner_12px)
                }

                GameError.STATUS.DONE -> {
                    tvStatus.text = getAppString(R.string.fid_support_error_item_status_done)
                    tvStatus.setTextColor(getAppColor(R.color.fid_green))
                    tvStatus.background =
                        getAppDrawable(R.drawable.fid_shape_rectangle_green_bg_corner_12px)
                }
            }
        }
    }

    /**
     * Does nothing by default; it must be assigned before taps are to have an effect.
     */
    var onClickErrorItem: (GameError) -> Unit = {}
}
