/*
 * Shows a fixed form of five rows for reporting a game error: game name (read only), server,
 * character nickname, error type and a multi-line description. Each row's label, text, hint and
 * length limit are rebuilt from the shared GameError on every call to getDataInGroup, so the rows
 * always show what that object holds at bind time. Typing in an edit row writes back through
 * updateData, which stores the text in GameError and asks for a payload rebind. Tapping a
 * selection row calls one of the onClick callbacks; the caller is expected to change GameError and
 * then call updateServer, updateNickname or updateType to refresh the row. Payload binds change
 * only the shown text; a full bind also sets label, hint and length limit.
 */
package ai.soldavik.fid.presentation.support.error

import ai.soldavik.fid.R
import ai.soldavik.fid.base.adapter.BaseViewHolder
import ai.soldavik.fid.base.adapter.group.GroupData
import ai.soldavik.fid.base.adapter.group.GroupVH
import ai.soldavik.fid.common.getAppColor
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.widget.SpannableBuilder
import ai.soldavik.fid.domain.model.support.GameError
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

class ErrorInfoEditableGroupData(
    data: GameError,
) : GroupData<GameError>(data) {

    companion object {
        private const val UPDATE_CONTENT_PAYLOAD = "UPDATE_CONTENT_PAYLOAD"

        /**
         * These group positions are also the row order; getItemViewType, getDataInGroup,
         * onClickSelection and updateData all switch on them.
         */
        private const val GAME_NAME_POSITION = 0
        private const val SERVER_POSITION = 1
        private const val NICK_NAME_POSITION = 2
        private const val ERROR_TYPE_POSITION = 3
        private const val DESCRIPTION_POSITION = 4

        private const val EDIT_TEXT_TYPE = 1
        private const val EDIT_TEXT_DISABLE_TYPE = 2
        private const val EDIT_TEXT_CONTENT_TYPE = 3
        private const val EDIT_TEXT_SELECTION_TYPE = 4
    }

    /**
     * When set, this name is shown in the game row in place of the game code; it is never written
     * into GameError.
     */
    private var gameName: String? = null

    var onClickServer: (() -> Unit)? = null
    var onClickNickname: (() -> Unit)? = null
    var onClickType: (() -> Unit)? = null

    override fun getDataInGroup(positionInGroup: Int): Any {
        return when (positionInGroup) {
            GAME_NAME_POSITION -> {
                // The game row shows gameName if set, else the game code, else an empty string.
                ErrorFieldInfo(
                    getAppString(R.string.fid_error_game),
                    gameName ?: (data.gameCode ?: ""),
                    getAppString(R.string.fid_error_game_hint),
                    150
                )
            }

            SERVER_POSITION -> {
                ErrorFieldInfo(
                    getAppString(R.string.fid_error_server),
                    data.gameServer ?: "",
                    getAppString(R.string.fid_error_server_hint),
                    150
                )
            }

            NICK_NAME_POSITION -> {
                ErrorFieldInfo(
                    getAppString(R.string.fid_error_character),
                    data.nickName ?: "",
                    getAppString(R.string.fid_error_character_hint),
                    150
                )
            }

            ERROR_TYPE_POSITION -> {
                // The error type row has no hint and no length limit, since it is chosen rather
                // than typed.
                ErrorFieldInfo(
                    getAppString(R.string.fid_error_type),
                    data.typeInfo?.name ?: ""
                )
            }

            DESCRIPTION_POSITION -> {
                ErrorFieldInfo(
                    getAppString(R.string.fid_error_content),
                    data.description ?: "",
                    getAppString(R.string.fid_error_content_hint),
                    200
                )
            }

            else -> ""
        }
    }

    override fun getLayoutResource(viewType: Int): Int {
        return when (viewType) {
            EDIT_TEXT_TYPE, EDIT_TEXT_DISABLE_TYPE, EDIT_TEXT_CONTENT_TYPE -> {
                R.layout.fid_item_edit_text_with_label_type
            }

            EDIT_TEXT_SELECTION_TYPE -> {
                R.layout.fid_item_edit_text_selection_type
            }

            else -> {
                INVALID_RESOURCE
            }
        }
    }

    /**
     * The count is fixed at five no matter what GameError holds.
     */
    override fun getCount() = 5

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            GAME_NAME_POSITION -> EDIT_TEXT_DISABLE_TYPE
            SERVER_POSITION, NICK_NAME_POSITION, ERROR_TYPE_POSITION -> EDIT_TEXT_SELECTION_TYPE
            DESCRIPTION_POSITION -> EDIT_TEXT_CONTENT_TYPE
            else -> -1
        }
    }

    override fun onCreateVH(itemView: View, viewType: Int): BaseViewHolder<*>? {
        return when (viewType) {
            EDIT_TEXT_TYPE -> EditTextVH(itemView)
            EDIT_TEXT_DISABLE_TYPE -> DisableEditTextVH(itemView)
            EDIT_TEXT_CONTENT_TYPE -> MultiLineEditTextVH(itemView, 3)
            EDIT_TEXT_SELECTION_TYPE -> SelectionTypeVH(itemView)
            else -> {
                null
            }
        }
    }

    @Suppress("SameParameterValue")
    private inner class MultiLineEditTextVH(view: View, line: Int) : EditTextVH(view) {

        init {
            // The base class init runs first, so this replaces its single-line input type with a
            // multi-line one.
            edtContent.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            edtContent.setLines(line)
        }

        override fun onBind(vhData: ErrorFieldInfo) {
            super.onBind(vhData)
        }

        override fun onBind(vhData: ErrorFieldInfo, payloads: List<Any>) {
            super.onBind(vhData, payloads)
        }
    }

    private inner class DisableEditTextVH(view: View) : EditTextVH(view) {

        init {
            edtContent.isEnabled = false
        }
    }

    private open inner class EditTextVH(view: View) : GroupVH<ErrorFieldInfo, ErrorInfoEditableGroupData>(view) {
        val tvLabel: TextView = view.findViewById(R.id.tvEditTextWithLabelTypeItmLabel)
        val edtContent: EditText = view.findViewById(R.id.edtEditTextWithLabelTypeItmContent)

        init {
            edtContent.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            edtContent.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

                override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

                override fun afterTextChanged(text: Editable?) {
                    // afterTextChanged also fires when onBind calls setText; comparing with the
                    // content the model already holds skips the write back in that case, so a bind
                    // does not set off another notify and rebind.
                    val groupPosition = mapAdapterPositionToGroupPosition(adapterPosition)
                    if ((getDataInGroup(groupPosition) as? ErrorInfoEditableGroupData.ErrorFieldInfo)?.content != text.toString()) {
                        updateData(groupPosition, text.toString())
                    }
                }
            })
        }

        override fun onBind(vhData: ErrorFieldInfo) {
            tvLabel.text = vhData.label
            edtContent.hint = vhData.hint
            edtContent.setText(vhData.content)
            // Puts the cursor after the last character.
            edtContent.setSelection(vhData.content.length)
            setUpMaxLength(vhData.maxLength)
        }

        override fun onBind(vhData: ErrorFieldInfo, payloads: List<Any>) {
            // A bind with payloads keeps the label, hint and length limit from the last full bind.
            val isContain = payloads.contains(UPDATE_CONTENT_PAYLOAD)
            // Text the field already shows, such as what the player is typing, is left with its
            // cursor where it is.
            if (isContain && edtContent.text.toString() != vhData.content) {
                edtContent.setText(vhData.content)
                edtContent.setSelection(vhData.content.length)
            }
        }

        private fun setUpMaxLength(maxLength: Int?) {
            // Other input filters are kept; only a LengthFilter is swapped. E.g. current 150 and
            // new 150 returns early; 150 to 200 removes the old filter and adds a new one; null
            // removes the limit and adds none.
            val filters = edtContent.filters.toMutableList()
            val lengthFilter = filters.firstOrNull { it is InputFilter.LengthFilter }

            if (lengthFilter != null) {
                val currentMaxLength = (lengthFilter as InputFilter.LengthFilter).max
                if (maxLength != null && currentMaxLength == maxLength) {
                    return
                }
            }

            if (lengthFilter != null) {
                filters.remove(lengthFilter)
            }

            if (maxLength != null) {
                filters.add(InputFilter.LengthFilter(maxLength))
            }

            edtContent.filters = filters.toTypedArray()
        }
    }

    private inner class SelectionTypeVH(view: View) : GroupVH<ErrorFieldInfo, ErrorInfoEditableGroupData>(view) {
        private val tvLabel: TextView = view.findViewById(R.id.tvErrorTypeItmLabel)
        private val tvContent: TextView = view.findViewById(R.id.tvErrorTypeItmContent)

        init {
            tvContent.onSafeClick {
                // The row's group position picks which callback runs.
                onClickSelection(mapAdapterPositionToGroupPosition(adapterPosition))
            }
        }

        override fun onBind(vhData: ErrorFieldInfo) {
            tvLabel.text = vhData.label
            tvContent.text = vhData.content
            tvContent.hint = vhData.hint
        }

        override fun onBind(vhData: ErrorFieldInfo, payloads: List<Any>) {
            val isContain = payloads.contains(UPDATE_CONTENT_PAYLOAD)
            if (isContain) {
                // Only the text is updated; label and hint stay from the full bind.
                tvContent.text = vhData.content
            }
        }
    }

    /**
     * Positions with no selection callback are ignored.
     */
    private fun onClickSelection(groupPosition: Int) {
        when (groupPosition) {
            SERVER_POSITION -> onClickServer?.invoke()
            NICK_NAME_POSITION -> onClickNickname?.invoke()
            ERROR_TYPE_POSITION -> onClickType?.invoke()
        }
    }

    /**
     * The text is stored straight into the shared GameError, then the row is rebound with a
     * payload; the edit row rewrites its text only if it differs, so the player's cursor stays put
     * while typing. The error type position is not handled here and nothing is stored for it.
     */
    fun updateData(position: Int, content: String?) {
        when (position) {
            GAME_NAME_POSITION -> {
                this.data.gameCode = content
                notifyChanged(position, UPDATE_CONTENT_PAYLOAD)
            }

            SERVER_POSITION -> {
                this.data.gameServer = content
                notifyChanged(position, UPDATE_CONTENT_PAYLOAD)
            }

            NICK_NAME_POSITION -> {
                this.data.nickName = content
                notifyChanged(position, UPDATE_CONTENT_PAYLOAD)
            }

            DESCRIPTION_POSITION -> {
                this.data.description = content
                notifyChanged(position, UPDATE_CONTENT_PAYLOAD)
            }
        }
    }

    fun setGameName(name: String?) {
        gameName = name
        // A full rebind without payload, so the label, hint and length limit are set again along
        // with the name.
        notifyChanged(GAME_NAME_POSITION)
    }

    /**
     * This and the two methods below change no data; the row shows whatever GameError holds, so
     * its field must be set before the call.
     */
    fun updateServer() {
        notifyChanged(SERVER_POSITION, UPDATE_CONTENT_PAYLOAD)
    }

    fun updateNickname() {
        notifyChanged(NICK_NAME_POSITION, UPDATE_CONTENT_PAYLOAD)
    }

    fun updateType() {
        notifyChanged(ERROR_TYPE_POSITION, UPDATE_CONTENT_PAYLOAD)
    }

    /**
     * A fresh instance is built for a row each time getDataInGroup is called and is used only for
     * binding.
     */
    private class ErrorFieldInfo(
        private val labelText: String,
        val content: String,
        val hint: String? = null,
        val maxLength: Int? = null,
        private val required: Boolean = true
    ) {
        // Required fields get a red " *" appended to the label
        val label: SpannableStringBuilder
            get() {
                // Every row in this group keeps the default required value, so every label gets
                // the marker.
                return SpannableBuilder(labelText)
                    .apply {
                        if (required) {
                            appendText(" *")
                            this.withSpan(ForegroundColorSpan(getAppColor(R.color.fid_red_100)))
                        }
                    }.spannedText
            }
    }
}
