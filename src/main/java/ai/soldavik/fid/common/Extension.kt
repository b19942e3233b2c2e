/*
 * Shared helpers for views, flows and resources. Click helpers install a DebouncedOnClickListener,
 * and position checks compare raw touch coordinates with the view's on-screen rectangle. Resource
 * getters default to the application context from FID and return empty, null, -1 or 0 when no
 * context is available. The flow helpers turn failures into user-facing throwables and collect
 * values.
 */
package ai.soldavik.fid.common

import ai.soldavik.fid.FID
import ai.soldavik.fid.R
import ai.soldavik.fid.common.message.HandleApiException
import ai.soldavik.fid.domain.APIException
import ai.soldavik.fid.domain.UnhandledException

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.android.material.color.MaterialColors

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Default number of milliseconds during which a debounced listener ignores repeated taps.
 */
const val DEFAULT_DEBOUNCE_INTERVAL = 350L

/**
 * A null listener leaves any existing click listener in place instead of clearing it.
 */
fun View.onSafeClick(onClickListener: View.OnClickListener?) {
    onClickListener?.let { listener ->
        onDebouncedClick { listener.onClick(this) }
    }
}

fun View.onDebouncedClick(
    delayBetweenClicks: Long = DEFAULT_DEBOUNCE_INTERVAL,
    click: (View) -> Unit
) {
    // Replaces any previous click listener on the view.
    setOnClickListener(object : DebouncedOnClickListener(delayBetweenClicks) {
        override fun onDebouncedClick(v: View) {
            click(v)
        }
    })
}

fun View.show() = run { visibility = View.VISIBLE }

fun View.gone() = run { visibility = View.GONE }

fun View.hide() = run { visibility = View.INVISIBLE }

fun View.clickedInside(event: MotionEvent): Boolean {
    return clickedInside(event.rawX, event.rawY)
}

/**
 * Bounds are inclusive and in screen pixels, so pass raw coordinates; with the view at x 100 and
 * width 50, rawX 150 still counts as inside.
 */
fun View.clickedInside(rawX: Float, rawY: Float): Boolean {
    val location = getLocationPositionOnScreen()
    val isXPass = rawX >= location[0] && rawX <= location[0] + width
    val isYPass = rawY >= location[1] && rawY <= location[1] + height
    return isXPass && isYPass
}

fun View.getLocationPositionOnScreen(): IntArray {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return location
}

fun AppCompatTextView.setTextHtml(string: String) {
    // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the one-argument
    // overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        setText(Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY))
    } else {
        setText(Html.fromHtml(string))
    }
}

fun AppCompatTextView.setDrawableStart(@DrawableRes icon: Int) {
    setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
}

fun AppCompatTextView.setColor(@ColorRes color: Int) {
    setTextColor(ContextCompat.getColor(context, color))
}

// API errors get a localized message, unknown errors a generic one
fun <T : Any> Flow<T>.onException(
    onCatch: suspend (Throwable) -> Unit
): Flow<T> = catch { throwable ->
    when (throwable) {
        is APIException ->
            onCatch(APIException(HandleApiException.getAPIMessage(FID.applicationContext, throwable), throwable.code))
        is UnhandledException ->
            onCatch(throwable)
        else -> {
            // Any other throwable is logged and replaced by a generic message, so its own message
            // does not reach onCatch.
            throwable.printStackTrace()
            onCatch(Throwable(getAppString(R.string.fid_unknown_error, FID.applicationContext)))
        }
    }
}

/**
 * Collects the whole flow as a terminal step and suspends until it completes, then returns the
 * same flow; collecting that flow again runs a cold upstream again.
 */
suspend inline fun <T : Any> Flow<T>.onSuccess(crossinline success: (data: T) -> Unit): Flow<T> {
    collect {
        success.invoke(it)
    }
    return this
}

fun getAppString(
    @StringRes stringId: Int,
    context: Context? = FID.applicationContext
): String {
    // A null context yields an empty string rather than throwing.
    return context?.getString(stringId).orEmpty()
}

fun getAppString(
    @StringRes stringId: Int,
    formatArgs: Array<out Any>,
    context: Context? = FID.applicationContext
): String {
    return context?.getString(stringId, *formatArgs).orEmpty()
}

fun getAppFont(
    @FontRes fontId: Int,
    context: Context? = FID.applicationContext
): Typeface? {
    return context?.let { ResourcesCompat.getFont(it, fontId) }
}

fun getAppDrawable(@DrawableRes drawableId: Int, context: Context? = FID.applicationContext): Drawable? {
    return context?.let { ContextCompat.getDrawable(it, drawableId) }
}

fun getAppDimensionPixel(
    @DimenRes dimenId: Int,
    context: Context? = FID.applicationContext
): Int {
    // -1 signals that no context was available.
    return context?.resources?.getDimensionPixelSize(dimenId) ?: -1
}

fun getAppDimension(@DimenRes dimenId: Int, context: Context? = FID.applicationContext): Float {
    return context?.resources?.getDimension(dimenId) ?: -1F
}

fun getAppColor(
    @ColorRes colorRes: Int,
    context: Context? = FID.applicationContext
): Int {
    // Returns 0, a fully transparent color, when there is no context.
    return context?.let { ContextCompat.getColor(it, colorRes) } ?: 0
}

fun getColorFromAttr(
    @AttrRes attrColor: Int,
    context: Context?,
): Int {
    // 0 is returned both when the context is null and when the theme does not resolve the
    // attribute.
    return context?.let { MaterialColors.getColor(it, attrColor, 0) } ?: 0
}

fun Context.getResIdFromAttribute(attr: Int): Int {
    // Attribute 0 short-circuits here, and an attribute the theme cannot resolve also leaves
    // resourceId at 0.
    if (attr == 0) return 0
    val typedValue = TypedValue()
    theme?.resolveAttribute(attr, typedValue, true)
    return typedValue.resourceId
}

fun Context.getStringFromAttribute(attr: Int, removeAlphaColor: Boolean = false): String {
    val resId = getResIdFromAttribute(attr)
    val color = getString(resId)
    // Drops the first three characters, so "#80FF0000" becomes "FF0000"; a resId of 0 would make
    // getString throw.
    return if (removeAlphaColor) color.removeRange(0, 3).toString() else color
}

fun Fragment.getContextInFragment(action: (activity: FragmentActivity) -> Unit = {}) {
    // The action runs only while the fragment is attached to an activity and is skipped without
    // notice otherwise.
    getActivity()?.let {
        action(it)
    }
}
