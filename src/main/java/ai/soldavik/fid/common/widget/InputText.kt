/*
 * Builds a labelled input field: it inflates a layout into this ConstraintLayout, binds the title,
 * left and right icons, clear icon, edit text, error text and content container, and then
 * configures them from the FidInputText XML attributes. After construction, the public setters
 * change the same child views, and error or enabled changes swap the content container's
 * background. The container's own background is kept in contentBackground so it can be put back
 * later. setText can mute the one TextWatcher remembered in textWatcher. Instance state of the
 * children is saved inside this view's own SavedState rather than in the shared container.
 */
package ai.soldavik.fid.common.widget

import ai.soldavik.SoldaVikLog
import ai.soldavik.fid.R
import ai.soldavik.fid.common.gone
import ai.soldavik.fid.common.getAppDimensionPixel
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.SavedState
import ai.soldavik.fid.common.show

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.addTextChangedListener

/**
 * Reads FidInputText attributes from attrs; when attrs is null, every attribute falls back to the
 * default passed at its read site in init.
 */
class InputText(ctx: Context, attrs: AttributeSet? = null) : ConstraintLayout(ctx, attrs) {

    constructor(ctx: Context) : this(ctx, null)

    /**
     * Each constant's inputType is the integer written in the fid_input_text_content_input_type
     * attribute, not an android.text.InputType flag; setInputTextType turns it into flags.
     */
    enum class INPUT_TYPE(val inputType: Int) {
        NONE(0), TEXT(1), TEXT_PASSWORD(2), NUMBER(3), TEXT_CAP_CHARACTER(4);

        companion object {
            /**
             * Keyed by the attribute integer, which is distinct for every constant, so associateBy
             * drops no entry.
             */
            private val map = values().associateBy(INPUT_TYPE::inputType)

            /**
             * An integer with no matching constant is logged and gives null, for example 7;
             * setInputTextType then leaves the edit text's current input type untouched.
             */
            fun valueOfName(name: Int): INPUT_TYPE? {
                return if (map.containsKey(name)) {
                    map[name]
                } else {
                    SoldaVikLog.e("INPUT_TYPE", "can not find any INPUT_TYPE for name: $name")
                    null
                }
            }
        }
    }

    /**
     * Holds the normal container background, which the content_background attribute overrides;
     * showError replaces the background, and resetError and setInputTextEnabled(true) put this
     * value back.
     */
    private var contentBackground: Int = R.drawable.fid_shape_rectangle_white_100_bg_grey_stroke_corner_4px

    private lateinit var tvInputTextTitle: AppCompatTextView
    private lateinit var edtInputTextContent: AppCompatEditText
    private lateinit var ivInputTextClearIcon: AppCompatImageView
    private lateinit var ivInputTextRightIcon: AppCompatImageView
    private lateinit var ivInputTextLeftIcon: AppCompatImageView
    private lateinit var tvInputTextError: AppCompatTextView
    private lateinit var rlInputTextContent: RelativeLayout

    /**
     * Only the watcher from the latest addInputTextChangeListener call is kept; earlier watchers
     * stay registered on the edit text but can no longer be muted by setText.
     */
    private var textWatcher: TextWatcher? = null

