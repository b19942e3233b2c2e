package ai.soldavik.fid.common.sociallogin

/**
 * value is the identity server's scheme name, sent as scheme and stored by FIDPreferences.
 */
enum class SOCIAL_LOGIN_TYPE(val value: String) {
    LOGIN_GOOGLE("Google"),
    LOGIN_FACEBOOK("Facebook");

    companion object {
        fun valueOfName(value: String): SOCIAL_LOGIN_TYPE? = entries.find { it.value == value }
    }
}
