/*
 * Checks that tracking events and new push tokens reach the AppsFlyer and Firebase Analytics SDKs,
 * with a Robolectric shadow standing in for AppsFlyer's internal SDK class. The shadow turns init
 * and start into no-ops and records logEvent and updateServerUninstallToken calls in shared lists.
 * Firebase events are read back from the Android log. A @Before step clears both lists and the log
 * before each test.
 */
package ai.soldavik.fid.tracking

import ai.soldavik.fid.FID
import ai.soldavik.fid.FidConfig
import ai.soldavik.fid.infras.notification.FcmService
import android.content.Context
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowLog

/**
 * The AppsFlyer SDK's boundary: what the controller hands to the SDK is recorded here in place of
 * being sent.
 */
@Implements(className = "com.appsflyer.internal.AFa1eSDK")
class AppsFlyerBoundary {
    /**
     * The shadowed SDK instance; init hands it back so calls chained on its result stay on the
     * same object.
     */
    @RealObject
    lateinit var sdk: AppsFlyerLib

    /**
     * Ignores the dev key, listener and context, so no conversion callbacks ever arrive.
     */
    @Implementation
    fun init(devKey: String?, listener: AppsFlyerConversionListener?, context: Context?): AppsFlyerLib = sdk

    @Implementation
    fun start(context: Context?) {
    }

    @Implementation
    fun logEvent(context: Context?, name: String?, values: Map<String, Any>?) {
        events.add(name to values)
    }

    @Implementation
    fun updateServerUninstallToken(context: Context?, token: String?) {
        tokens.add(token)
    }

    companion object {
        /**
         * These lists live in the companion, so they outlive a test; without the reset in reset(),
         * single() would see events recorded by earlier tests.
         */
        val events = mutableListOf<Pair<String?, Map<String, Any>?>>()
        val tokens = mutableListOf<String?>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppsFlyerBoundary::class])
class TrackingTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        AppsFlyerBoundary.events.clear()
        AppsFlyerBoundary.tokens.clear()
        ShadowLog.clear()
    }

    /**
     * Keeps only log lines under the FirebaseAnalytics tag that start with "logEvent", so other
     * lines on that tag do not count as events.
     */
    private fun firebaseEvents() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.startsWith("logEvent") }

    @Test
    fun anEventReachesEachEnabledPlatformWithItsPrefixAndTheDefaultParameters() {
        FID.init(context, FidConfig.FLAVOR.FUNZY)
        SoldaVikTracking.sendLogEvent("login")
        // Nothing is sent before any platform is enabled.
        assertTrue(AppsFlyerBoundary.events.isEmpty() && firebaseEvents().isEmpty())

        SoldaVikTracking.enablePlatformTracking(arrayOf(SoldaVikTracking.PLATFORM.APPSFLYER, SoldaVikTracking.PLATFORM.FIREBASE))
        SoldaVikTracking.sendLogEventCustom("registration", hashMapOf("af_signup_method" to "phone"))

        // single() fails on zero or several recorded events, so one call must yield exactly one
        // AppsFlyer event.
        val (name, values) = AppsFlyerBoundary.events.single()
        assertEquals("af_registration", name)
        assertEquals("phone", values!!["af_signup_method"])
        // gameCode was not passed by the caller, so it checks that a default parameter is merged
        // into the event.
        assertEquals("DEMO", values["gameCode"])
        val firebase = firebaseEvents().single()
        // The log line is passed as the failure message so that a mismatch shows what was logged.
        assertTrue(firebase, firebase.startsWith("logEvent fire_registration {") && "gameCode=DEMO" in firebase)
    }

    @Test
    fun aNewPushTokenReachesAppsFlyerExceptForFbang() {
        FID.init(context, FidConfig.FLAVOR.FUNZY)
        Robolectric.buildService(FcmService::class.java).create().get().onNewToken("token-1")
        FID.init(context, FidConfig.FLAVOR.FBANG)
        Robolectric.buildService(FcmService::class.java).create().get().onNewToken("token-2")
        // Only token-1 is expected: the token that arrives after the FBANG init must not reach
        // AppsFlyer.
        assertEquals(listOf<String?>("token-1"), AppsFlyerBoundary.tokens)
    }
}
