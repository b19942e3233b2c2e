/*
 * Drives a RecyclerView of the reply form with a fixed layout: position 0 is the text row,
 * position 1 the upload row, and images start at position 2, so each image's index is its adapter
 * position minus 2. A TextWatcher keeps the typed text in content, image rows read from dataList,
 * and user actions go out through listener. The screen pushes the file list with updateImage. A
 * deletion made here changes dataList first and then passes the removed index to the listener.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.recyclerview.SimpleAdapter
import ai.soldavik.fid.common.recyclerview.SimpleVH
import ai.soldavik.fid.common.widget.LeftRightTextView
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.io.File

/**
 * The reply form as list rows: the reply text first, then the upload row, then one row per
 * attached image. dataList holds only the images, so resetData and updateImage never touch the
 * typed text.
 */
internal class ErrorReplyAdapter : SimpleAdapter() {
    companion object {
        private const val CONTENT_TYPE = 1
        private const val UPLOAD_TYPE = 2
        private const val IMAGE_TYPE = 3

        private const val CONTENT_POSITION = 0
        private const val UPLOAD_POSITION = 1
        private const val IMAGE_START_POSITION = 2
    }

    /**
     * Receives upload, preview and delete actions; while it is null those clicks do nothing.
     */
    var listener: IErrorReplyListener? = null

    /**
     * The reply text as typed; empty until the user types.
     */
    var content: String? = ""
        private set

    /**
     * Two fixed rows plus one per image, so with no images the count is 2.
     */
    override fun getItemCount(): Int = dataList.size + IMAGE_START_POSITION

    /**
     * Positions 0 and 1 are fixed, and every position from 2 on is an image row.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        CONTENT_POSITION -> CONTENT_TYPE
        UPLOAD_POSITION -> UPLOAD_TYPE
        else -> IMAGE_TYPE
    }

    override fun getLayoutResource(viewType: Int): Int = when (viewType) {
        CONTENT_TYPE -> R.layout.fid_item_edit_text_with_label_type
        UPLOAD_TYPE -> R.layout.fid_item_error_image_upload
        IMAGE_TYPE -> R.layout.fid_item_error_image
        else -> INVALID_RESOURCE
    }

    /**
     * The upload row has no data, so Unit is bound to it. Image rows index dataList with the
     * offset removed; for example, position 4 gives dataList[2].
     */
    override fun getDataAtPosition(position: Int): Any = when (position) {
        CONTENT_POSITION -> content.orEmpty()
        UPLOAD_POSITION -> Unit
        else -> dataList[position - IMAGE_START_POSITION]
    }

    override fun onCreateViewHolder(view: View, viewType: Int): SimpleVH<*> = when (viewType) {
        CONTENT_TYPE -> ContentVH(view)
        UPLOAD_TYPE -> UploadVH(view)
        else -> ImageVH(view)
    }

    /**
     * Replaces the image rows with the given files; the text and upload rows stay as they are.
     */
    fun updateImage(imageList: List<File>) {
        // The old size is read before clearing because the remove notice needs it. For example, 3
        // old and 2 new images remove positions 2 to 4 and insert positions 2 to 3.
        val oldSize = dataList.size
        dataList.clear()
        dataList.addAll(imageList)
        notifyItemRangeRemoved(IMAGE_START_POSITION, oldSize)
        notifyItemRangeInserted(IMAGE_START_POSITION, imageList.size)
    }

    private inner class ContentVH(view: View) : SimpleVH<String>(view) {
        private val tvLabel: TextView = view.findViewById(R.id.tvEditTextWithLabelTypeItmLabel)
        private val edtContent: EditText = view.findViewById(R.id.edtEditTextWithLabelTypeItmContent)

        override fun onInit() {
            super.onInit()
            tvLabel.text = getAppString(R.string.fid_error_content, itemView.context)
            edtContent.hint = getAppString(R.string.fid_error_content_hint, itemView.context)
            // Multi-line text without suggestions; setLines(3) fixes the height at three lines.
            edtContent.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            edtContent.setLines(3)
            edtContent.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                // Keeps content in step with the field, so the screen reads the current text from
                // the adapter without holding the view.
                override fun afterTextChanged(s: Editable?) {
                    content = s?.toString().orEmpty()
                }
            })
        }

        override fun onBind(data: String) {
            super.onBind(data)
            // A rebind of the same text keeps the cursor where the user left it.
            if (edtContent.text.toString() != data) {
                edtContent.setText(data)
                edtContent.setSelection(data.length)
            }
        }
    }

    private inner class UploadVH(view: View) : SimpleVH<Unit>(view) {
        override fun onInit() {
            super.onInit()
            // Only forwards to the listener; the adapter never adds images itself, because they
            // arrive only through updateImage.
            itemView.findViewById<LeftRightTextView>(R.id.lrtvErrorImageUploadItm).onSafeClick {
                listener?.uploadImage()
            }
        }
    }

    /**
     * The row is found from adapterPosition at click time, so it stays right after rows above it
     * are removed.
     */
    private inner class ImageVH(view: View) : SimpleVH<File>(view) {
        override fun onInit() {
            super.onInit()
            (itemView as LeftRightTextView).apply {
                onSafeClick {
                    (dataList.getOrNull(adapterPosition - IMAGE_START_POSITION) as? File)?.let {
                        listener?.previewImage(it)
                    }
                }
                setRightIconClickListener {
                    val index = adapterPosition - IMAGE_START_POSITION
                    // The range check ignores clicks on a row that is already being removed. The
                    // listener gets the index within dataList, not the adapter position.
                    if (index in dataList.indices) {
                        dataList.removeAt(index)
                        notifyItemRemoved(index + IMAGE_START_POSITION)
                        listener?.onDeleteImage(index)
                    }
                }
            }
        }

        /**
         * Shows only the file name; the full path stays in dataList.
         */
        override fun onBind(data: File) {
            super.onBind(data)
            (itemView as LeftRightTextView).setLeftText(data.name)
        }
    }

    /**
     * onDeleteImage gets the image's index in dataList, and the adapter has already removed that
     * image before the call.
     */
    interface IErrorReplyListener {
        fun uploadImage()
        fun previewImage(imageFile: File)
        fun onDeleteImage(position: Int)
    }
}
