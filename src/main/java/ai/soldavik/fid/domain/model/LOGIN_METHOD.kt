package ai.soldavik.fid.domain.model

/**
 * The sign-in method reported to tracking with the login and sign-up events.
 */
enum class LOGIN_METHOD(val value: String) {
    PHONE("phone"),
    PLAY_NOW("play_now"),
    FACEBOOK("facebook"),
    GOOGLE("google")
}
