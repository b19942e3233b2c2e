/*
 * Gives a logging-shaped API through the companion object, one method per level d, i, e, w and v,
 * each taking an optional tag and a message.
 */
package ai.soldavik

// All log methods are no-ops.
class SoldaVikLog {
    companion object {
        fun d(
            tag: String?,
            value: String,
        ) {
        }

        fun i(
            tag: String?,
            value: String,
        ) {
        }

        fun e(
            tag: String?,
            value: String,
        ) {
        }

        fun w(
            tag: String?,
            value: String,
        ) {
        }

        fun v(
            tag: String?,
            value: String,
        ) {
        }
    }
}
