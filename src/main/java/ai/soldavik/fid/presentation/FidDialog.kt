/*
 * Base for full-screen dialogs that place a subclass's content, centered, inside a transparent
 * frame that fills the screen. onCreate sets the no-title style, onCreateDialog stretches the
 * window, and onCreateView builds the frame, gets the content from the two-argument onCreateView
 * and makes taps on the frame dismiss the dialog.
 */
package ai.soldavik.fid.presentation

import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppColor
import ai.soldavik.fid.common.onSafeClick

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

abstract class FidDialog : DialogFragment() {
    /**
     * Set only when the host context is a FidActivity; otherwise it stays uninitialized and
     * reading it throws.
     */
    lateinit var fidActivity: FidActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FidActivity) {
            fidActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FidDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Matching the parent in both directions makes the frame cover the whole screen, so a
            // tap outside the content lands on the frame.
            window?.setLayout(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fLayout = FrameLayout(requireContext())
        fLayout.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        fLayout.setBackgroundColor(getAppColor(R.color.fid_transparent))
        // The frame is passed as container so the subclass can inflate with FrameLayout params;
        // the cast below requires the returned view to already carry FrameLayout.LayoutParams.
        val view = onCreateView(inflater, fLayout)
        val params = view.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.CENTER
        fLayout.addView(view)
        // Tapping outside the content dismisses the dialog when it is cancelable
        fLayout.onSafeClick {
            if (isCancelable) {
                dismiss()
            }
        }
        return fLayout
    }

    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            // Allowing state loss lets show run after the host has saved its state; if an
            // IllegalStateException is thrown anyway, it is caught and the dialog is not shown.
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }
}
