/*
 * Shows which password rules a typed password meets, as three rows each marked with a success or
 * error icon and text color. The constructor inflates the layout into this view and then binds the
 * four lateinit fields, so the fields exist only after the constructor finishes. renderUI is the
 * one entry point: it shows or hides the row container, then runs the length, char and number
 * checks from PasswordValidate. Each check restyles its own row through setSuccess or setError.
 */
package ai.soldavik.fid.common.widget

import ai.soldavik.fid.R
import ai.soldavik.fid.common.getColorFromAttr
import ai.soldavik.fid.common.setColor
import ai.soldavik.fid.common.setDrawableStart
import ai.soldavik.fid.common.validate.PasswordValidate
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat

class ValidatePasswordView @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null) :
    LinearLayout(ctx, attrs) {

    lateinit var tvValidatePasswordLength: AppCompatTextView
    lateinit var tvValidatePasswordChar: AppCompatTextView
    lateinit var tvValidatePasswordNumb: AppCompatTextView
    lateinit var llValidatePasswordRoot: LinearLayoutCompat

    init {
        // attachToRoot true adds the layout's children straight to this view, so this must run
        // before initView, whose findViewById calls would otherwise find nothing.
        LayoutInflater.from(context)
            .inflate(R.layout.fid_layout_validate_password, this, true)
        initView()
    }

    private fun initView() {
        tvValidatePasswordLength = findViewById(R.id.tvValidatePasswordLength)
        tvValidatePasswordChar = findViewById(R.id.tvValidatePasswordChar)
        tvValidatePasswordNumb = findViewById(R.id.tvValidatePasswordNumb)
        llValidatePasswordRoot = findViewById(R.id.llValidatePasswordRoot)

    }

    fun renderUI(pass: String) {
        // INVISIBLE keeps the rows' space in the layout, so the screen does not shift when the
        // first character is typed. The checks below still run on an empty password, so the rows
        // are styled even while hidden.
        llValidatePasswordRoot.visibility = if (pass.isEmpty()) View.INVISIBLE else View.VISIBLE

        validateLength(pass)
        validateChar(pass)
        validateNumb(pass)
    }

    private fun validateLength(pass: String) {
        if (PasswordValidate.isRangeLength(pass)) {
            setSuccess(tvValidatePasswordLength)
        } else {
            setError(tvValidatePasswordLength)
        }
    }

    private fun validateChar(pass: String) {
        if (PasswordValidate.isHaveChar(pass)) {
            setSuccess(tvValidatePasswordChar)
        } else {
            setError(tvValidatePasswordChar)
        }
    }

    private fun validateNumb(pass: String) {
        if (PasswordValidate.isHaveNumber(pass)) {
            setSuccess(tvValidatePasswordNumb)
        } else {
            setError(tvValidatePasswordNumb)
        }
    }

    private fun setSuccess(tv: AppCompatTextView) {
        tv.setDrawableStart(R.drawable.fid_ic_success_green)
        val drawables =  tv.compoundDrawables
        // Index 0 of compoundDrawables is the left slot, and SRC_IN keeps only the icon's shape
        // filled with the theme color.
        if(drawables.isNotEmpty()){
            drawables[0]
                .colorFilter =
                PorterDuffColorFilter(
                    getColorFromAttr(R.attr.fid_validate_pass_success_color, context),
                    PorterDuff.Mode.SRC_IN
                )
        }
        // The text uses the same theme attribute as the icon tint, so both match.
        tv.setTextColor(getColorFromAttr(R.attr.fid_validate_pass_success_color, context))
    }

    private fun setError(tv: AppCompatTextView) {
        // Error styling uses a fixed color resource rather than a theme attribute, and no color
        // filter is set on the icon here.
        tv.setDrawableStart(R.drawable.fid_ic_error_red)
        tv.setColor(R.color.fid_red_100)
    }
}
