/*
 * Inflates a layout into this LinearLayout and exposes its inner edit text; each setter attaches a
 * listener and returns this, so calls can be chained while building a screen.
 */
package ai.soldavik.fid.common.widget

import ai.soldavik.fid.R
import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.addTextChangedListener

/**
 * A text field whose content, changes and keyboard submit reach the screen through consumers.
 */
class EditTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val editText: AppCompatEditText

    /**
     * Null text reads as empty, and setting the text also fires any change consumers added before.
     */
    var content: String
        get() = editText.text?.toString() ?: ""
        set(value) = editText.setText(value)

    init {
        LayoutInflater.from(context).inflate(R.layout.fid_layout_edit_text_view, this, true)
        editText = findViewById(R.id.etEditTextView)
    }

    fun setOnTextChangeConsumer(consumer: (String) -> Unit): EditTextView {
        // Each call adds another watcher rather than replacing the earlier one, so every
        // registered consumer runs on each change.
        editText.addTextChangedListener { consumer(it?.toString() ?: "") }
        return this
    }

    /**
     * Runs the consumer when the keyboard's done action is pressed.
     */
    fun setSubmitConsumer(consumer: () -> Unit): EditTextView {
        // Returning true only for the done action consumes it; other actions keep their default
        // handling.
        editText.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) consumer() }
        }
        return this
    }

    fun addFilter(filter: InputFilter): EditTextView {
        // Appends to the existing filters, so filters set in the layout stay in force.
        editText.filters = editText.filters + filter
        return this
    }
}
