package ai.soldavik.fid.domain.model

/**
 * What an OTP is asked for, sent as OTPType.
 */
enum class OTP_TYPE(val value: Int) {
    OTP_REGISTER(1),
    OTP_FORGOT_PASSWORD(2),
    OTP_UPDATE_PHONE(3)
}
