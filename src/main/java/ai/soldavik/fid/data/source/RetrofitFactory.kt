/*
 * Hands out Retrofit service proxies for four backends, caching one builder entry per backend
 * under a config key. Each create method takes a shared lock and looks up its entry. It makes a
 * new entry from the matching config class when none exists, and for the login and Funzy entries
 * also when the stored access token no longer matches FIDPreferences. It then builds a Retrofit
 * from that entry's builder and creates the requested interface.
 */
package ai.soldavik.fid.data.source

import ai.soldavik.SoldaVikLog
import ai.soldavik.fid.FIDPreferences
import java.util.concurrent.ConcurrentHashMap
import retrofit2.Retrofit

object RetrofitFactory {

    /**
     * Builder entries keyed by config name; each entry is filled in before it is put into the map.
     */
    private val builderMap = ConcurrentHashMap<String, RetrofitBuilderInfo>()

    fun <T> createAuthenticationService(service: Class<T>): T? {
        // All four create methods lock the same class object, so the check-then-create step runs
        // for one caller at a time across every backend.
        synchronized(RetrofitBuilderInfo::class.java) {
            var builderInfo = builderMap[AUTHEN_CONFIG]
            if (builderInfo == null) {
                // The token is saved with this entry but never compared on later calls, so the
                // entry is kept whatever token is current.
                val accessToken = FIDPreferences.authentication?.accessToken
                SoldaVikLog.e("RetrofitFactory", "Create new domain retrofit builder for ${ApiConfig.getAuthenticationUrl()}")
                builderInfo = RetrofitBuilderInfo()
                builderInfo.builder = AuthenticationRetrofitConfig().retrofitBuilder
                builderInfo.accessToken = accessToken
                builderMap[AUTHEN_CONFIG] = builderInfo
            } else {
                SoldaVikLog.e("RetrofitFactory", "Reuse domain retrofit builder for ${ApiConfig.getAuthenticationUrl()}")
            }

            // Each call builds a new Retrofit instance from the cached builder, and the result is
            // null if the entry has no builder.
            return builderInfo.builder?.build()?.create(service)
        }
    }

    fun <T> createAuthIDService(service: Class<T>): T? {
        synchronized(RetrofitBuilderInfo::class.java) {
            var builderInfo = builderMap[LOGIN_CONFIG]
            val accessToken = FIDPreferences.authentication?.accessToken
            // The entry is rebuilt when the saved token differs from the current one: with "a"
            // saved and "b" current, valid is false and a new builder is made with "b". Two nulls
            // count as a match.
            if (builderInfo == null || !builderInfo.valid(accessToken)) {
                SoldaVikLog.e("RetrofitFactory", "Create new domain retrofit builder for ${ApiConfig.getAuthenticationUrl()}")
                builderInfo = RetrofitBuilderInfo()
                builderInfo.builder = OpenIDRetrofitConfig(accessToken).retrofitBuilder
                builderInfo.accessToken = accessToken
                builderMap[LOGIN_CONFIG] = builderInfo
            } else {
                SoldaVikLog.e("RetrofitFactory", "Reuse domain retrofit builder for ${ApiConfig.getAuthenticationUrl()}")
            }

            return builderInfo.builder?.build()?.create(service)
        }
    }

    fun <T> createFunzyService(service: Class<T>): T? {
        synchronized(RetrofitBuilderInfo::class.java) {
            var builderInfo = builderMap[FUNZY_CONFIG]
            val accessToken = FIDPreferences.authentication?.accessToken
            if (builderInfo == null || !builderInfo.valid(accessToken)) {
                SoldaVikLog.e("RetrofitFactory", "Create new domain retrofit builder for ${ApiConfig.getFunzyDomain()}")
                builderInfo = RetrofitBuilderInfo()
                builderInfo.builder = FunzyRetrofitConfig(accessToken).retrofitBuilder
                builderInfo.accessToken = accessToken
                builderMap[FUNZY_CONFIG] = builderInfo
            } else {
                SoldaVikLog.e("RetrofitFactory", "Reuse domain retrofit builder for ${ApiConfig.getFunzyDomain()}")
            }

            return builderInfo.builder?.build()?.create(service)
        }
    }

    fun <T> createStringeeService(service: Class<T>): T? {
        synchronized(RetrofitBuilderInfo::class.java) {
            var builderInfo = builderMap[STRINGEE_CONFIG]
            // No token is read or saved here, so once created this entry is reused on every later
            // call.
            if (builderInfo == null) {
                SoldaVikLog.e("RetrofitFactory", "Create new domain retrofit builder for ${ApiConfig.getStringeeDomain()}")
                builderInfo = RetrofitBuilderInfo()
                builderInfo.builder = StringeeRetrofitConfig().retrofitBuilder
                builderMap[STRINGEE_CONFIG] = builderInfo
            } else {
                SoldaVikLog.e("RetrofitFactory", "Reuse domain retrofit builder for ${ApiConfig.getStringeeDomain()}")
            }

            return builderInfo.builder?.build()?.create(service)
        }
    }

    class RetrofitBuilderInfo {
        var builder: Retrofit.Builder? = null
        var accessToken: String? = null
        /**
         * Plain equality, null with null included, between the token saved at creation and the one
         * passed in.
         */
        fun valid(accessToken: String?): Boolean {
            return this.accessToken == accessToken
        }
    }

    private const val AUTHEN_CONFIG = "AUTHEN_CONFIG"
    private const val LOGIN_CONFIG = "LOGIN_CONFIG"
    private const val PAYMENT_CONFIG = "PAYMENT_CONFIG"
    private const val MOBILE_CONFIG = "MOBILE_CONFIG"
    private const val KOL_CONFIG = "KOL_CONFIG"
    private const val FUNZY_CONFIG = "FUNZY_CONFIG"
    private const val STRINGEE_CONFIG = "STRINGEE_CONFIG"
}
