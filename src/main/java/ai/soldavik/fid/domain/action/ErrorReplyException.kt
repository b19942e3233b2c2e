/*
 * Exception naming which field failed and why; each enum currently has one value.
 */
package ai.soldavik.fid.domain.action

import ai.soldavik.fid.domain.UnhandledException

class ErrorReplyException(
    val type: TYPE, val field: FIELD
) : UnhandledException() {
    enum class TYPE {
        EMPTY
    }

    enum class FIELD {
        CONTENT
    }
}
