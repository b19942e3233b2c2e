/*
 * Shows SUPPORT_TYPE entries as cells with an icon and a label. The SimpleAdapter base holds the
 * list and inflates the layout. Each view holder finds its two views once in onInit and fills them
 * in onBind from two when-mappings. A tap passes the tapped entry's type to the onItemSelected
 * callback that the owner assigns.
 */
package ai.soldavik.fid.presentation.support.menu

import ai.soldavik.fid.FID
import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.recyclerview.SimpleAdapter
import ai.soldavik.fid.common.recyclerview.SimpleVH
import ai.soldavik.fid.domain.model.support.SUPPORT_TYPE

import android.view.View
import android.widget.ImageView
import android.widget.TextView

internal class SupportMenuAdapter : SimpleAdapter() {
    /**
     * Defaults to a no-op, so taps made before the owner assigns a handler do nothing.
     */
    var onItemSelected: (SUPPORT_TYPE) -> Unit = {}

    override fun getLayoutResource(viewType: Int): Int {
        return R.layout.fid_item_support_menu
    }

    override fun onCreateViewHolder(view: View, viewType: Int): SimpleVH<*> {
        return SupportMenuViewHolder(view)
    }

    /**
     * Returns the raw entry from the base list, and the view holder casts it to SUPPORT_TYPE, so
     * the list must hold only SUPPORT_TYPE values.
     */
    override fun getDataAtPosition(position: Int): Any {
        return dataList[position]
    }

    inner class SupportMenuViewHolder(view: View) : SimpleVH<SUPPORT_TYPE>(view) {
        private lateinit var ivSupportItem: ImageView
        private lateinit var tvSupportItem: TextView

        override fun onInit() {
            super.onInit()
            // The listener is set once per holder and reads adapterPosition when the tap happens.
            // A recycled holder therefore reports the entry it shows now, not the one it showed
            // when the listener was set.
            itemView.onSafeClick {
                onItemSelected(getDataAtPosition(adapterPosition) as SUPPORT_TYPE)
            }
            ivSupportItem = itemView.findViewById(R.id.ivSupportMenuItm)
            tvSupportItem = itemView.findViewById(R.id.tvSupportMenuItm)
        }

        override fun onBind(data: SUPPORT_TYPE) {
            super.onBind(data)
            ivSupportItem.setImageResource(getItemImage(data))
            tvSupportItem.text = getItemName(data)
        }

        /**
         * The when covers every enum value with no else branch, so a new SUPPORT_TYPE value will
         * not compile until it gets an icon here and a label below.
         */
        private fun getItemImage(type: SUPPORT_TYPE): Int {
            return when (type) {
                SUPPORT_TYPE.FAN_PAGE -> R.drawable.fid_ic_login_facebook
                SUPPORT_TYPE.GROUP -> R.drawable.fid_ic_facebook_group
                SUPPORT_TYPE.CHAT -> R.drawable.fid_ic_messenger
                SUPPORT_TYPE.ACCOUNT -> R.drawable.fid_ic_account
                SUPPORT_TYPE.WEBSITE -> R.drawable.fid_ic_website
                SUPPORT_TYPE.SUBMIT_ERROR -> R.drawable.fid_ic_submit_error
                SUPPORT_TYPE.HOTLINE -> R.drawable.fid_ic_submit_error
            }
        }


        /**
         * Labels are resolved through the application context held by FID, not through the item
         * view's context.
         */
        private fun getItemName(type: SUPPORT_TYPE): String {
            return when (type) {
                SUPPORT_TYPE.FAN_PAGE -> getAppString(R.string.fid_support_fan_page, FID.applicationContext)
                SUPPORT_TYPE.GROUP -> getAppString(R.string.fid_support_group, FID.applicationContext)
                SUPPORT_TYPE.CHAT -> getAppString(R.string.fid_support_chat, FID.applicationContext)
                SUPPORT_TYPE.ACCOUNT -> getAppString(R.string.fid_support_account, FID.applicationContext)
                SUPPORT_TYPE.WEBSITE -> getAppString(R.string.fid_support_website, FID.applicationContext)
                SUPPORT_TYPE.SUBMIT_ERROR -> getAppString(R.string.fid_support_submit_error, FID.applicationContext)
                SUPPORT_TYPE.HOTLINE -> ""
            }
        }
    }

}
