/*
 * Shows a header banner whose colours and icon follow the alert type, hides it after a set delay,
 * and shows waiting messages one at a time. Messages passed to enqueueMessage wait in a list, and
 * text that is already waiting is skipped. Each time a view is filled in, a dismiss timer is
 * posted on a main-looper Handler. Each dismissal cancels that timer and shows the oldest waiting
 * message. destroy cancels the timer and drops the queue.
 */
package ai.soldavik.fid.common

import ai.soldavik.SoldaVikLog
import ai.soldavik.fid.R
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class HeaderAlertDefault(
    activity: Activity,
    itemConsumer: (() -> Unit)?
) : HeaderAlert(activity, itemConsumer) {
    /**
     * Read each time a view is filled in, so a change applies to the next alert shown, not to one
     * already on screen.
     */
    var timeShown = HEADER_ALERT_TIME_SHOWN.DELAY_2_5_SECOND

    /**
     * Works first in, first out: items are appended at the end and taken from index 0.
     */
    private val messageQueue = arrayListOf<MessageInfo>()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * A single shared instance, so removeCallbacks cancels exactly the dismiss that was posted.
     */
    private val dismissRunnable = Runnable {
        this@HeaderAlertDefault.dismiss()
    }

    override fun onCreateView(activity: Activity, type: HEADER_ALERT_TYPE): ViewGroup {
        val view = LayoutInflater.from(activity).inflate(R.layout.fid_layout_header_alert, null)
        return view as ViewGroup
    }

    override fun onViewCreated(view: ViewGroup, type: HEADER_ALERT_TYPE) {
        val ivHeaderAlertIcon = view.findViewById<ImageView>(R.id.ivHeaderAlert)
        val tvHeaderAlertMessage = view.findViewById<TextView>(R.id.tvHeaderAlert)
        // ERROR and WARNING share the red styling. Every other type gets the green success
        // styling.
        when (type) {
            HEADER_ALERT_TYPE.ERROR, HEADER_ALERT_TYPE.WARNING -> {
                view.setBackgroundResource(R.color.fid_alert_red_background)
                tvHeaderAlertMessage.setTextColor(getAppColor(R.color.fid_red_100))
                ivHeaderAlertIcon.setImageResource(R.drawable.fid_ic_alert_error)
            }
            else -> {
                view.setBackgroundResource(R.color.fid_alert_green_background)
                tvHeaderAlertMessage.setTextColor(getAppColor(R.color.fid_green))
                ivHeaderAlertIcon.setImageResource(R.drawable.fid_ic_alert_success)
            }
        }
        tvHeaderAlertMessage.text = message
        // The timer starts only after the view is styled and filled. For example, a time of 2500
        // becomes a 2500 ms delay.
        handler.postDelayed(dismissRunnable, timeShown.time.toLong())
    }

    override fun onDismiss() {
        super.onDismiss()
        SoldaVikLog.e("HeaderAlert", "onDismiss: ${messageQueue.size}")
        // Cancels the timer left by an early or manual dismissal, so it cannot fire later and
        // close the next alert too soon.
        handler.removeCallbacks(dismissRunnable)
        if (messageQueue.isNotEmpty()) {
            val firstMsg = messageQueue.removeAt(0)
            // enqueueMessage always sets type, so the non-null assertion holds for queued items.
            show(firstMsg.msg, firstMsg.type!!)
        }
    }

    override fun destroy() {
        handler.removeCallbacks(dismissRunnable)
        messageQueue.clear()
    }

    override fun enqueueMessage(msg: String?, type: HEADER_ALERT_TYPE) {
        super.enqueueMessage(msg, type)
        // Only messages still waiting are compared, so text now on screen can be queued again. A
        // null message matches a waiting null message.
        var isQueued = false
        messageQueue.forEach {
            if (it.isSame(msg)) {
                isQueued = true
            }
        }
        if (!isQueued) {
            val messageItem = MessageInfo()
            messageItem.msg = msg
            messageItem.type = type
            messageQueue.add(messageItem)
        }
    }

    /**
     * Pairs a message's text with its alert type until onDismiss shows it. Equality is by text
     * only.
     */
    private class MessageInfo {
        var msg: String? = null
        var type: HEADER_ALERT_TYPE? = null
        fun isSame(anotherMsg: String?): Boolean {
            return msg == anotherMsg
        }
    }
}
