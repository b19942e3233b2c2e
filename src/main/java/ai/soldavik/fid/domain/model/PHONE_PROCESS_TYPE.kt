package ai.soldavik.fid.domain.model

/**
 * The process a phone number is checked for; the values match OTP_TYPE's.
 */
enum class PHONE_PROCESS_TYPE(val value: Int) {
    REGISTER(1),
    FORGOT_PASSWORD(2),
    UPDATE_PHONE(3)
}
