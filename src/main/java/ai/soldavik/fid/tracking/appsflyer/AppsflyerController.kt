/*
 * A lazily created singleton that forwards tracking calls to the AppsFlyer SDK. init must run
 * first with the dev key from FID.config. Every event then goes through logEvent, which builds the
 * event name and merges the default parameters from ModelFactory with any custom ones. Events are
 * dropped silently while FID.applicationContext is null.
 */
package ai.soldavik.fid.tracking.appsflyer

import ai.soldavik.fid.FID
import ai.soldavik.fid.tracking.EventTrackingCustomParams
import ai.soldavik.fid.tracking.ITrackingController
import ai.soldavik.fid.tracking.ModelFactory
import ai.soldavik.fid.tracking.SoldaVikTracking
import android.content.Context
import com.appsflyer.AppsFlyerLib

/**
 * Sends the events to AppsFlyer, each with the default parameters of ModelFactory.
 */
class AppsflyerController private constructor() : ITrackingController {

    override fun init(context: Context) {
        AppsFlyerLib.getInstance().init(FID.config.appsflyerDevKey, null, context.applicationContext)
        AppsFlyerLib.getInstance().start(context.applicationContext)
    }

    override fun sendLog(event: String, extraData: String, addPrefix: Boolean) {
        logEvent(event, addPrefix, ModelFactory.createTrackingDefaultParam(extraData).toMap())
    }

    override fun sendCustomLog(event: String, customParam: HashMap<String, Any>, extraData: String, addPrefix: Boolean) {
        // With map plus, a custom key equal to a default key overrides the default value.
        logEvent(event, addPrefix, ModelFactory.createTrackingDefaultParam(extraData).toMap() + customParam)
    }

    /**
     * Revenue events always get the prefix. Package id, revenue and currency are added after the
     * defaults, so they override defaults with the same names.
     */
    override fun sendLogRevenue(event: String, ext: String, contentId: String, revenue: Long, currency: String) {
        logEvent(
            event, true, ModelFactory.createTrackingDefaultParam(ext).toMap() + mapOf(
                EventTrackingCustomParams.PACKAGE_ID to contentId,
                EventTrackingCustomParams.REVENUE to revenue,
                EventTrackingCustomParams.CURRENCY to currency
            )
        )
    }

    override fun updateTokenUninstall(token: String) {
        FID.applicationContext?.let { AppsFlyerLib.getInstance().updateServerUninstallToken(it, token) }
    }

    override fun setCustomerId(id: String?) {
        AppsFlyerLib.getInstance().setCustomerUserId(id)
    }

    private fun logEvent(event: String, addPrefix: Boolean, values: Map<String, Any>) {
        val context = FID.applicationContext ?: return
        // For example, event "login" with addPrefix true is sent as PREFIX_APPSFLYER followed by
        // "login".
        val name = if (addPrefix) SoldaVikTracking.PREFIX_APPSFLYER + event else event
        AppsFlyerLib.getInstance().logEvent(context, name, values)
    }

    companion object {
        val instance: AppsflyerController by lazy { AppsflyerController() }
    }
}