    /**
     * The order is required: inflating with attachToRoot true puts the children under this view,
     * initView then fills the lateinit fields, and init(attrs) uses those fields; swapping the
     * steps throws UninitializedPropertyAccessException.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.fid_layout_input_text, this, true)
        initView()
        init(attrs)
    }

    /**
     * Each child writes its hierarchy into ss.childrenStates by view id, so two InputText
     * instances whose children share ids keep separate entries; when the superclass gives no
     * state, nothing is saved and null is returned.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState: Parcelable? = super.onSaveInstanceState()
        if (superState != null) {
            val ss = SavedState(superState)
            ss.childrenStates = SparseArray()
            for (i in 0 until childCount) {
                val childAt = getChildAt(i)
                childAt.saveHierarchyState(ss.childrenStates as SparseArray<Parcelable>)
            }
            return ss
        }
        return null
    }

    /**
     * The state must be the SavedState built by onSaveInstanceState, since any other Parcelable
     * fails the cast; the super state is restored first, then each child reads its entry from the
     * nested array.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        val ss = state as SavedState
        super.onRestoreInstanceState(ss.superState)
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            childAt.restoreHierarchyState(ss.childrenStates as SparseArray<Parcelable>)
        }
    }

    /**
     * Only this view's own state goes into the shared container; without this, the children would
     * also save into it under their ids and clash across instances, so their state travels inside
     * SavedState instead.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        dispatchFreezeSelfOnly(container)
    }

    /**
     * Mirrors dispatchSaveInstanceState, so the children are restored only from the nested array
     * in onRestoreInstanceState.
     */
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchThawSelfOnly(container)
    }

    private fun initView() {
        tvInputTextTitle = findViewById(R.id.tvInputTextTitle)
        edtInputTextContent = findViewById(R.id.edtInputTextContent)
        ivInputTextClearIcon = findViewById(R.id.ivInputTextClearIcon)
        ivInputTextRightIcon = findViewById(R.id.ivInputTextRightIcon)
        ivInputTextLeftIcon = findViewById(R.id.ivInputTextLeftIcon)
        tvInputTextError = findViewById(R.id.tvInputTextError)
        rlInputTextContent = findViewById(R.id.rlInputTextContent)
        edtInputTextContent.addTextChangedListener()
        // The clear icon calls setText with includeTextChange left true, so every registered
        // watcher sees the text become empty.
        ivInputTextClearIcon.onSafeClick { setText("") }
    }

    /**
     * Colour attributes use Color.TRANSPARENT to mean unset, and resource or size attributes use
     * -1, so an explicitly transparent colour or a -1 value is treated as absent.
     */
    private fun init(attrs: AttributeSet?) {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.FidInputText, 0, 0)

        val title = a.getString(R.styleable.FidInputText_fid_input_text_title)
        val hasTitle = !title.isNullOrBlank()
        // A missing or blank title leaves the title view as the layout inflated it; it is only
        // shown here, never hidden.
        if (hasTitle) {
            tvInputTextTitle.show()
            tvInputTextTitle.text = title
        }

        tvInputTextTitle.isAllCaps = a.getBoolean(R.styleable.FidInputText_fid_input_text_title_all_caps,
            false)

        val titleColor = a.getColor(R.styleable.FidInputText_fid_input_text_title_color, Color.TRANSPARENT)
        if (titleColor != Color.TRANSPARENT) {
            tvInputTextTitle.setTextColor(titleColor)
        }

        // getDimension already returns pixels, hence COMPLEX_UNIT_PX below; zero or a missing
        // value keeps the layout's size.
        val titleSize =
            a.getDimension(R.styleable.FidInputText_fid_input_text_title_size, -1f)
        if (titleSize > 0) {
            tvInputTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
        }

        val titleFont =
            a.getResourceId(R.styleable.FidInputText_fid_input_text_title_font, -1)
        if (titleFont != -1) {
            tvInputTextTitle.typeface = ResourcesCompat.getFont(context, titleFont)
        }

        val titleMaxLine =
            a.getInteger(R.styleable.FidInputText_fid_input_text_title_max_line, 0)
        // A value of 1 uses single-line mode and a larger value caps the line count, for example 3
        // gives maxLines 3; 0 or a negative value leaves the default.
        if (titleMaxLine > 0) {
            if (titleMaxLine == 1) {
                tvInputTextTitle.isSingleLine = true
            } else {
                tvInputTextTitle.maxLines = titleMaxLine
            }
        }

        val titleStyle = a.getInt(R.styleable.FidInputText_fid_input_text_title_style,
            0)
        // Runs after the font is applied at the font step, because setTextStyle derives the bold
        // or italic variant from the current typeface.
        setTextStyle(tvInputTextTitle, titleStyle)

        val titleEllipsize =
            a.getInt(R.styleable.FidInputText_fid_input_text_title_ellipsize, 0)
        setTextEllipsize(tvInputTextTitle, titleEllipsize)

        // The icon is shown only when a resource is given, but its size and padding below are
        // applied either way; by default the size is the 45px dimension and the padding the 10px
        // dimension.
        val leftIcon =
            a.getResourceId(R.styleable.FidInputText_fid_input_text_left_ic_res, -1)
        if (leftIcon != -1) {
            ivInputTextLeftIcon.show()
            ivInputTextLeftIcon.setImageResource(leftIcon)
        }

        val leftIconTint =
            a.getColor(R.styleable.FidInputText_fid_input_text_left_ic_tint, Color.TRANSPARENT)
        if (leftIconTint != Color.TRANSPARENT) {
            ivInputTextLeftIcon.setColorFilter(leftIconTint)
        }

        val defaultLeftIconSize = getAppDimensionPixel(R.dimen.fid_dimen_45px)
        val defaultLeftIconPadding = getAppDimensionPixel(R.dimen.fid_dimen_10px)
        val leftIconWidth = a.getDimensionPixelSize(R.styleable.FidInputText_fid_input_text_left_ic_width,
            defaultLeftIconSize)
        val leftIconHeight = a.getDimensionPixelSize(R.styleable.FidInputText_fid_input_text_left_ic_height,
            defaultLeftIconSize)
        val leftIconPadding = a.getDimensionPixelSize(R.styleable.FidInputText_fid_input_text_left_ic_padding,
            defaultLeftIconPadding)
        // The existing params object is edited in place, which works here because no layout pass
        // has run yet during construction.
        val leftIconLayoutParams = ivInputTextLeftIcon.layoutParams
        leftIconLayoutParams.width = leftIconWidth
        leftIconLayoutParams.height = leftIconHeight
        ivInputTextLeftIcon.setPadding(leftIconPadding, leftIconPadding, leftIconPadding, leftIconPadding)

        val rightIcon =
            a.getResourceId(R.styleable.FidInputText_fid_input_text_right_ic_res, -1)
        if (rightIcon != -1) {
            ivInputTextRightIcon.show()
            ivInputTextRightIcon.setImageResource(rightIcon)
        }

        val rightIconTint =
            a.getColor(R.styleable.FidInputText_fid_input_text_right_ic_tint, Color.TRANSPARENT)
        if (rightIconTint != Color.TRANSPARENT) {
            ivInputTextRightIcon.setColorFilter(rightIconTint)
        }

        val defaultIconSize = getAppDimensionPixel(R.dimen.fid_dimen_45px)
        val defaultPadding = getAppDimensionPixel(R.dimen.fid_dimen_10px)
        val rightIconWidth = a.getDimensionPixelSize(R.styleable.FidInputText_fid_input_text_right_ic_width,
            defaultIconSize)
        val rightIconHeight = a.getDimensionPixelSize(R.styleable.FidInputText_fid_input_text_right_ic_height,
            defaultIconSize)
        val rightIconPadding = a.getDimensionPixelSize(R.styleable.FidInputText_fid_input_text_right_ic_padding,
            defaultPadding)
        val rightIconLayoutParams = ivInputTextRightIcon.layoutParams
        rightIconLayoutParams.width = rightIconWidth
        rightIconLayoutParams.height = rightIconHeight
        ivInputTextRightIcon.setPadding(rightIconPadding,
            rightIconPadding,
            rightIconPadding,
            rightIconPadding)

        // The attribute's value is stored in the field and not just applied, so the error and
        // enabled paths can restore it later.
        contentBackground = a.getResourceId(R.styleable.FidInputText_fid_input_text_content_background,
            contentBackground)
        rlInputTextContent.setBackgroundResource(contentBackground)

        // Runs in the constructor before any caller can add a watcher, so this initial text
        // notifies only the watcher added in initView.
        edtInputTextContent.setText(a.getString(R.styleable.FidInputText_fid_input_text_content_text))
        edtInputTextContent.isAllCaps =
            a.getBoolean(R.styleable.FidInputText_fid_input_text_content_text_all_caps,
                false)

        val contentColor =
            a.getColor(R.styleable.FidInputText_fid_input_text_content_color, Color.TRANSPARENT)
        if (contentColor != Color.TRANSPARENT) {
            edtInputTextContent.setTextColor(contentColor)
        }

        edtInputTextContent.hint =
            a.getString(R.styleable.FidInputText_fid_input_text_content_hint)

        val contentSize =
            a.getDimension(R.styleable.FidInputText_fid_input_text_content_text_size,
                -1f)
        if (contentSize > 0) {
            edtInputTextContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize)
        }

        val contentEndMargin =
            a.getDimensionPixelSize(R.styleable.FidInputText_fid_input_text_content_margin_end,
                0)
        // LayoutParams here is ConstraintLayout.LayoutParams, so the content container must be a
        // direct child of this view for the cast to succeed.
        val rlContentParams = rlInputTextContent.layoutParams as LayoutParams
        rlContentParams.marginEnd = contentEndMargin

        val contentFont =
            a.getResourceId(R.styleable.FidInputText_fid_input_text_content_text_font, -1)
        if (contentFont != -1) {
            edtInputTextContent.typeface = ResourcesCompat.getFont(context, contentFont)
        }

        val contentMaxLine =
            a.getInteger(R.styleable.FidInputText_fid_input_text_content_text_max_line, 0)
        if (contentMaxLine > 0) {
            if (contentMaxLine == 1) {
                edtInputTextContent.isSingleLine = true
            } else {
                edtInputTextContent.maxLines = contentMaxLine
            }
        }

        val contentEditable =
            a.getBoolean(R.styleable.FidInputText_fid_input_text_content_text_editable, true)
        setInputTextEditable(contentEditable)

        val contentEnabled =
            a.getBoolean(R.styleable.FidInputText_fid_input_text_content_text_enabled, true)
        // A disabled field also gets the grey background here, replacing the contentBackground set
        // just above.
        setInputTextEnabled(contentEnabled)
        // Enabling makes the field editable again, so a not-editable attribute is applied after it.
        if (!contentEditable) setInputTextEditable(false)

        // The default of 1 selects INPUT_TYPE.TEXT; an unknown value yields null and leaves the
        // edit text's input type as it is.
        val contentInputType =
            a.getInt(R.styleable.FidInputText_fid_input_text_content_input_type,
                1)
        setInputTextType(edtInputTextContent, INPUT_TYPE.valueOfName(contentInputType))

        val contentEllipsize =
            a.getInt(R.styleable.FidInputText_fid_input_text_content_text_ellipsize, 0)
        setTextEllipsize(edtInputTextContent, contentEllipsize)

        val contentStyle =
            a.getInt(R.styleable.FidInputText_fid_input_text_content_text_style,
                0)
        // Applied after the content font for the same reason as the title style: the style is
        // built on the current typeface.
        setTextStyle(edtInputTextContent, contentStyle)

        val showClearIcon =
            a.getBoolean(R.styleable.FidInputText_fid_input_text_icon_clear_visible, false)
        setShowClearIcon(showClearIcon)

        // The TypedArray is released only after every attribute has been read; reading from it
        // afterwards is not allowed.
        a.recycle()
    }

    /**
     * EditText.setSelection throws IndexOutOfBoundsException when index is outside 0..current text
     * length.
     */
    fun setInputTextSelection(index: Int) {
        edtInputTextContent.setSelection(index)
    }

    /**
     * Replaces the remembered watcher but does not detach the previous one, so both keep firing on
     * edits.
     */
    fun addInputTextChangeListener(textWatcher: TextWatcher) {
        this.textWatcher = textWatcher
        edtInputTextContent.addTextChangedListener(textWatcher)
    }

    /**
     * Only afterTextChanged forwards to the lambda, giving it the full Editable after each change;
     * the wrapper becomes the remembered watcher.
     */
    fun addInputTextChangeListener(textChange: (Editable) -> Unit) {
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                textChange.invoke(s)
            }
        }
        SoldaVikLog.e("TAG", "addInputTextChangeListener: $textWatcher", )
        edtInputTextContent.addTextChangedListener(textWatcher)
    }

    /**
     * With includeTextChange false, only the watcher stored by the last addInputTextChangeListener
     * call is detached around setText. Watchers added earlier still fire. Without a stored watcher
     * there is nothing to detach or add back.
     */
    fun setText(text: CharSequence?, includeTextChange: Boolean = true) {
        if (!includeTextChange) edtInputTextContent.removeTextChangedListener(textWatcher)
        edtInputTextContent.setText(text)
        if (!includeTextChange) textWatcher?.let { edtInputTextContent.addTextChangedListener(it) }
    }

    fun getText(): String {
        return edtInputTextContent.text.toString()
    }

    /**
     * resDimen is a dimension resource id; getDimension returns pixels, so the size is applied as
     * px without further scaling.
     */
    fun setTextSize(resDimen: Int) {
        edtInputTextContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            context?.resources?.getDimension(resDimen) ?: -1f)
    }

    fun setTextColor(color: Int) {
        edtInputTextContent.setTextColor(color)
    }

    fun setShowClearIcon(isShow: Boolean) {
        if (isShow) {
            ivInputTextClearIcon.show()
        } else {
            ivInputTextClearIcon.gone()
        }
    }

    fun setLeftIcon(resId: Int) {
        ivInputTextLeftIcon.show()
        ivInputTextLeftIcon.setImageResource(resId)
    }

    /**
     * A null drawable hides the icon and clears its image, while the resource-id overload always
     * shows it.
     */
    fun setLeftIcon(drawable: Drawable?) {
        if (drawable == null) {
            ivInputTextLeftIcon.gone()
        } else {
            ivInputTextLeftIcon.show()
        }
        ivInputTextLeftIcon.setImageDrawable(drawable)
    }

    /**
     * setColorFilter with a plain colour tints with SRC_ATOP, painting the colour over the icon's
     * opaque pixels.
     */
    fun setLeftIconTint(color: Int) {
        ivInputTextLeftIcon.setColorFilter(color)
    }

    fun setLeftIconClickListener(listener: (View) -> Unit) {
        ivInputTextLeftIcon.onSafeClick {
            listener.invoke(it)
        }
    }

    fun setRightIcon(resId: Int) {
        ivInputTextRightIcon.show()
        ivInputTextRightIcon.setImageResource(resId)
    }

    fun setRightIcon(drawable: Drawable?) {
        if (drawable == null) {
            ivInputTextRightIcon.gone()
        } else {
            ivInputTextRightIcon.show()
        }
        ivInputTextRightIcon.setImageDrawable(drawable)
    }

    fun setRightIconTint(color: Int) {
        ivInputTextRightIcon.setColorFilter(color)
    }

    fun setRightIconClickListener(listener: (View) -> Unit) {
        ivInputTextRightIcon.onSafeClick { listener.invoke(it) }
    }

    /**
     * The listener is attached to the content container, not to the edit text inside it.
     */
    fun setTextInputClickListener(listener: (View) -> Unit) {
        rlInputTextContent.onSafeClick {
            listener.invoke(it)
        }
    }

    /**
     * A null listener still installs a click handler on the container; taps then do nothing.
     */
    fun setTextInputClickListener(onClickListener: OnClickListener?) {
        rlInputTextContent.onSafeClick {
            onClickListener?.onClick(it)
        }
    }

    fun setTitle(title: CharSequence?) {
        tvInputTextTitle.text = title
    }

    /**
     * Swaps the container to the red-stroke background until resetError is called.
     */
    fun showError(text: CharSequence?) {
        tvInputTextError.show()
        tvInputTextError.text = text
        rlInputTextContent.setBackgroundResource(R.drawable.fid_shape_rectange_white_100_bg_red_100_stroke_corner_8px)
    }

    /**
     * Always restores contentBackground, even while setInputTextEnabled(false) has the grey
     * background in place.
     */
    fun resetError() {
        rlInputTextContent.setBackgroundResource(contentBackground)
        tvInputTextError.text = ""
        tvInputTextError.gone()
    }

    //    INPUT TYPE
    fun setInputTextType(editText: AppCompatEditText, type: INPUT_TYPE?) {
        when (type) {
            INPUT_TYPE.NONE -> {
                editText.inputType = InputType.TYPE_NULL
            }
            INPUT_TYPE.TEXT -> {
                editText.inputType = InputType.TYPE_CLASS_TEXT
            }
            INPUT_TYPE.TEXT_CAP_CHARACTER -> {
                editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            }
            INPUT_TYPE.NUMBER -> {
                editText.inputType = InputType.TYPE_CLASS_NUMBER
            }
            // The password variation makes the field mask the characters it shows.
            INPUT_TYPE.TEXT_PASSWORD -> {
                editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            else -> {}
        }
    }

    //    ENABLE CONTENT EDITTEXT
    fun setInputTextEnabled(isEnabled: Boolean) {
        setInputTextEditable(isEnabled)
        if (isEnabled) {
            rlInputTextContent.setBackgroundResource(contentBackground)
        } else {
            rlInputTextContent.setBackgroundResource(R.drawable.fid_shape_gray_80_bg_gray_stroke_corner_8px)
        }
    }

    //    ENABLE EDITABLE
    fun setInputTextEditable(isEditable: Boolean) {
        edtInputTextContent.isFocusableInTouchMode = isEditable
        edtInputTextContent.isFocusable = isEditable
        edtInputTextContent.isCursorVisible = isEditable
    }

    //    KEYPAD FOCUS
    fun setOnInputTextFocusChange(focusChange: (View, Boolean) -> Unit) {
        edtInputTextContent.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            focusChange.invoke(view, hasFocus)
        }
    }


    // Applies the typeface style given by the attribute's enum value
    private fun setTextStyle(textView: TextView, style: Int) {
        when (style) {
            1 -> textView.setTypeface(textView.typeface, Typeface.NORMAL)
            2 -> textView.setTypeface(textView.typeface, Typeface.BOLD)
            3 -> textView.setTypeface(textView.typeface, Typeface.ITALIC)
            4 -> textView.setTypeface(textView.typeface, Typeface.BOLD_ITALIC)
        }
    }

    /**
     * Value 0 clears ellipsizing and 1 to 4 select start, middle, end and marquee; any other value
     * keeps the current setting.
     */
    private fun setTextEllipsize(
        tv: TextView,
        ellipsize: Int,
    ) {
        when (ellipsize) {
            0 -> tv.ellipsize = null
            1 -> tv.ellipsize = TextUtils.TruncateAt.START
            2 -> tv.ellipsize = TextUtils.TruncateAt.MIDDLE
            3 -> tv.ellipsize = TextUtils.TruncateAt.END
            4 -> tv.ellipsize = TextUtils.TruncateAt.MARQUEE
        }
    }
}
