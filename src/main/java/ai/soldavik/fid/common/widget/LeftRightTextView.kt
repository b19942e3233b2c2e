/*
 * A ConstraintLayout that inflates a fixed child layout with a left text, a right text and several
 * icons. It sets them up once from XML styled attributes, then through public setters. The
 * constructor runs compound() to inflate and then init() to find the children and apply
 * attributes, so every child exists before any setter or measure pass. spaceIconText, read in
 * init, is shared by the margin helpers, which add an icon-to-text gap only where the text has no
 * margin yet. The two width ratios, read at the end of init, are turned into text width caps on
 * every onMeasure.
 */
package ai.soldavik.fid.common.widget

import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppDimensionPixel
import ai.soldavik.fid.common.gone
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.show

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.core.view.setPadding

class LeftRightTextView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    /**
     * Assigned from the inflated layout in init(), which runs in the constructor, so each is set
     * before any public method can touch it.
     */
    private lateinit var tvLeftRightTvLeftText: AppCompatTextView
    private lateinit var tvLeftRightTvRightText: AppCompatTextView
    private lateinit var ivLeftRightTvRightIcon: AppCompatImageView
    private lateinit var ivLeftRightTvLeftIcon: AppCompatImageView
    private lateinit var ivLeftRightTvLeftIconRight: AppCompatImageView
    /**
     * Pixel gap between an icon and its text, read from XML. A value of 0 makes both margin
     * helpers return early. Changing it later only affects helper calls made after the change.
     */
    var spaceIconText = 0
    /**
     * Fractions of this view's measured width, from 0 upward. The default 0 means no cap is
     * applied in onMeasure.
     */
    var leftMaxWidthRatio = 0f
    var rightMaxWidthRatio = 0f

    /**
     * compound() must run first, because init() looks up children that only exist once the layout
     * is inflated.
     */
    init {
        compound()
        init(attrs)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // maxWidth is set before super.onMeasure, so the children measured in this pass see the
        // cap. With a 1000px wide view and a ratio of 0.4, the text is limited to 400px. A ratio
        // of 0 or below leaves maxWidth as it was, and an unchanged cap is not set again, since
        // setting it requests another layout.
        // Caps each text's width to a fraction of the width this view is given
        val leftMaxWidth = (MeasureSpec.getSize(widthMeasureSpec) * leftMaxWidthRatio).toInt()
        val rightMaxWidth = (MeasureSpec.getSize(widthMeasureSpec) * rightMaxWidthRatio).toInt()
        if (leftMaxWidthRatio > 0 && tvLeftRightTvLeftText.maxWidth != leftMaxWidth) {
            tvLeftRightTvLeftText.maxWidth = leftMaxWidth
        }
        if (rightMaxWidthRatio > 0 && tvLeftRightTvRightText.maxWidth != rightMaxWidth) {
            tvLeftRightTvRightText.maxWidth = rightMaxWidth
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Returns the child view itself, so changes made through it skip the margin and visibility
     * handling of the setters below.
     */
    fun getLeftImageView(): ImageView = ivLeftRightTvLeftIcon

    fun getLeftText(): CharSequence = tvLeftRightTvLeftText.text

    /**
     * A null argument is ignored, so the current text is kept rather than cleared.
     */
    fun setLeftText(text: CharSequence?) {
        text?.let { tvLeftRightTvLeftText.text = it }
    }

    /**
     * A String argument resolves to this overload rather than the CharSequence one. Null is
     * ignored here too.
     */
    fun setLeftText(text: String?) {
        text?.let { tvLeftRightTvLeftText.text = it }
    }

    /**
     * BufferType.SPANNABLE keeps the stored text spannable, so spans on it can still be changed
     * after it is set.
     */
    fun setLeftText(text: Spannable?) {
        text?.let {
            tvLeftRightTvLeftText.setText(text, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * The size is taken as raw pixels, not sp: 42f draws 42px whatever the user's font scale.
     */
    fun setLeftTextSize(textSize: Float) {
        tvLeftRightTvLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }

    fun setRightText(text: CharSequence?) {
        text?.let { tvLeftRightTvRightText.text = it }
    }

    fun setRightTextSize(textSize: Float) {
        tvLeftRightTvRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }

    fun setRightTextColor(@ColorInt color: Int) {
        tvLeftRightTvRightText.setTextColor(color)
    }

    fun setLeftTextColor(@ColorInt color: Int) {
        tvLeftRightTvLeftText.setTextColor(color)
    }

    /**
     * The flag has the opposite sense of showRightIcon: true hides the text.
     */
    fun goneRightText(isGone: Boolean) {
        if (isGone) {
            tvLeftRightTvRightText.gone()
        } else {
            tvLeftRightTvRightText.show()
        }
    }

    fun showRightIcon(isShown: Boolean) {
        if (isShown) {
            ivLeftRightTvRightIcon.show()
        } else {
            ivLeftRightTvRightIcon.gone()
        }
    }

    fun showLeftIcon(isShow: Boolean) {
        if (isShow) {
            ivLeftRightTvLeftIcon.show()
        } else {
            ivLeftRightTvLeftIcon.gone()
        }
    }

    /**
     * Unlike the Drawable overload, this does not change visibility. An icon hidden in init
     * because no drawable attribute was given stays hidden until showLeftIcon(true).
     */
    fun setLeftIconDrawable(@DrawableRes res: Int) {
        ivLeftRightTvLeftIcon.setImageResource(res)
        updateMarginLeftText()
    }

    /**
     * A null drawable hides the icon but leaves the text margin as it was.
     */
    fun setLeftIconDrawable(drawable: Drawable?) {
        if (drawable == null) {
            ivLeftRightTvLeftIcon.gone()
        } else {
            ivLeftRightTvLeftIcon.show()
            ivLeftRightTvLeftIcon.setImageDrawable(drawable)
            updateMarginLeftText()
        }
    }

    /**
     * Uses a fixed 16 raw pixels, not spaceIconText. It only applies when marginStart is 0, so a
     * margin already set from XML or by updateMarginLeftText is kept.
     */
    fun setLeftIconMargin() {
        val params = tvLeftRightTvLeftText.layoutParams as LayoutParams
        if (params.marginStart == 0) {
            params.marginStart = 16
            tvLeftRightTvLeftText.layoutParams = params
        }
    }

    /**
     * Like the left resource overload, this leaves visibility unchanged.
     */
    fun setRightIconDrawable(@DrawableRes res: Int) {
        ivLeftRightTvRightIcon.setImageResource(res)
        updateMarginRightText()
    }

    fun setRightIconDrawable(drawable: Drawable?) {
        if (drawable == null) {
            ivLeftRightTvRightIcon.gone()
        } else {
            ivLeftRightTvRightIcon.show()
            ivLeftRightTvRightIcon.setImageDrawable(drawable)
            updateMarginRightText()
        }
    }

    /**
     * Degrees around the view's pivot; for example, 180 turns the icon upside down.
     */
    fun setRightIconRotation(rotation: Float) {
        ivLeftRightTvRightIcon.rotation = rotation
    }

    /**
     * Replaces any tint applied from the XML attribute in init.
     */
    fun setLeftIcTint(@ColorInt color: Int) {
        ivLeftRightTvLeftIcon.setColorFilter(color)
    }

    fun setRightIcTint(@ColorInt color: Int) {
        ivLeftRightTvRightIcon.setColorFilter(color)
    }

    fun setRightIconClickListener(listener: OnClickListener) {
        ivLeftRightTvRightIcon.onSafeClick(listener)
    }

    fun setRightTextCLickListener(listener: OnClickListener?) {
        tvLeftRightTvRightText.onSafeClick(listener)
    }

    fun setLeftIconClickListener(listener: OnClickListener?) {
        ivLeftRightTvLeftIcon.onSafeClick(listener)
    }

    fun setLeftTextClickListener(listener: OnClickListener?) {
        tvLeftRightTvLeftText.onSafeClick(listener)
    }

    /**
     * Targets the icon placed beside the left text, which only becomes visible through
     * setDrawableLeftText.
     */
    fun setRightIconLefTextClickListener(listener: OnClickListener?) {
        ivLeftRightTvLeftIconRight.onSafeClick(listener)
    }

    /**
     * The font is looked up from resources on every call.
     */
    fun setLeftFont(@FontRes idRes: Int) {
        tvLeftRightTvLeftText.typeface = ResourcesCompat.getFont(context, idRes)
    }

    fun setRightFont(@FontRes idRes: Int) {
        tvLeftRightTvRightText.typeface = ResourcesCompat.getFont(context, idRes)
    }

    fun isShowRightIcon() = ivLeftRightTvRightIcon.isVisible

    /**
     * The resource is set as the background, not the image, so it fills the view's bounds and the
     * image padding does not apply to it. The icon is shown as a side effect.
     */
    fun setDrawableLeftText(idRes: Int) {
        ivLeftRightTvLeftIconRight.setBackgroundResource(idRes)
        ivLeftRightTvLeftIconRight.show()
    }

    /**
     * Pins the right text to both parent edges, which centres it horizontally. marginStart is
     * cleared so the centring has no offset. Other constraints and marginEnd are left unchanged.
     */
    fun setRightTextCenterHorizontalParent() {
        val params = tvLeftRightTvRightText.layoutParams as LayoutParams
        params.startToStart = LayoutParams.PARENT_ID
        params.endToEnd = LayoutParams.PARENT_ID
        params.marginStart = 0
        tvLeftRightTvRightText.layoutParams = params
    }

    /**
     * Only fills an empty marginStart, so repeated calls do not stack. With spaceIconText 12 and
     * marginStart 0, the margin becomes 12; a second call sees 12 and does nothing.
     */
    private fun updateMarginLeftText() {
        if (spaceIconText == 0) return
        val params = tvLeftRightTvLeftText.layoutParams as LayoutParams
        if (params.marginStart == 0) {
            params.marginStart = spaceIconText
            tvLeftRightTvLeftText.layoutParams = params
        }
    }

    /**
     * Same rule as the left helper, applied to the right text's marginEnd.
     */
    private fun updateMarginRightText() {
        if (spaceIconText == 0) return
        val params = tvLeftRightTvRightText.layoutParams as LayoutParams
        if (params.marginEnd == 0) {
            params.marginEnd = spaceIconText
            tvLeftRightTvRightText.layoutParams = params
        }
    }

    /**
     * attachToRoot is true, so the inflated children are added directly to this layout.
     */
    private fun compound() {
        LayoutInflater.from(context).inflate(R.layout.fid_layout_left_right_textview, this, true)
    }

    /**
     * Every attribute is optional. With no value, each getter returns the default passed to it,
     * and each branch below leaves the inflated layout's value in place.
     */
    private fun init(attrs: AttributeSet?) {
        ivLeftRightTvLeftIconRight = findViewById(R.id.ivLeftRightTvLeftIconRight)
        ivLeftRightTvLeftIcon = findViewById(R.id.ivLeftRightTvLeftIcon)
        ivLeftRightTvRightIcon = findViewById(R.id.ivLeftRightTvRightIcon)
        tvLeftRightTvRightText = findViewById(R.id.tvLeftRightTvRightText)
        tvLeftRightTvLeftText = findViewById(R.id.tvLeftRightTvLeftText)
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.FidLeftRightTextView, 0, 0
        )
        // Default width and height for both icons when their size attributes are absent.
        val defaultIconSize = getAppDimensionPixel(R.dimen.fid_dimen_20px)
        spaceIconText = typedArray.getDimensionPixelSize(
            R.styleable.FidLeftRightTextView_fid_left_right_tv_space_ic_text, 0
        )
        val leftIcTint =
            typedArray.getColor(R.styleable.FidLeftRightTextView_fid_left_right_tv_left_ic_tint, 0)
        // 0 is treated as "not set", so a tint of colour value 0 cannot be applied from XML.
        if (leftIcTint != 0) {
            ivLeftRightTvLeftIcon.setColorFilter(leftIcTint)
        }
        val leftIcWidth = typedArray.getDimensionPixelSize(
            R.styleable.FidLeftRightTextView_fid_left_right_tv_left_ic_width, defaultIconSize
        )
        val leftIcHeight = typedArray.getDimensionPixelSize(
            R.styleable.FidLeftRightTextView_fid_left_right_tv_left_ic_height, defaultIconSize
        )
        (ivLeftRightTvLeftIcon.layoutParams as LayoutParams).apply {
            width = leftIcWidth
            height = leftIcHeight
            // The params must be reassigned for the new size to request a layout.
            ivLeftRightTvLeftIcon.layoutParams = this
        }

        val leftIcPadding = typedArray.getDimensionPixelSize(
            R.styleable.FidLeftRightTextView_fid_left_right_tv_left_ic_padding, 0
        )
        ivLeftRightTvLeftIcon.setPadding(leftIcPadding)
        val leftIcon =
            typedArray.getDrawable(R.styleable.FidLeftRightTextView_fid_left_right_tv_left_ic_res)
        // With no drawable attribute, the icon starts GONE. The resource setters do not reverse
        // this.
        if (leftIcon == null) {
            ivLeftRightTvLeftIcon.visibility = View.GONE
        } else {
            ivLeftRightTvLeftIcon.setImageDrawable(leftIcon)
        }
        val leftLabel =
            typedArray.getString(R.styleable.FidLeftRightTextView_fid_left_right_tv_left_label)
        if (leftLabel != null) {
            tvLeftRightTvLeftText.text = leftLabel
        }
        // Runs whether or not a left icon exists, so a non-zero spaceIconText gives the left text
        // a start margin even when the icon is gone.
        updateMarginLeftText()
        val leftLabelHint =
            typedArray.getString(R.styleable.FidLeftRightTextView_fid_left_right_tv_left_label_hint)
        if (leftLabelHint != null) {
            tvLeftRightTvLeftText.hint = leftLabelHint
        }

        val leftLabelColor =
            typedArray.getColor(
                R.styleable.FidLeftRightTextView_fid_left_right_tv_left_label_color,
                0
            )
        // 0 means "not set", as with the tints.
        if (leftLabelColor != 0) {
            tvLeftRightTvLeftText.setTextColor(leftLabelColor)
        }
        val leftLabelSize =
            typedArray.getDimension(
                R.styleable.FidLeftRightTextView_fid_left_right_tv_left_text_size,
                0F
            )
        // getDimension has already converted to pixels, hence COMPLEX_UNIT_PX. For example, 14sp
        // at scaled density 3 arrives as 42f and is set as 42px.
        if (leftLabelSize > 0) {
            tvLeftRightTvLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftLabelSize)
        }
        val leftTextFont = typedArray.getResourceId(
            R.styleable.FidLeftRightTextView_fid_left_right_tv_left_label_font,
            -1
        )
        // -1 marks a missing font attribute.
        if (leftTextFont != -1) {
            tvLeftRightTvLeftText.typeface = ResourcesCompat.getFont(context, leftTextFont)
        }
        val leftTextStyle = typedArray.getInt(
            R.styleable.FidLeftRightTextView_fid_left_right_tv_left_label_style,
            0
        )
        // The font was applied just above, so the style is derived from that font. Value 0 leaves
        // the style unchanged.
        setTextStyle(tvLeftRightTvLeftText, leftTextStyle)

        val leftMaxLines =
            typedArray.getInt(
                R.styleable.FidLeftRightTextView_fid_left_right_tv_left_label_max_line,
                0
            )
        // 1 uses isSingleLine and values above 1 use maxLines. 0 or below keeps the inflated
        // layout's setting.
        if (leftMaxLines > 0) {
            if (leftMaxLines == 1) {
                tvLeftRightTvLeftText.isSingleLine = true
            } else {
                tvLeftRightTvLeftText.maxLines = leftMaxLines
            }
        }
        val leftEllipsize = typedArray.getInt(
            R.styleable.FidLeftRightTextView_fid_left_right_tv_left_label_ellipsize,
            0
        )
        // Unlike style 0, ellipsize 0 actively clears any ellipsize set in the inflated layout.
        setTextEllipsize(tvLeftRightTvLeftText, leftEllipsize)

        val rightIcTint =
            typedArray.getColor(
                R.styleable.FidLeftRightTextView_fid_left_right_tv_right_ic_tint,
                0
            )
        // The right icon tint is read here, within the left-side block; 0 again means "not set".
        if (rightIcTint != 0) {
            ivLeftRightTvRightIcon.setColorFilter(rightIcTint)
        }
        // hasValue keeps the layout's allCaps when the attribute is absent; the getBoolean default
        // alone would force it off.
        if (typedArray.hasValue(
                R.styleable.FidLeftRightTextView_fid_left_right_tv_left_label_all_caps
            )
        ) {
            tvLeftRightTvLeftText.isAllCaps =
                typedArray.getBoolean(
                    R.styleable.FidLeftRightTextView_fid_left_right_tv_left_label_all_caps,
                    false
                )
        }

        //----------------- RIGHT ------------------//
        val rightIcWidth = typedArray.getDimensionPixelSize(
            R.styleable.FidLeftRightTextView_fid_left_right_tv_right_ic_width, defaultIconSize
        )
        val rightIcHeight = typedArray.getDimensionPixelSize(
            R.styleable.FidLeftRightTextView_fid_left_right_tv_right_ic_height, defaultIconSize
        )
        (ivLeftRightTvRightIcon.layoutParams as LayoutParams).apply {
            width = rightIcWidth
            height = rightIcHeight
            ivLeftRightTvRightIcon.layoutParams = this
        }

        val rightIcPadding = typedArray.getDimensionPixelSize(
            R.styleable.FidLeftRightTextView_fid_left_right_tv_right_ic_padding, 0
        )
        ivLeftRightTvRightIcon.setPadding(rightIcPadding)
        val rightIcon =
            typedArray.getDrawable(R.styleable.FidLeftRightTextView_fid_left_right_tv_right_ic_res)
        if (rightIcon == null) {
            ivLeftRightTvRightIcon.visibility = View.GONE
        } else {
            ivLeftRightTvRightIcon.setImageDrawable(rightIcon)
        }

        val rightLabel =
            typedArray.getString(R.styleable.FidLeftRightTextView_fid_left_right_tv_right_label)
        if (rightLabel != null) {
            tvLeftRightTvRightText.text = rightLabel
        }

        // Unlike updateMarginRightText, this overwrites any existing marginEnd whenever
        // spaceIconText is non-zero.
        if (spaceIconText != 0) {
            val params = tvLeftRightTvRightText.layoutParams as LayoutParams
            params.marginEnd = spaceIconText
            tvLeftRightTvRightText.layoutParams = params
        }

        val rightLabelHint =
            typedArray
                .getString(R.styleable.FidLeftRightTextView_fid_left_right_tv_right_label_hint)
        if (rightLabelHint != null) {
            tvLeftRightTvRightText.hint = rightLabelHint
        }

        val rightLabelColor =
            typedArray
                .getColor(R.styleable.FidLeftRightTextView_fid_left_right_tv_right_label_color, 0)
        if (rightLabelColor != 0) {
            tvLeftRightTvRightText.setTextColor(rightLabelColor)
        }
        val rightLabelSize =
            typedArray.getDimension(
                R.styleable.FidLeftRightTextView_fid_left_right_tv_right_text_size, 0F
            )
        if (rightLabelSize > 0) {
            tvLeftRightTvRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightLabelSize)
        }
        val rightTextFont = typedArray.getResourceId(
            R.styleable.FidLeftRightTextView_fid_left_right_tv_right_label_font,
            -1
        )
        if (rightTextFont != -1) {
            tvLeftRightTvRightText.typeface = ResourcesCompat.getFont(context, rightTextFont)
        }
        val rightTextStyle = typedArray.getInt(
            R.styleable.FidLeftRightTextView_fid_left_right_tv_right_label_style, 0
        )
        setTextStyle(tvLeftRightTvRightText, rightTextStyle)
        val rightMaxLines =
            typedArray.getInt(
                R.styleable.FidLeftRightTextView_fid_left_right_tv_right_label_max_line, 0
            )
        if (rightMaxLines > 0) {
            if (rightMaxLines == 1) {
                tvLeftRightTvRightText.isSingleLine = true
            } else {
                tvLeftRightTvRightText.maxLines = rightMaxLines
            }
        }
        val rightEllipsize =
            typedArray.getInt(
                R.styleable.FidLeftRightTextView_fid_left_right_tv_right_label_ellipsize, 0
            )
        setTextEllipsize(tvLeftRightTvRightText, rightEllipsize)
        // These ratios are only read in onMeasure, so their place at the end of init does not
        // affect the other attributes.
        leftMaxWidthRatio =
            typedArray.getFloat(R.styleable.FidLeftRightTextView_fid_left_right_tv_left_max_width, 0f)
        rightMaxWidthRatio =
            typedArray.getFloat(
                R.styleable.FidLeftRightTextView_fid_left_right_tv_right_max_width,
                0f
            )

        // Must come after the last read, since a recycled TypedArray cannot be read again.
        typedArray.recycle()
    }

    /**
     * Maps 0 to no ellipsize and 1 to 4 to START, MIDDLE, END and MARQUEE. Any other value leaves
     * the current ellipsize unchanged.
     */
    private fun setTextEllipsize(tv: TextView, ellipsize: Int) {
        when (ellipsize) {
            0 -> tv.ellipsize = null
            1 -> tv.ellipsize = TextUtils.TruncateAt.START
            2 -> tv.ellipsize = TextUtils.TruncateAt.MIDDLE
            3 -> tv.ellipsize = TextUtils.TruncateAt.END
            4 -> tv.ellipsize = TextUtils.TruncateAt.MARQUEE
        }
    }

    /**
     * Builds the style on the view's current typeface, so a custom font keeps its family. For
     * example, 2 gives the bold variant of the font set before it. Values outside 1 to 4 change
     * nothing.
     */
    private fun setTextStyle(tv: TextView, style: Int) {
        when (style) {
            1 -> tv.setTypeface(tv.typeface, Typeface.NORMAL)
            2 -> tv.setTypeface(tv.typeface, Typeface.BOLD)
            3 -> tv.setTypeface(tv.typeface, Typeface.ITALIC)
            4 -> tv.setTypeface(tv.typeface, Typeface.BOLD_ITALIC)
        }
    }

    /**
     * Sizes are raw pixels. Unlike the drawable setters, this does not touch the text margin.
     */
    fun setLeftIconSize(width: Int, height: Int) {
        (ivLeftRightTvLeftIcon.layoutParams as LayoutParams).apply {
            this.width = width
            this.height = height
            ivLeftRightTvLeftIcon.layoutParams = this
        }
    }
}
