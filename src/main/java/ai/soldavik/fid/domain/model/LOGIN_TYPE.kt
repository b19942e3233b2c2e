package ai.soldavik.fid.domain.model

/**
 * The OAuth grant of each way to sign in, sent as grant_type to /connect/token.
 */
enum class LOGIN_TYPE(private val type: String) {
    PASSWORD("password"),
    LOGIN_3RD("external"),
    DEVICE_ID("device_id"),
    REFRESH("refresh_token");

    fun getType() = type
}
