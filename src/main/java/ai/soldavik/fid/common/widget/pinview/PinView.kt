/*
 * An edit text set in init to a numeric keyboard and a six-character limit; because init runs
 * after the XML attributes are applied, this filters array replaces any set there.
 */
package ai.soldavik.fid.common.widget.pinview

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The OTP input: digits only, at most pinItemCount of them.
 */
class PinView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    val pinItemCount: Int = 6

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(pinItemCount))
    }
}
