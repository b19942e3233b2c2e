package ai.soldavik.fid.common

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

enum class HEADER_ALERT_TYPE {
    ERROR,
    WARNING,
    SUCCESS
}

/**
 * How long an alert stays, in milliseconds.
 */
enum class HEADER_ALERT_TIME_SHOWN(val time: Int) {
    DELAY_2_5_SECOND(2500)
}

/**
 * An alert shown over the top of the activity's content. While one is on screen, show queues the
 * next message through enqueueMessage. dismiss removes it, then onDismiss runs the item consumer.
 */
abstract class HeaderAlert(
    private val activity: Activity,
    private val itemConsumer: (() -> Unit)?
) {
    var message: String? = null
        private set

    private var view: ViewGroup? = null

    abstract fun onCreateView(activity: Activity, type: HEADER_ALERT_TYPE): ViewGroup

    abstract fun onViewCreated(view: ViewGroup, type: HEADER_ALERT_TYPE)

    abstract fun destroy()

    fun show(msg: String?, type: HEADER_ALERT_TYPE) {
        if (view != null) {
            enqueueMessage(msg, type)
            return
        }
        message = msg
        val alertView = onCreateView(activity, type)
        view = alertView
        activity.findViewById<ViewGroup>(android.R.id.content).addView(
            alertView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP)
        )
        onViewCreated(alertView, type)
    }

    fun dismiss() {
        val alertView = view ?: return
        (alertView.parent as? ViewGroup)?.removeView(alertView)
        view = null
        onDismiss()
    }

    open fun onDismiss() {
        itemConsumer?.invoke()
    }

    open fun enqueueMessage(msg: String?, type: HEADER_ALERT_TYPE) {}
}
