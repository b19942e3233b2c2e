/*
 * Shows and hides the soft keyboard through the system InputMethodManager; each method does
 * nothing when that service is not an InputMethodManager.
 */
package ai.soldavik.fid.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

object KeyboardUtility {
    fun showKeyBoard(activity: Activity) {
        // Without a focused view there is nothing to show the keyboard for, so the method returns.
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftKeyboard(activity: Activity) {
        // With no focused view, the window's decor view still supplies a window token for hiding.
        hideSoftKeyboard(activity, activity.currentFocus ?: activity.window.decorView)
    }

    fun hideSoftKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Keeps the keyboard hidden when the window gets focus.
     */
    fun dontShowKeyboard(activity: Activity) {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
}
