/*
 * Forwards tracking events and the user id to Firebase Analytics through one shared instance.
 * Until init has run, the analytics reference is null and every call does nothing. Both log paths
 * build ModelFactory's default parameters and pass them to one private logger, which may prefix
 * the event name.
 */
package ai.soldavik.fid.tracking.firebase

import ai.soldavik.fid.tracking.ITrackingController
import ai.soldavik.fid.tracking.ModelFactory
import ai.soldavik.fid.tracking.SoldaVikTracking
import android.content.Context
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends the events to Firebase Analytics, each with the default parameters of ModelFactory.
 */
class FirebaseController private constructor() : ITrackingController {
    private var analytics: FirebaseAnalytics? = null

    override fun init(context: Context) {
        analytics = FirebaseAnalytics.getInstance(context.applicationContext)
    }

    override fun sendLog(event: String, extraData: String, addPrefix: Boolean) {
        logEvent(event, addPrefix, ModelFactory.createTrackingDefaultParam(extraData).toMap())
    }

    override fun sendCustomLog(event: String, customParam: HashMap<String, Any>, extraData: String, addPrefix: Boolean) {
        // In the map sum the right-hand map wins, so a custom parameter overrides a default one
        // under the same key.
        logEvent(event, addPrefix, ModelFactory.createTrackingDefaultParam(extraData).toMap() + customParam)
    }

    override fun setCustomerId(id: String?) {
        analytics?.setUserId(id)
    }

    private fun logEvent(event: String, addPrefix: Boolean, values: Map<String, Any>) {
        val name = if (addPrefix) SoldaVikTracking.PREFIX_FIREBASE + event else event
        // bundleOf takes pairs as varargs, so the map is turned into an array of pairs and spread.
        analytics?.logEvent(name, bundleOf(*values.toList().toTypedArray()))
    }

    companion object {
        val instance: FirebaseController by lazy { FirebaseController() }
    }
}
