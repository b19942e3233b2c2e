/*
 * Turns a list of support chats into rows of a grouped RecyclerView adapter. Each chat gives a
 * header row and a bottom row; when it is expanded and has attached images, an image title row and
 * one row per image sit between them. SupportChatVHInfo wraps each chat with its collapse flag and
 * reports its row count, and getItemViewType, getDataInGroup and the header's toggle walk those
 * counts in the same way to map a flat position to a chat. Tapping a header flips the flag and
 * sends remove, insert and payload notifications, so rows change without a full rebind.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.R
import ai.soldavik.fid.base.adapter.BaseViewHolder
import ai.soldavik.fid.base.adapter.group.GroupData
import ai.soldavik.fid.base.adapter.group.GroupVH
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.gone
import ai.soldavik.fid.common.onDebouncedClick
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.recyclerview.DividerDecorator
import ai.soldavik.fid.common.show
import ai.soldavik.fid.common.widget.FontSpan
import ai.soldavik.fid.common.widget.LeftRightTextView
import ai.soldavik.fid.common.widget.SpannableBuilder
import ai.soldavik.fid.domain.model.support.SupportChat
import ai.soldavik.fid.utils.TimeUtils
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

class SupportChatGroupData : GroupData<List<SupportChatGroupData.SupportChatVHInfo>>(emptyList()) {
    /**
     * Read when a bottom row binds or receives a reply or done payload, so changing these flags
     * alone does not update rows already on screen.
     */
    var isShowReply = true
    var isShowResolve = true
    var onReply: () -> Unit = {}
    var onResolve: () -> Unit = {}
    /**
     * Receives the image string from the tapped image row, as returned by getDataInGroup.
     */
    var onClickImage: (String) -> Unit = {}

    override fun getItemViewType(position: Int): Int {
        // Adds countItem() - 1 so sum lands on the chat's last (bottom) row and stops once the
        // position falls inside it; otherwise sum steps to the next chat's first row. Example:
        // chats of 5 and 2 rows, position 6: sum goes 4, then 5, then 6, breaking with groupPos 1
        // and sum 6.
        var sum = 0
        var groupPos = 0
        for (index in data.indices) {
            sum += data[index].countItem() - 1
            if (position <= sum) break
            sum++
            groupPos++
        }
        val chat = data[groupPos]
        return when {
            !chat.isCollapse && chat.imageList.isNotEmpty() -> {
                // Rows of an expanded chat with images run header, title, images, bottom, so with
                // sum on the bottom row the images fill sum - size through sum - 1. For 2 images
                // and sum 4: header 0, title 1, images 2 and 3, bottom 4. Here chatBottom is the
                // last image row, not the bottom row.
                val imageStart = sum - chat.imageList.size
                val chatBottom = sum - 1
                when (position) {
                    imageStart - 2 -> CHAT_HEADER_TYPE
                    imageStart - 1 -> IMAGE_TITLE_TYPE
                    in imageStart..chatBottom -> IMAGE_TYPE
                    else -> CHAT_BOTTOM_TYPE
                }
            }
            // Collapsed chats and chats without images have two rows: the bottom at sum and the
            // header just before it.
            position == sum -> CHAT_BOTTOM_TYPE
            else -> CHAT_HEADER_TYPE
        }
    }

    /**
     * Uses the same walk as getItemViewType, so the object returned matches the row's view type:
     * the chat for header and bottom rows, Unit for the image title, and the image string for an
     * image row.
     */
    override fun getDataInGroup(positionInGroup: Int): Any {
        var sum = 0
        var groupPos = 0
        for (index in data.indices) {
            sum += data[index].countItem() - 1
            if (positionInGroup <= sum) break
            sum++
            groupPos++
        }
        val chat = data[groupPos]
        return when {
            chat.isCollapse -> chat
            chat.imageList.isNotEmpty() -> {
                val imageStart = sum - chat.imageList.size
                val chatBottom = sum - 1
                when (positionInGroup) {
                    imageStart - 2 -> chat
                    imageStart - 1 -> Unit
                    in imageStart..chatBottom -> chat.imageList[positionInGroup - imageStart]
                    else -> chat
                }
            }
            else -> chat
        }
    }

    override fun getLayoutResource(viewType: Int): Int {
        return when (viewType) {
            CHAT_HEADER_TYPE -> R.layout.fid_item_support_chat_header
            IMAGE_TITLE_TYPE -> R.layout.fid_item_error_image_title
            IMAGE_TYPE -> R.layout.fid_item_error_image
            CHAT_BOTTOM_TYPE -> R.layout.fid_item_support_chat_bottom
            else -> INVALID_RESOURCE
        }
    }

    /**
     * Total rows in the group. It must agree with the counts walked above, so every change to a
     * chat's countItem needs a matching notify.
     */
    override fun getCount(): Int {
        var count = 0
        data.forEach {
            count += it.countItem()
        }
        return count
    }

    override fun onCreateVH(itemView: View, viewType: Int): BaseViewHolder<*>? {
        return when (viewType) {
            CHAT_HEADER_TYPE -> SupportChatHeaderVH(itemView)
            IMAGE_TITLE_TYPE -> SupportChatImageTitleVH(itemView)
            IMAGE_TYPE -> SupportChatImageVH(itemView)
            CHAT_BOTTOM_TYPE -> SupportChatBottomVH(itemView)
            else -> null
        }
    }

    /**
     * Wraps each chat in a new SupportChatVHInfo, so all collapse state resets to expanded; the
     * rebind is requested only while groupManager is non-null.
     */
    fun resetData(chatList: List<SupportChat>) {
        data = ArrayList<SupportChatVHInfo>(chatList.size).apply {
            chatList.forEach {
                add(SupportChatVHInfo(it))
            }
        }
        groupManager?.notifyDataSetChanged()
    }

    fun getDecorator(context: Context): SupportChatDecorator = SupportChatDecorator(context)

    inner class SupportChatDecorator(context: Context) :
        DividerDecorator(
            ResourcesCompat.getDrawable(context.resources, R.drawable.fid_shape_divider_vertical, context.theme)
        ) {
        // Only bottom rows of this group past its first row keep the divider offset from the base
        // class. Every other row, including rows outside this group's range, gets its bottom
        // offset set equal to its top offset.
        override fun getDividerOffset(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getDividerOffset(rect, view, parent, state)
            val viewPos = parent.getChildAdapterPosition(view)
            // adapterPosition is this group's first row in the whole adapter, so the check keeps
            // only rows that belong to this group.
            if (getCount() != 0 && viewPos >= adapterPosition && viewPos < adapterPosition + getCount()) {
                val currentGroupPos = mapAdapterPositionToGroupPosition(viewPos)
                if (currentGroupPos <= 0) {
                    rect.bottom = rect.top
                } else if (getItemViewType(currentGroupPos) != CHAT_BOTTOM_TYPE) {
                    rect.bottom = rect.top
                }
            } else {
                rect.bottom = rect.top
            }
        }
    }

    private inner class SupportChatHeaderVH(view: View) : GroupVH<SupportChatVHInfo, SupportChatGroupData>(view) {
        private val lrtvAccount: LeftRightTextView = view.findViewById(R.id.lrtvSupportChatItmAccount)
        private val tvContent: TextView = view.findViewById(R.id.tvSupportChatItmContent)

        init {
            // The position is mapped at tap time, because earlier toggles can shift this row
            // within the group.
            itemView.onSafeClick {
                changeCollapseExpand(mapAdapterPositionToGroupPosition(adapterPosition))
            }
            lrtvAccount.setRightIconDrawable(
                ResourcesCompat.getDrawable(
                    itemView.resources,
                    R.drawable.fid_ic_support_chat_collapse,
                    itemView.context.theme
                )
            )
        }

        override fun onBind(vhData: SupportChatVHInfo) {
            updateAccount(vhData)
            tvContent.text = getChatContent(vhData)
            invalidateCollapse(vhData)
        }

        /**
         * Partial rebind: only the collapse payload is handled, and the account and content text
         * stay as last bound.
         */
        override fun onBind(vhData: SupportChatVHInfo, payloads: List<Any>) {
            if (payloads.contains(COLLAPSE_PAYLOAD)) invalidateCollapse(vhData)
        }

        private fun updateAccount(data: SupportChatVHInfo) {
            lrtvAccount.setRightText(getDateString(data.chatData.dateInfo?.createdDate))
            // Any sender other than USER is shown as the admin.
            if (data.chatData.sender == SupportChat.SENDER.USER) {
                lrtvAccount.setLeftIconDrawable(R.drawable.fid_ic_error_account)
                lrtvAccount.setLeftText(getAppString(R.string.fid_support_error_you))
            } else {
                lrtvAccount.setLeftIconDrawable(R.drawable.fid_ic_funzy)
                lrtvAccount.setLeftText(getAppString(R.string.fid_support_error_admin))
            }
        }

        /**
         * The collapse icon is turned 180 degrees while the chat is collapsed.
         */
        private fun invalidateCollapse(data: SupportChatVHInfo) {
            if (data.isCollapse) {
                tvContent.gone()
                lrtvAccount.setRightIconRotation(180f)
            } else {
                tvContent.show()
                lrtvAccount.setRightIconRotation(0f)
            }
        }

        /**
         * A missing date gives an empty right text; otherwise TimeUtils converts it between the
         * companion formats.
         */
        private fun getDateString(dateString: String?): String {
            return dateString?.let { TimeUtils.convertDateString(it, INPUT_DATE_FORMAT, OUTPUT_DATE_FORMAT) } ?: ""
        }

        /**
         * Builds the sender-specific label with a semibold font span, then appends the chat detail
         * after a space.
         */
        private fun getChatContent(data: SupportChatVHInfo): CharSequence {
            return SpannableBuilder(
                if (data.chatData.sender == SupportChat.SENDER.USER)
                    getAppString(R.string.fid_support_chat_user_content)
                else
                    getAppString(R.string.fid_support_chat_admin_content)
            ).withSpan(
                FontSpan(
                    ResourcesCompat.getFont(itemView.context, R.font.fid_montserrat_semibold)
                )
            )
                .appendText(" ${data.chatData.detail}")
                .spannedText
        }

        private fun changeCollapseExpand(positionInGroup: Int) {
            // The walk runs before the flag flips, so sum is the bottom row's index in the old
            // layout, and every notification below is computed from it.
            var sum = 0
            var groupPos = 0
            for (index in this@SupportChatGroupData.data.indices) {
                sum += this@SupportChatGroupData.data[index].countItem() - 1
                if (positionInGroup <= sum) break
                sum++
                groupPos++
            }
            val chat = this@SupportChatGroupData.data[groupPos]
            chat.isCollapse = !chat.isCollapse
            if (chat.imageList.isEmpty()) {
                // Without images no rows are added or removed, so only the header and bottom get
                // the collapse payload.
                notifyChanged(sum, COLLAPSE_PAYLOAD)
                notifyChanged(sum - 1, COLLAPSE_PAYLOAD)
            } else {
                if (chat.isCollapse) {
                    // Collapsing removes the title and image rows that followed the header, which
                    // moves the bottom up to sum - size - 1. Example: with 2 images and sum 4,
                    // rows 1 to 3 go, then the bottom at 1 and the header at 0 are refreshed.
                    notifyRemove(sum - chat.imageList.size - 1, chat.imageList.size + 1)
                    notifyChanged(sum - chat.imageList.size - 1, COLLAPSE_PAYLOAD)
                    notifyChanged(sum - chat.imageList.size - 2, COLLAPSE_PAYLOAD)
                } else {
                    // Expanding inserts the title and image rows where the old bottom sat, pushing
                    // the bottom to sum + size + 1 while the header stays at sum - 1. Example:
                    // collapsed rows 0 and 1 with 2 images get 3 rows inserted at 1, and the
                    // bottom ends at 4.
                    notifyInserted(sum, chat.imageList.size + 1)
                    notifyChanged(sum + chat.imageList.size + 1, COLLAPSE_PAYLOAD)
                    notifyChanged(sum - 1, COLLAPSE_PAYLOAD)
                }
            }
        }
    }

    /**
     * Static title row: it is bound with Unit and holds no views of its own.
     */
    private class SupportChatImageTitleVH(view: View) : GroupVH<Unit, SupportChatGroupData>(view)

    inner class SupportChatImageVH(view: View) : GroupVH<String, SupportChatGroupData>(view) {

        /**
         * Clicks are wired only when the row view is a LeftRightTextView. The tapped position is
         * resolved at click time, and only a String item reaches onClickImage.
         */
        init {
            (itemView as? LeftRightTextView)?.let { lrtv ->
                lrtv.showRightIcon(false)
                lrtv.onDebouncedClick {
                    val currentGroupPos = mapAdapterPositionToGroupPosition(adapterPosition)
                    getDataInGroup(currentGroupPos).let {
                        if (it is String) {
                            onClickImage(it)
                        }
                    }
                }
            }
        }

        /**
         * Labels the row with the last path segment of the parsed URI.
         */
        override fun onBind(vhData: String) {
            super.onBind(vhData)
            (itemView as LeftRightTextView).setLeftText(Uri.parse(vhData).lastPathSegment)
        }
    }

    private inner class SupportChatBottomVH(view: View) : GroupVH<SupportChatVHInfo, SupportChatGroupData>(view) {
        private val lrtvReply: LeftRightTextView = view.findViewById(R.id.lrtvSupportChatItmReply)
        private val lrtvResolve: LeftRightTextView = view.findViewById(R.id.lrtvSupportChatItmResolve)

        init {
            lrtvReply.onSafeClick {
                onReply()
            }
            lrtvResolve.onSafeClick {
                onResolve()
            }
        }

        /**
         * A full bind applies the collapse state, which in turn decides both buttons.
         */
        override fun onBind(vhData: SupportChatVHInfo) {
            invalidateCollapse(vhData)
        }

        /**
         * Each payload refreshes only its own part of the row.
         */
        override fun onBind(vhData: SupportChatVHInfo, payloads: List<Any>) {
            super.onBind(vhData, payloads)
            if (payloads.contains(COLLAPSE_PAYLOAD)) invalidateCollapse(vhData)
            if (payloads.contains(REPLY_PAYLOAD)) invalidateReplyButton(vhData)
            if (payloads.contains(DONE_PAYLOAD)) invalidateResolveButton(vhData)
        }

        private fun invalidateResolveButton(data: SupportChatVHInfo) {
            // Shown only for ADMIN messages while isShowResolve is true; the reply button follows
            // the same rule with isShowReply.
            if (data.chatData.sender == SupportChat.SENDER.ADMIN && isShowResolve) lrtvResolve.show()
            else lrtvResolve.gone()
        }

        private fun invalidateReplyButton(data: SupportChatVHInfo) {
            if (data.chatData.sender == SupportChat.SENDER.ADMIN && isShowReply) lrtvReply.show()
            else lrtvReply.gone()
        }

        /**
         * A collapsed chat hides both actions whatever its sender or flags.
         */
        private fun invalidateCollapse(data: SupportChatVHInfo) {
            if (data.isCollapse) {
                lrtvReply.gone()
                lrtvResolve.gone()
            } else {
                invalidateReplyButton(data)
                invalidateResolveButton(data)
            }
        }
    }

    /**
     * Row state for one chat; new instances start expanded.
     */
    class SupportChatVHInfo(val chatData: SupportChat) {
        var isCollapse = false
        /**
         * Taken once from the chat when the wrapper is built, and countItem reads this reference.
         */
        val imageList = chatData.imageUriList

        // Header and bottom rows; when expanded with images, also a title row and one row per image
        fun countItem(): Int = if (isCollapse || imageList.isEmpty()) 2 else 3 + imageList.size
    }

    companion object {
        /**
         * Created dates are parsed with this pattern and shown as hours and minutes followed by
         * day, month and year.
         */
        private const val INPUT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
        private const val OUTPUT_DATE_FORMAT = "HH:mm dd/MM/yyyy"
        private const val CHAT_HEADER_TYPE = 4
        private const val IMAGE_TITLE_TYPE = 5
        private const val IMAGE_TYPE = 6
        private const val CHAT_BOTTOM_TYPE = 7

        /**
         * Payload markers sent with change notifications so holders refresh only the affected
         * views.
         */
        private const val COLLAPSE_PAYLOAD = "COLLAPSE_PAYLOAD"
        private const val DONE_PAYLOAD = "DONE_PAYLOAD"
        private const val REPLY_PAYLOAD = "REPLY_PAYLOAD"
    }
}
