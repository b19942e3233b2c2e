package ai.soldavik.fid

import ai.soldavik.fid.data.source.ApiConfig
import ai.soldavik.fid.domain.model.dynamiclink.KolFunzy
import ai.soldavik.fid.presentation.login.LoginBoard
import ai.soldavik.fid.tracking.SoldaVikTracking
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * The SDK's entry point. The game calls init once, before it opens any SDK screen.
 */
object FID {
    var applicationContext: Context? = null
        private set

    var config: FidConfig = FidConfig()
        private set

    var flavor: FidConfig.FLAVOR = FidConfig.FLAVOR.FUNZY
        private set

    /**
     * Set by the game to observe failed logins on the SDK screens.
     */
    var loginBoard: LoginBoard? = null

    val fidTheme: Int
        get() = R.style.FidTheme

    val bundleId: String?
        get() = applicationContext?.packageName

    /**
     * Kept in FIDPreferences.language; an unknown or empty value reads as English.
     */
    val language: LANGUAGE
        get() = LANGUAGE.entries.find { it.code == FIDPreferences.language } ?: LANGUAGE.EN

    /**
     * The identity server, ending with a slash. FidConfig.serverUrl, when set, replaces the fixed
     * host of the configured environment.
     */
    val domain: String
        get() = config.serverUrl.ifBlank {
            when (config.environment) {
                FidConfig.ENVIRONMENT.DEV -> ApiConfig.DEV_URL
                FidConfig.ENVIRONMENT.INTERNAL -> ApiConfig.INTERNAL_URL
                else -> ApiConfig.RELEASE_URL
            } + "/"
        }

    enum class LANGUAGE(val code: String) {
        EN("en"),
        VI("vi")
    }

    fun init(context: Context, flavor: FidConfig.FLAVOR = FidConfig.FLAVOR.FUNZY) {
        applicationContext = context.applicationContext
        this.flavor = flavor
        FIDPreferences.init(context.applicationContext)
        config = FidConfig.parseData()
        FIDPreferences.fidConfig = config
        SoldaVikTracking.init(context.applicationContext)
    }

    fun isNetworkAvailable(): Boolean {
        val manager = applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        @Suppress("DEPRECATION")
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * Stores the KOL referral of a link such as ...?kolFid=12&gameCode=ABC; LogRefAccountAction
     * posts it after the next login. A link without a numeric kolFid is ignored.
     */
    @Suppress("UNUSED_PARAMETER")
    fun handleDeepLink(intent: Intent?, activity: Activity) {
        val uri = intent?.data ?: return
        val kolFid = uri.getQueryParameter("kolFid")?.toIntOrNull() ?: return
        FIDPreferences.fidKol = KolFunzy().apply {
            this.kolFid = kolFid
            gameCode = uri.getQueryParameter("gameCode") ?: config.gameCode
        }
    }
}
