package ai.soldavik.fid

/**
 * The first screen FidActivity opens, passed as its EXTRA_INTENT_SCREEN extra.
 */
enum class SCREEN {
    LOGIN,
    REGISTER,
    CONNECT_ACCOUNT,
    UPDATE_PHONE,
    CHANGE_PASSWORD,
    SUPPORT
}
