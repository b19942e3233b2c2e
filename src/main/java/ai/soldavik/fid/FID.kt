package ai.soldavik.fid

import ai.soldavik.fid.base.BaseAction
import ai.soldavik.fid.common.onException
import ai.soldavik.fid.data.source.ApiConfig
import ai.soldavik.fid.domain.action.LogPlayerInfoAction
import ai.soldavik.fid.domain.action.LogoutAction
import ai.soldavik.fid.domain.model.payment.PlayerInfo
import ai.soldavik.fid.domain.model.dynamiclink.KolFunzy
import ai.soldavik.fid.presentation.login.LoginBoard
import ai.soldavik.fid.tracking.SoldaVikTracking
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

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

    /**
     * Signs the player out on the server and clears the stored session.
     */
    fun logout(callBack: FIDCallBack<Boolean>) {
        report(callBack) { LogoutAction()(BaseAction.VoidRequest()) }
    }

    /**
     * Keeps the player's character for tracking and reports it to the game portal.
     */
    fun reportCharacter(playerInfo: PlayerInfo, callBack: FIDCallBack<Boolean>) {
        FIDPreferences.playerInfo = playerInfo
        report(callBack) { LogPlayerInfoAction()(LogPlayerInfoAction.LogPlayerInfoRV().apply { this.playerInfo = playerInfo }) }
    }

    private fun report(callBack: FIDCallBack<Boolean>, action: suspend () -> Flow<Boolean>) {
        CoroutineScope(Dispatchers.Main).launch {
            action().onException { callBack.onFail(it.message) }.collect { callBack.onSuccess(it) }
        }
    }
}
