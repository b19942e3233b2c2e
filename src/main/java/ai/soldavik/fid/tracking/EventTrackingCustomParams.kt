package ai.soldavik.fid.tracking

object EventTrackingCustomParams {
    /**
     * Keys already carry the `af_` prefix, the same text as SoldaVikTracking.PREFIX_APPSFLYER.
     */
    const val ORDER_ID = "af_order_id"
    const val ORDER_STATUS = "af_order_status"
    const val ORDER_PENDING = "pending"
    const val ORDER_FAIL = "fail"
    const val SIGN_UP_METHODS = "af_signup_method"
    const val LOGIN_METHODS = "af_login_method"
    const val CURRENCY = "af_currency"
    const val PACKAGE_ID = "af_package_id"
    const val REVENUE = "af_revenue"
}
