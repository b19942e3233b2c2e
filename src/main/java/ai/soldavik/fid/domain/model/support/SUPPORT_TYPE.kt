package ai.soldavik.fid.domain.model.support

/**
 * The tiles of the support menu.
 */
enum class SUPPORT_TYPE {
    FAN_PAGE,
    GROUP,
    CHAT,
    ACCOUNT,
    WEBSITE,
    SUBMIT_ERROR,
    HOTLINE
}
