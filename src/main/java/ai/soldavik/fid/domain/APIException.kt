/*
 * Exception that carries an integer error code and an optional payload alongside the usual message
 * and cause. The constructors are the only way to set them, since both setters are private.
 * Callers branch on code, as ChangePasswordAction does with 401.
 */
package ai.soldavik.fid.domain

class APIException : Exception {

    /**
     * Stays 0 when a constructor without a code is used. For example, APIException("msg") or
     * APIException(cause) both leave code at 0.
     */
    var code : Int = 0
        private set
    var payload: Any? = null
        private set

    constructor(code: Int) : super() {
        this.code = code
    }

    constructor(message: String?) : super(message)
    constructor(message: String?, code: Int) : super(message) {
        this.code = code
    }

    constructor(message: String?, code: Int, payload: Any?) : super(message) {
        this.code = code
        this.payload = payload
    }

    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(code: Int, cause: Throwable?) : super(cause) {
        this.code = code
    }

    constructor(cause: Throwable?) : super(cause)

    companion object {
        // Exception Application
        const val ERROR = 1
        const val ERROR_DATABASE = 2
        const val WRONG_PHONE_NUMBER_FORMAT = 3
        const val WRONG_OTP_FORMAT = 4
        const val PHONE_NUMBER_EXITS = 5
        const val PHONE_NUMBER_NOT_REGISTER = 6
        const val OTP_WRONG_MULTI_TIMES = 7
        const val OTP_EXPIRED = 8
        const val WRONG_OTP = 9
        const val OVERTIME_OTP_IN_DAY = 10
        const val LIMIT_OTP_IN_DAY = 11
        const val ERROR_RESET_PASSWORD = 12
        const val UNDEFINED_USER = 13
        const val ERROR_CREATE_USER = 106
        const val NOT_LOGIN = 105

        const val USER_LOCKED = 101
        const val INVALID_USERNAME = 102
        const val INVALID_PASSWORD = 103
        const val WRONG_USER_OR_PASS = 104
        // Same value as HttpURLConnection.HTTP_UNAUTHORIZED, the code ChangePasswordAction matches
        // to trigger a token refresh and retry.
        const val UNAUTHORIZED_ERROR = 401

        const val USER_NOT_REGISTER_PHONE = 201
        const val WRONG_OLD_PASSWORD = 202

        const val NOT_FOUND_ERROR = 404

        // Negative values keep these codes apart from the positive application and HTTP-style
        // codes above.
        const val NETWORK_ERROR = -20001
        const val UNKNOWN_ERROR = -20002
        const val TIME_OUT_ERROR = -20003
        const val PAYMENT_ERROR = -20004
    }
}
