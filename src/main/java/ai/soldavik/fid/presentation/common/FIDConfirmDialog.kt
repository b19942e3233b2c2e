/*
 * Shows a two-button confirmation dialog whose title, message and button labels are optional and
 * fall back to app strings. newInstance puts only the texts that are given into the arguments
 * bundle and keeps the listener in a field. onViewCreated reads the texts back, fills the views
 * and wires each button to call the listener and then dismiss. Create it through newInstance, then
 * call show, which attaches it to the given fragment's child fragment manager.
 */
package ai.soldavik.fid.presentation.common

import ai.soldavik.fid.R
import ai.soldavik.fid.common.getAppString
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.presentation.FidDialog
import ai.soldavik.fid.presentation.FidFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView

class FIDConfirmDialog : FidDialog() {
    /**
     * Assigned only in newInstance. A dialog the system re-creates has none and closes at once.
     */
    private var listener: IFIDConfirmListener? = null
    /**
     * These four views are bound in onViewCreated only after the listener check passes.
     */
    private lateinit var tvActionYes: AppCompatTextView
    private lateinit var tvActionNo: AppCompatTextView
    private lateinit var tvDialogConfirmContent: AppCompatTextView
    private lateinit var tvDialogConfirmTitle: AppCompatTextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View = inflater.inflate(
        R.layout.fid_dialog_confirm,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing could answer its buttons, so the player asks again from the screen.
        if (listener == null) return dismiss()
        // A key that newInstance did not write reads back as null, which picks the default below;
        // for example, newInstance(title = null, ...) leaves the title showing the warning string.
        val title = arguments?.getString(TITLE_EXTRA)
        val content = arguments?.getString(CONTENT_EXTRA)
        val leftText = arguments?.getString(LEFT_TEXT_EXTRA)
        val rightText = arguments?.getString(RIGHT_TEXT_EXTRA)
        tvActionYes = view.findViewById(R.id.tvDialogConfirmActionYes)
        tvActionNo = view.findViewById(R.id.tvDialogConfirmActionNo)
        tvDialogConfirmContent = view.findViewById(R.id.tvDialogConfirmContent)
        tvDialogConfirmTitle = view.findViewById(R.id.tvDialogConfirmTitle)


        tvDialogConfirmTitle.text = title ?: getAppString(R.string.fid_dialog_warning)
        tvDialogConfirmContent.text = content ?: getAppString(R.string.fid_warm_after_change_password)

        // The right text labels the yes button and the left text labels the no button, so leftText
        // and rightText map to cancel and perform.
        tvActionYes.text = rightText ?: getAppString(R.string.fid_dialog_yes)
        // The listener is called first and the dialog closes afterwards, for both buttons alike.
        tvActionYes.onSafeClick {
            listener?.onPerform()
            dismiss()
        }
        tvActionNo.text = leftText ?: getAppString(R.string.fid_dialog_no)
        tvActionNo.onSafeClick {
            listener?.onCancel()
            dismiss()
        }

    }

    interface IFIDConfirmListener {
        fun onPerform()
        fun onCancel()
    }

    /**
     * Without a tag the simple class name is used, so dialogs shown with no tag share the same
     * tag.
     */
    fun show(fragment: FidFragment, tag: String? = null) {
        show(fragment.childFragmentManager, tag ?: FIDConfirmDialog::class.java.simpleName)
    }

    companion object {
        private const val TITLE_EXTRA = "TITLE_EXTRA"
        private const val CONTENT_EXTRA = "CONTENT_EXTRA"
        private const val LEFT_TEXT_EXTRA = "LEFT_TEXT_EXTRA"
        private const val RIGHT_TEXT_EXTRA = "RIGHT_TEXT_EXTRA"
        fun newInstance(
            title: String? = null,
            content: String? = null,
            leftText: String? = null,
            rightText: String? = null,
            listener: IFIDConfirmListener
        ): FIDConfirmDialog {
            val fragment = FIDConfirmDialog()
            val bundle = Bundle()
            // Each text is stored only when it is non-null, so an absent key means "use the
            // default".
            title?.let {
                bundle.putString(TITLE_EXTRA, it)
            }
            content?.let {
                bundle.putString(CONTENT_EXTRA, it)
            }
            leftText?.let {
                bundle.putString(LEFT_TEXT_EXTRA, it)
            }
            rightText?.let {
                bundle.putString(RIGHT_TEXT_EXTRA, it)
            }

            fragment.arguments = bundle
            // The listener stays in this instance field only and is not in the bundle.
            fragment.listener = listener
            return fragment
        }
    }

}
