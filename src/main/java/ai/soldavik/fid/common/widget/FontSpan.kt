/*
 * Draws and measures text in a given typeface, imitating bold or italic when the paint's current
 * typeface has those styles but the new typeface lacks them.
 */
package ai.soldavik.fid.common.widget

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class FontSpan(var newTypeface: Typeface?, family: String? = "") :
    TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        // newTypeface must be set before the span is drawn or measured, or the !! throws.
        applyCustomTypeFace(ds, newTypeface!!)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newTypeface!!)
    }

    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        val old = paint.typeface
        val oldStyle = old?.style ?: 0
        // These are the styles the old typeface had that the new one lacks; old BOLD_ITALIC (3)
        // with a NORMAL tf (0) gives 3, so both the fake bold and the skew apply.
        val fake = oldStyle and tf.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = tf
    }
}
