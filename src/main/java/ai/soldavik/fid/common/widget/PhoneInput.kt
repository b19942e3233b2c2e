/*
 * A phone number field with a country flag and dial code, an error line and digit-only entry. The
 * constructor inflates the layout, binds the child views and reads the validate-on-typing
 * attribute. Callers then set a country with setCountryCode and wire callbacks with
 * setPhoneInputListener, or with the chainable chooseCountry and setSubmitConsumer. Each edit runs
 * checkValid, which shows or clears the error and passes the text and its validity to the
 * listener. getContent joins the chosen dial code with the typed digits.
 */
package ai.soldavik.fid.common.widget

import ai.soldavik.fid.R
import ai.soldavik.fid.common.gone
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.imageloader.IImageLoader
import ai.soldavik.fid.common.imageloader.ImageLoaderFactory
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.show
import ai.soldavik.fid.domain.model.CountryCode
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

class PhoneInput @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null) : LinearLayout(ctx, attrs) {
    companion object {
        const val ZERO = "0"
    }

    lateinit var llPhoneInput: LinearLayoutCompat
    lateinit var llPhoneInputFlag: LinearLayoutCompat
    lateinit var ivPhoneInputLogo: AppCompatImageView
    lateinit var tvPhoneInputFlagName: AppCompatTextView
    lateinit var tvPhoneInputError: AppCompatTextView
    lateinit var llPhoneInputRoot: LinearLayoutCompat
    lateinit var edtPhoneInputPhoneNumber: AppCompatEditText

    /**
     * Read from fid_pi_is_validate_on_typing, with a default of true; when false, typing never
     * shows the error, but a valid number still clears it.
     */
    private var isValidateWhenTyping: Boolean = true

    init {
        LayoutInflater.from(context).inflate(R.layout.fid_layout_phone_input, this, true).apply {
            initView(context)
        }
        initAttribute(attrs)
    }

    /**
     * These initializers run after the init block, so any value init wrote here would be reset to
     * null.
     */
    private var imageLoader: IImageLoader? = null
    private var countryCode: CountryCode? = null

    internal fun initView(context: Context) {
        // bind view
        llPhoneInput = findViewById(R.id.llPhoneInput)
        llPhoneInputFlag = findViewById(R.id.llPhoneInputFlag)
        ivPhoneInputLogo = findViewById(R.id.ivPhoneInputLogo)
        tvPhoneInputFlagName = findViewById(R.id.tvPhoneInputFlagName)
        tvPhoneInputError = findViewById(R.id.tvPhoneInputError)
        llPhoneInputRoot = findViewById(R.id.llPhoneInputRoot)
        edtPhoneInputPhoneNumber = findViewById(R.id.edtPhoneInputPhoneNumber)
        // add input filter to edt
        edtPhoneInputPhoneNumber.filters += InputFilter { source, _, _, _, _, _ ->
            source.toString().filter {
                // Every inserted chunk, typed or pasted, is cut down to its digits, so pasting "+1
                // (23)" inserts "123"; this filter is added to the existing filters, not put in
                // their place.
                it.isDigit()
            }
        }
    }

    interface IPhoneInputListener {
        fun onClickFlagView()
        fun onSubmit() {}
        fun onTextChange(text: String, isValid: Boolean) {}
    }

    /**
     * Each call adds another text watcher; the editor action handler set here is replaced by a
     * later setSubmitConsumer call, and the reverse.
     */
    fun setPhoneInputListener(listener: IPhoneInputListener) {
        // add listener changed text
        edtPhoneInputPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // return unit
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // return unit
            }

            override fun afterTextChanged(s: Editable?) {
                // Validation runs after every edit, and the error appears only for non-empty
                // invalid input while validating on typing. An emptied field takes neither branch,
                // so an error already shown stays visible.
                val isValid = checkValid(onValidFailed = {
                    if (isValidateWhenTyping) setError(getAppString(R.string.fid_phone_err08, context))
                })
                if (isValid) {
                    setError(null)
                }
                // callback
                listener.onTextChange(edtPhoneInputPhoneNumber.text.toString(), isValid)
            }
        })
        // flag view click
        llPhoneInputFlag.onSafeClick {
            listener.onClickFlagView()
        }
        // keyboard done event
        edtPhoneInputPhoneNumber.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                listener.onSubmit()
            }
            // Returning false leaves the action unconsumed, so the keyboard's default handling for
            // Done still runs.
            false
        }
    }

    fun chooseCountry(itemConsumer: () -> Unit): PhoneInput {
        // flag view click
        llPhoneInputFlag.setOnClickListener {
            itemConsumer()
        }
        return this
    }

    /**
     * Replaces any editor action listener, including the one from setPhoneInputListener; with a
     * null consumer, Done gets only the default handling.
     */
    fun setSubmitConsumer(onSubmitConsumer: (() -> Unit)?): PhoneInput {
        // keyboard done event
        edtPhoneInputPhoneNumber.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSubmitConsumer?.invoke()
            }
            false
        }
        return this
    }

    fun setError(error: String?): PhoneInput {
        tvPhoneInputError.text = error
        // Null and empty strings both hide the error line, so setError(null) is how callers clear
        // it.
        if (error.isNullOrEmpty()) {
            // hide error view
            tvPhoneInputError.gone()
        } else {
            // show error view
            tvPhoneInputError.show()
        }
        return this
    }

    fun getContent(): String {
        // A ten-digit number with a leading zero loses that zero before the dial code is prefixed.
        // Example: "0123456789" becomes dialCode + "123456789". With no country code set, no dial
        // code is prefixed.
        if (getTextPhone().length == 10 && getTextPhone().startsWith(ZERO)) {
            return countryCode?.dialCode.orEmpty() + getTextPhone().substring(1, getTextPhone().length)
        }
        return countryCode?.dialCode.orEmpty() + getTextPhone()
    }

    fun setCountryCode(countryCode: CountryCode?): PhoneInput {
        this.countryCode = countryCode
        // The Glide loader is created on the first call and reused after that.
        if (null == imageLoader) {
            imageLoader = ImageLoaderFactory.glide()
        }
        // A null countryCode passes a null image URI and leaves the dial code text blank.
        imageLoader?.loadCircleImage(llPhoneInputRoot, countryCode?.countryImageUri, ivPhoneInputLogo)
        tvPhoneInputFlagName.text = countryCode?.dialCode
        return this
    }

    fun checkValid(onValidFailed: (() -> Unit)? = null): Boolean {
        val textPhone = getTextPhone()
        // an empty input is invalid but does not report a failure
        if (textPhone.isEmpty()) {
            return false
        }
        // Only lengths 4 to 13 pass: "123" fails and calls onValidFailed, "1234" passes, and any
        // non-digit character fails.
        val isValid =
            (textPhone.length >= 4 && textPhone.length < 14)
                    && TextUtils.isDigitsOnly(textPhone)
        if (!isValid) {
            onValidFailed?.invoke()
            return false
        } else {
            return true
        }
    }

    fun getInputView(): LinearLayoutCompat {
        return llPhoneInput
    }

    private fun initAttribute(attrs: AttributeSet?) {
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.FidPhoneInput, 0, 0
        ).apply {
            // Read before recycle(), since the TypedArray can't be used after it is recycled.
            isValidateWhenTyping = getBoolean(R.styleable.FidPhoneInput_fid_pi_is_validate_on_typing, true)
            recycle()
        }
    }

    private fun getTextPhone(): String {
        // Raw field text, with no trimming and no dial code.
        return edtPhoneInputPhoneNumber.text.toString()
    }

}
