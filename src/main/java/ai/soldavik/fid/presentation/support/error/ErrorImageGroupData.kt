/*
 * Shows a list whose first row is an upload button and each later row is one attached image file,
 * named by the file's name. Group position 0 maps to that header and position n maps to file n -
 * 1, so every data lookup, click and notify call shifts by one. Taps on the header, on a file row
 * or on its right icon go to the listener, if one is set. The group reads files from its data list
 * when rows bind or are tapped, so a caller that changes the list must then call
 * notifyImageInserted or notifyImageRemove to keep the rows in step.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.R
import ai.soldavik.fid.base.adapter.BaseViewHolder
import ai.soldavik.fid.base.adapter.group.GroupData
import ai.soldavik.fid.base.adapter.group.GroupVH
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.widget.LeftRightTextView
import android.view.View
import java.io.File

class ErrorImageGroupData(imageFile: List<File>) : GroupData<List<File>>(imageFile) {

    private companion object {
        const val ERROR_IMAGE_HEADER_TYPE = 5
        const val ERROR_IMAGE_TYPE = 6
    }

    var listener: IErrorImageGroupListener? = null

    /**
     * The header binds no data, so it gets a placeholder object; any other position reads the file
     * one slot back, e.g. group position 3 returns data[2].
     */
    override fun getDataInGroup(positionInGroup: Int) = if (positionInGroup == 0) {
        Any()
    } else {
        this.data[positionInGroup - 1]
    }

    override fun getLayoutResource(viewType: Int) = when (viewType) {
        ERROR_IMAGE_HEADER_TYPE -> {
            R.layout.fid_item_error_image_upload
        }

        ERROR_IMAGE_TYPE -> {
            R.layout.fid_item_error_image
        }

        else -> INVALID_RESOURCE
    }

    /**
     * The header is always counted, so an empty file list still shows one row.
     */
    override fun getCount() = data.size + 1

    override fun onCreateVH(itemView: View, viewType: Int): BaseViewHolder<*>? {
        return when (viewType) {
            ERROR_IMAGE_HEADER_TYPE -> {
                ErrorImageUploadVH(itemView)
            }

            ERROR_IMAGE_TYPE -> {
                ErrorImageVH(itemView)
            }

            else -> {
                null
            }
        }
    }

    private inner class ErrorImageUploadVH(view: View) : GroupVH<Any, ErrorImageGroupData>(view) {
        private val lrtvUpload: LeftRightTextView = view.findViewById(R.id.lrtvErrorImageUploadItm)

        init {
            lrtvUpload.onSafeClick {
                listener?.uploadImage()
            }
        }
    }

    private inner class ErrorImageVH(view: View) :
        GroupVH<File, ErrorImageGroupData>(view) {
        init {
            (itemView as LeftRightTextView).apply {
                onSafeClick {
                    // The file is looked up when the row is tapped, not kept from bind, so after a
                    // removal the row opens whatever file now sits at its place.
                    val imgFile = data[mapAdapterPositionToGroupPosition(adapterPosition) - 1]
                    listener?.openImage(imgFile)
                }
                setRightIconClickListener {
                    // The listener gets the index into the file list, not the group position.
                    listener?.onDeleteImage(mapAdapterPositionToGroupPosition(adapterPosition) - 1)
                }
            }
        }

        override fun onBind(vhData: File) {
            super.onBind(vhData)
            (itemView as LeftRightTextView).setLeftText(vhData.name)
        }
    }

    fun notifyImageInserted(imageInsertedCount: Int) {
        // Expects the new files to have been added at the end of the list first: with 3 files
        // after adding 2, the count is 4 and rows 2 and 3 are announced, which hold files 1 and 2.
        notifyInserted(getCount() - imageInsertedCount, imageInsertedCount)
    }

    fun notifyImageRemove(imagePositionRemove: Int) {
        // Position 0 is the upload header
        notifyRemove(imagePositionRemove + 1)
    }

    override fun getItemViewType(position: Int) = when (position) {
        0 -> ERROR_IMAGE_HEADER_TYPE
        else -> ERROR_IMAGE_TYPE
    }

    interface IErrorImageGroupListener {
        fun onDeleteImage(position: Int)
        fun uploadImage()
        fun openImage(imgFile: File)
    }
}
