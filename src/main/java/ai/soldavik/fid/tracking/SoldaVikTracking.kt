package ai.soldavik.fid.tracking

import ai.soldavik.fid.tracking.appsflyer.AppsflyerController
import ai.soldavik.fid.tracking.firebase.FirebaseController
import android.content.Context
import android.util.Log

object SoldaVikTracking {
    private val TAG = SoldaVikTracking::class.java.simpleName

    /**
     * Stays null until init runs. Without it, enablePlatformTracking adds nothing and gives no
     * error.
     */
    private var context: Context? = null

    /**
     * Holds each controller at most once. Events are sent to controllers in the order they were
     * enabled.
     */
    private var trackingList: MutableList<ITrackingController> = mutableListOf()

    const val PREFIX_FIREBASE = "fire_"
    const val PREFIX_APPSFLYER = "af_"
    enum class PLATFORM {
        APPSFLYER,
        FIREBASE
    }

    fun init(context: Context) {
        this.context = context
    }

    /**
     * Call after init. Enabling the same platform twice, in one array or across calls, is ignored
     * because each controller is a single shared instance.
     */
    fun enablePlatformTracking(platform: Array<PLATFORM>) {
        platform.forEach {
            when (it) {
                PLATFORM.APPSFLYER -> {
                    val trackingPlatform = AppsflyerController.instance
                    if (isPlatformTrackingExist(trackingPlatform).not()) {
                        synchronized(trackingList) {
                            context?.let { context ->
                                trackingPlatform.init(context)
                                trackingList.add(trackingPlatform)
                            }
                        }
                    }
                }
                PLATFORM.FIREBASE -> {
                    val trackingPlatform = FirebaseController.instance
                    if (isPlatformTrackingExist(trackingPlatform).not()) {
                        synchronized(trackingList) {
                            context?.let { context ->
                                trackingPlatform.init(context)
                                trackingList.add(trackingPlatform)
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Send normal log event
     * @param event: log event name
     * @param ext: extra data
     * @param addPrefix:         "appsflyer" log will add prefix `af_`
                                "firebase" log will add  prefix `fire_`
     */
    fun sendLogEvent(event: String, ext: String = "", addPrefix: Boolean = true) {
        // An empty list means no platform was enabled, or init was skipped, so the event is
        // dropped after logging.
        if (trackingList.isEmpty()) {
            Log.e(TAG,"Tracking list is empty! Please enable platform tracking use func `enablePlatformTracking`")
            return
        }
        trackingList.forEach {
            it.sendLog(event, ext, addPrefix)
        }
    }

    /**
     * Send custom log event with extra params
     * @param event: log event name
     * @param customParam custom params
     * @param ext: extra data
     * @param addPrefix: Will add prefix to event for each implementatiion platform,
     *                         "appsflyier" log will add prefix `af_`
                               "firebase" log will add  prefix `fire_`
     */
    fun sendLogEventCustom(event: String, customParam : HashMap<String, Any>, ext: String = "", addPrefix: Boolean = true) {
        if (trackingList.isEmpty()) {
            Log.e(TAG,"Tracking list is empty! Please enable platform tracking use func `enablePlatformTracking`")
            return
        }

        trackingList.forEach {
            it.sendCustomLog(event, customParam, ext, addPrefix)
        }
    }


    /**
     * Unlike the send methods, this does nothing and logs nothing when the list is empty.
     * Platforms enabled later do not receive this id.
     */
    fun setCustomerId(id: String?) {
        trackingList.forEach {
            it.setCustomerId(id)
        }
    }

    /**
     * Always goes to the Appsflyer controller, even when APPSFLYER was never enabled or
     * initialised here.
     */
    fun sendLogRevenueEvent(event: String, extraData: String, contentId: String, revenue: Long, currency: String) {
        AppsflyerController.instance.sendLogRevenue(event, extraData, contentId, revenue, currency)
    }

    /**
     * Compares by identity, so it depends on each controller's instance returning the same object
     * every time.
     */
    private fun isPlatformTrackingExist(trackingPlatform: ITrackingController): Boolean
            = trackingList.any { it === trackingPlatform }
}
