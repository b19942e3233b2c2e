/*
 * Plain event-name strings for tracking calls. Unlike the keys in EventTrackingCustomParams, they
 * carry no platform prefix.
 */
package ai.soldavik.fid.tracking

object EventTrackingName {

    const val OPEN_APP = "open_app"
    const val REGISTRATION = "registration"
    const val LOGIN = "login"
    const val SIGN_UP = "sign_up"
    const val SIGN_UP_FAIL = "sign_up_fail"
    const val LOGIN_FAIL = "login_fail"
    const val TUTORIAL_COMPELETED = "tutorial_completed"
    const val PLAY_NOW = "play_now"
    const val SELECT_SERVER = "select_server"
    const val SELECT_CHARACTER = "select_character"
    const val LEVEL_UP = "level_up"
    const val START_IAP = "start_iap"
    const val PAY_SUCCESS = "pay_success"
    const val PAY_FAIL = "pay_fail"
    /**
     * The value joins not and yet with no underscore between them.
     */
    const val PAY_NOT_YET_SUCCESS = "pay_notyet_success"
    /**
     * The constants are named R1 and R3, but the values they send end in d1 and d3.
     */
    const val RETENTION_R1 = "retention_d1"
    const val RETENTION_R3 = "retention_d3"
    /**
     * There is one login event for each sign-in provider, besides the generic LOGIN event.
     */
    const val LOGIN_GOOGLE = "login_google"
    const val LOGIN_APPLE = "login_apple"
    const val LOGIN_PHONE = "login_phone"
    const val LOGIN_FACEBOOK = "login_facebook"
    const val LOGIN_ZALO = "login_zalo"
    const val LOGOUT = "logout"

}
