/*
 * Shows one GameError as a group of list rows: an info row with a status badge, a date and
 * labelled fields, then a title row and one row per image, but only when the error has image URIs.
 * getCount, getItemViewType, getDataInGroup, getLayoutResource and onCreateVH share one position
 * scheme, so changing one means changing the others. Game name and type refreshes call
 * notifyChanged with a payload string, and the info holder's payload onBind redraws only the
 * matching field. Image rows report taps through onClickImage, which the owner sets.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.R
import ai.soldavik.fid.base.adapter.BaseViewHolder
import ai.soldavik.fid.base.adapter.group.GroupData
import ai.soldavik.fid.base.adapter.group.GroupVH
import ai.soldavik.fid.common.getAppColor
import ai.soldavik.fid.common.getAppDrawable
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.onDebouncedClick
import ai.soldavik.fid.common.widget.FontSpan
import ai.soldavik.fid.common.widget.LeftRightTextView
import ai.soldavik.fid.common.widget.SpannableBuilder
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.utils.TimeUtils

import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

class ErrorInfoGroupData(data: GameError) : GroupData<GameError>(data) {
    override fun getItemViewType(position: Int): Int {
        val hasImages = data.imageUriList.isNotEmpty()
        // With no images every position is the info type. With images, position 0 is info, 1 is
        // the title and 2 onward are images, so 3 images give types 1,2,3,3,3 for positions 0 to
        // 4.
        return if (!hasImages || position == GAME_INFO_POSITION) {
            INFO_TYPE
        } else if (position == IMAGE_TITLE_POSITION) {
            IMAGE_TITLE_TYPE
        } else {
            IMAGE_TYPE
        }
    }

    // Layout of the group: info item first, then (if any images) a title item followed by one item per image
    override fun getDataInGroup(positionInGroup: Int): Any? {
        val hasImages = data.imageUriList.isNotEmpty()
        // Image rows sit two places after the start, so position 4 reads imageUriList[2]. The
        // title row gets Unit, which matches ErrorImageTitleVH's Unit data type.
        if (!hasImages || positionInGroup == GAME_INFO_POSITION) return data
        else if (positionInGroup == IMAGE_TITLE_POSITION) return Unit
        else return data.imageUriList[positionInGroup - 2]
    }

    /**
     * An unknown view type gets INVALID_RESOURCE, just as onCreateVH returns null for it.
     */
    override fun getLayoutResource(viewType: Int): Int {
        return when (viewType) {
            INFO_TYPE -> R.layout.fid_item_error_info
            IMAGE_TITLE_TYPE -> R.layout.fid_item_error_image_title
            IMAGE_TYPE -> R.layout.fid_item_error_image
            else -> GroupData.INVALID_RESOURCE
        }
    }

    /**
     * The extra 2 are the info and title rows, so 3 images give 5 rows. This must match the
     * positions used in getDataInGroup.
     */
    override fun getCount(): Int {
        if (data.imageUriList.isEmpty()) {
            return 1
        } else {
            return data.imageUriList.size + 2
        }
    }

    override fun onCreateVH(itemView: View, viewType: Int): BaseViewHolder<*>? {
        return when (viewType) {
            INFO_TYPE -> ErrorInfoVH(itemView)
            IMAGE_TITLE_TYPE -> ErrorImageTitleVH(itemView)
            IMAGE_TYPE -> ErrorImageVH(itemView)
            else -> null
        }
    }

    /**
     * While this is null the info row shows the raw gameCode instead.
     */
    private var gameName: String? = null
    fun setGameName(name: String?) {
        gameName = name
        // Only row 0 is notified, with a payload, so just the game line is redrawn rather than the
        // whole row.
        notifyChanged(GAME_INFO_POSITION, GAME_NAME_PAYLOAD)
    }

    private inner class ErrorInfoVH(view: View) : GroupVH<GameError, ErrorInfoGroupData>(view) {
        private val lrtvHeader = view.findViewById<LeftRightTextView>(R.id.lrtvErrorInfoItmHeader)
        private val tvId = view.findViewById<TextView>(R.id.tvErrorInfoItmId)
        private val tvGame = view.findViewById<TextView>(R.id.tvErrorInfoItmGame)
        private val tvServer = view.findViewById<TextView>(R.id.tvErrorInfoItmServer)
        private val tvNickname = view.findViewById<TextView>(R.id.tvErrorInfoItmNickname)
        private val tvType = view.findViewById<TextView>(R.id.tvErrorInfoItmType)
        private val tvStatus = view.findViewById<TextView>(R.id.tvErrorInfoItmStatus)
        private val tvDescription = view.findViewById<TextView>(R.id.tvErrorInfoItmDescription)

        override fun onBind(vhData: GameError) {
            handleStatus(vhData.status)
            // A missing created date leaves the header's right text empty.
            lrtvHeader.setRightText(getDateText(vhData.dateInfo?.createdDate))
            tvId.text =
                getAppString(R.string.fid_support_error_item_title_format, arrayOf(vhData.serial))
            tvGame.text = getGameText(gameName ?: vhData.gameCode)
            tvServer.text = getServerText(vhData.gameServer)
            tvNickname.text = getNicknameText(vhData.nickName)
            tvType.text = getTypeText(vhData.typeInfo?.name)
            tvDescription.text = getDescriptionText(vhData.description)
        }

        /**
         * Each payload found in the list updates only its own view, so one call can apply several
         * payloads. Each field is read again from vhData and gameName at this moment.
         */
        override fun onBind(vhData: GameError, payloads: List<Any>) {
            super.onBind(vhData, payloads)
            if (payloads.contains(STATUS_PAYLOAD)) {
                handleStatus(vhData.status)
            }
            if (payloads.contains(GAME_NAME_PAYLOAD)) {
                tvGame.text = getGameText(gameName ?: vhData.gameCode)
            }
            if (payloads.contains(TYPE_PAYLOAD)) {
                tvType.text = getTypeText(vhData.typeInfo?.name)
            }
        }

        /**
         * Every branch sets the text, the text colour and the background together, so a reused
         * holder never keeps the colour or badge of an earlier status.
         */
        private fun handleStatus(status: GameError.STATUS) {
            when (status) {
                GameError.STATUS.DONE -> {
                    tvStatus.text = getAppString(R.string.fid_support_error_item_status_done)
                    tvStatus.setTextColor(getAppColor(R.color.fid_green))
                    tvStatus.background =
                        getAppDrawable(R.drawable.fid_shape_rectangle_green_bg_corner_12px)
                }
                GameError.STATUS.CREATED -> {
                    tvStatus.text = getAppString(R.string.fid_support_error_item_status_created)
                    tvStatus.setTextColor(getAppColor(R.color.fid_orange))
                    tvStatus.background =
                        getAppDrawable(R.drawable.fid_shape_rectangle_orange_bg_corner_12px)
                }
                GameError.STATUS.PROCESSING -> {
                    tvStatus.text =
                        getAppString(R.string.fid_support_error_item_status_processing)
                    tvStatus.setTextColor(getAppColor(R.color.fid_blue))
                    tvStatus.background =
                        getAppDrawable(R.drawable.fid_shape_rectangle_blue_bg_corner_12px)
                }
                GameError.STATUS.PENDING -> {
                    tvStatus.text =
                        getAppString(R.string.fid_support_error_item_status_pending)
                    tvStatus.setTextColor(getAppColor(R.color.fid_text_game_primary))
                    tvStatus.background =
                        getAppDrawable(R.drawable.fid_shape_gray_50_bg_corner_12px)
                }
            }
        }

        /**
         * Reads a date with a literal 'T' between date and time, and writes it time first, then
         * day/month/year. Null input returns an empty string without calling TimeUtils.
         */
        private fun getDateText(dateString: String?): String {
            return dateString?.run {
                TimeUtils.convertDateString(
                    inputDate = dateString,
                    inputPattern = "yyyy-MM-dd'T'HH:mm:ss",
                    outputPattern = "HH:mm dd/MM/yyyy"
                )
            } ?: ""
        }

        private fun getGameText(game: String?): CharSequence {
            val title = getAppString(R.string.fid_support_error_detail_game)
            return formatText(title, game)
        }

        private fun getServerText(server: String?): CharSequence {
            val title = getAppString(R.string.fid_support_error_detail_server)
            return formatText(title, server)
        }

        private fun getNicknameText(nickname: String?): CharSequence {
            val title = getAppString(R.string.fid_support_error_detail_nickname)
            return formatText(title, nickname)
        }

        private fun getTypeText(type: String?): CharSequence {
            val title = getAppString(R.string.fid_support_error_detail_type)
            return formatText(title, type)
        }

        private fun getDescriptionText(description: String?): CharSequence {
            val title = getAppString(R.string.fid_support_error_detail_description)
            return formatText(title, description)
        }

        /**
         * Builds "title: content" with a FontSpan made from the semibold font. The font is loaded
         * from itemView's context on every call.
         */
        private fun formatText(title: String, content: String?): CharSequence {
            return SpannableBuilder(title)
                .withSpan(FontSpan(ResourcesCompat.getFont(itemView.context, R.font.fid_montserrat_semibold)))
                .appendText(": ")
                .appendText(content)
                .spannedText
        }
    }

    /**
     * Has no onBind of its own; the title row shows only what its layout holds.
     */
    private class ErrorImageTitleVH(view: View) : GroupVH<Unit, ErrorInfoGroupData>(view)

    private inner class ErrorImageVH(view: View) : GroupVH<String, ErrorInfoGroupData>(view) {
        /**
         * The click listener is set once per holder. At click time it maps the holder's current
         * adapter position to a group position and reads that row's data, so a recycled holder
         * still opens the image it now shows.
         */
        init {
            (itemView as? LeftRightTextView)?.let {
                it.showRightIcon(false)
                it.onDebouncedClick {
                    val imageUri = getDataInGroup(mapAdapterPositionToGroupPosition(adapterPosition))
                    // The tap is passed on only when the looked-up data is a String image URI, so
                    // a title or info row's data never reaches onClickImage.
                    if (imageUri is String) {
                        onClickImage?.invoke(imageUri)
                    }
                }
            }
        }

        override fun onBind(vhData: String) {
            super.onBind(vhData)
            val uri = Uri.parse(vhData)
            val name = uri.lastPathSegment
            (itemView as LeftRightTextView).setLeftText(name)
        }
    }

    /**
     * The owner sets this; while it is null, image taps do nothing.
     */
    var onClickImage: ((imageUri: String) -> Unit)? = null

    /**
     * Redraws only the type line of row 0 from data.typeInfo. Call it after the GameError's type
     * info has changed.
     */
    fun updateTypeInfo() {
        notifyChanged(GAME_INFO_POSITION, TYPE_PAYLOAD)
    }

    companion object {
        /**
         * Payloads are matched with List.contains, so only equal strings trigger the partial
         * updates in the payload onBind.
         */
        private const val STATUS_PAYLOAD = "STATUS_PAYLOAD"
        private const val GAME_NAME_PAYLOAD = "GAME_NAME_PAYLOAD"
        private const val TYPE_PAYLOAD = "TYPE_PAYLOAD"

        /**
         * These positions are within the group, not adapter positions.
         */
        private const val GAME_INFO_POSITION = 0
        private const val IMAGE_TITLE_POSITION = 1

        /**
         * getLayoutResource and onCreateVH each map these type values to a layout and a holder.
         */
        private const val INFO_TYPE = 1
        private const val IMAGE_TITLE_TYPE = 2
        private const val IMAGE_TYPE = 3
    }
}
