/*
 * Builds styled text piece by piece: appendText records where each new piece starts, and withSpan
 * styles the text from that point to the current end.
 */
package ai.soldavik.fid.common.widget

import android.text.SpannableStringBuilder
import android.text.Spanned

class SpannableBuilder(text: String? = null) {

    var spannedText: SpannableStringBuilder = SpannableStringBuilder(text ?: "")
    private var mLastStartSpanIndex: Int = 0

    fun appendText(text: String?): SpannableBuilder {
        mLastStartSpanIndex = spannedText.length
        spannedText.append(text ?: "")
        return this
    }

    /**
     * Call this after appendText; "ab" followed by appendText("cd") gives a span over 2..4. Before
     * any append, the span covers the whole initial text.
     */
    fun withSpan(span: Any?): SpannableBuilder {
        val endSpan = spannedText.length
        spannedText.setSpan(
            span, mLastStartSpanIndex, endSpan,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return this
    }
}
