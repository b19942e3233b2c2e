/*
 * Stores the SDK's session state in one private SharedPreferences file: authentication, profile,
 * player info, config, KOL data, retention flags, language and the social login type. init must
 * run before any property is touched, because preferences, encryptor and gson are lateinit and
 * reading them earlier throws. Object getters read a string, return null when it is blank, decrypt
 * it and parse it through safeDecode. Object setters turn the value into JSON, encrypt it and
 * write it. Retention data is keyed by the stored profile's userId, so it depends on profile being
 * saved first.
 */
package ai.soldavik.fid

import ai.soldavik.SoldaVikLog
import ai.soldavik.fid.base.security.Encryptor
import ai.soldavik.fid.common.sociallogin.SOCIAL_LOGIN_TYPE
import ai.soldavik.fid.domain.model.authentication.FIDAuthentication
import ai.soldavik.fid.domain.model.checkingRetention.CheckingRetention
import ai.soldavik.fid.domain.model.dynamiclink.KolFunzy
import ai.soldavik.fid.domain.model.payment.PlayerInfo
import ai.soldavik.fid.domain.model.userinfo.FIDProfile
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException

internal object FIDPreferences {

    // the name of the preferences file
    private const val PREF_NAME = "ai.soldavik.fid"
    private const val MODE = Context.MODE_PRIVATE
    /**
     * Each Pair holds a key and the default passed to getString. Both the "" and the null defaults
     * make the object getters return null when nothing is stored.
     */
    private val AUTHENTICATION = Pair("FID_AUTHENTICATION", "")
    private val PROFILE = Pair("FID_PROFILE", "")
    private val PLAYER_INFO = Pair("FID_PLAYER_INFO", null)
    private val LANGUAGE = Pair("FID_LANGUAGE", "")
    private val THIRD_PARTY_LOGIN = Pair("FID_THIRD_PARTY_LOGIN", null)
    private val FID_CONFIG = Pair("FID_CONFIG", "")
    private val FID_KOL = Pair("FID_KOL", "")
    private val FID_RETENTION = Pair("FID_RETENTION", "")

    private lateinit var preferences: SharedPreferences
    private lateinit var encryptor: Encryptor
    private lateinit var gson: Gson

    fun init(context: Context) {
        preferences = context.getSharedPreferences(PREF_NAME, MODE)
        encryptor = Encryptor(context)
        gson = Gson()
    }

    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = this.edit()
        operation(editor)
        editor.apply()
    }

    /**
     * Writes synchronously with commit and blocks until the write finishes. Only the language and
     * retention setters go through this path; the other setters call Editor.apply, which writes
     * asynchronously.
     */
    private inline fun SharedPreferences.commit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = this.edit()
        operation(editor)
        editor.commit()
    }

    /**
     * Any exception thrown while parsing yields defaultValue rather than an exception, but only a
     * JsonParseException is logged under the "FIDPreferences" tag. As a result, corrupt stored
     * data reads back as an object with empty fields, not as null.
     */
    private inline fun <reified T : Any> safeDecode(gson: Gson, jsonData: String?, clazz:Class<T>, defaultValue: T): T {
    return try {
        gson.fromJson(jsonData, clazz)
    } catch (e: JsonParseException) {
        SoldaVikLog.e("FIDPreferences", "Parse data error")
        e.printStackTrace()
        defaultValue
    } catch (e: Exception) {
        e.printStackTrace()
        defaultValue
    }
}

    /**
     * Blank stored data means nothing was saved and gives null. Data that cannot be parsed gives
     * dummyValueAuthentication() instead.
     */
    var authentication: FIDAuthentication?
        get() {
            val data = preferences.getString(AUTHENTICATION.first, AUTHENTICATION.second)
            if (data.isNullOrBlank()) return null

            val decryptData = encryptor.decrypt(data)
            return safeDecode(gson, decryptData, FIDAuthentication::class.java, dummyValueAuthentication())
        }
        set(value) = preferences.edit().apply {
            val json = value?.let { gson.toJson(it) }
            // Both a null value and a null encryption result store "", which the getter reads back
            // as null. Writing null therefore acts as clearing the entry.
            putString(AUTHENTICATION.first, json?.let { encryptor.encrypt(it) ?: "" } ?: "")
        }.apply()

    var profile: FIDProfile?
        get() {
            val data = preferences.getString(PROFILE.first, PROFILE.second)
            if (data.isNullOrBlank()) return null

            val decryptData = encryptor.decrypt(data)
            return safeDecode(gson, decryptData, FIDProfile::class.java, dummyValueFIDProfile())
        }
        set(value) = preferences.edit().apply {
            val json = value?.let { gson.toJson(it) }
            putString(PROFILE.first, json?.let { encryptor.encrypt(it) ?: "" } ?: "")
        }.apply()

    /**
     * Returns "" when no language has been stored. The setter writes synchronously through commit.
     */
    var language: String
        get() = preferences.getString(LANGUAGE.first, LANGUAGE.second) ?: ""
        set(value) = preferences.commit {
            it.putString(LANGUAGE.first, value)
        }

    var playerInfo: PlayerInfo?
        get() {
            val data = preferences.getString(PLAYER_INFO.first, PLAYER_INFO.second)
            if (data.isNullOrBlank()) return null

            val decryptData = encryptor.decrypt(data)
            return safeDecode(gson, decryptData, PlayerInfo::class.java , dummyValuePlayerInfo())
        }
        set(value) = preferences.edit().apply {
            val json = value?.let { gson.toJson(it) }
            putString(PLAYER_INFO.first, json?.let { encryptor.encrypt(it) ?: "" } ?: "")
        }.apply()

    /**
     * Stores the enum's value string and maps it back with valueOfName when read. Writing null
     * passes null to putString, which SharedPreferences treats as removing the key.
     */
    var typeLogin3rd: SOCIAL_LOGIN_TYPE?
        get() {
            val name = preferences.getString(THIRD_PARTY_LOGIN.first, THIRD_PARTY_LOGIN.second)
            return name?.let { SOCIAL_LOGIN_TYPE.valueOfName(it) }
        }
        set(value) = preferences.edit().apply {
            putString(THIRD_PARTY_LOGIN.first, value?.value)
        }.apply()

    var fidConfig: FidConfig?
        get() {
            val data = preferences.getString(FID_CONFIG.first, FID_CONFIG.second)
            if (data.isNullOrBlank()) return null

            val decryptData = encryptor.decrypt(data)
            return safeDecode(gson, decryptData, FidConfig::class.java, dummyValueFidConfig())
        }
        set(value) = preferences.edit().apply {
            val json = value?.let { gson.toJson(it) }
            putString(FID_CONFIG.first, json?.let { encryptor.encrypt(it) ?: "" } ?: "")
        }.apply()

    var fidKol: KolFunzy?
        get() {
            val data = preferences.getString(FID_KOL.first, FID_KOL.second)
            if (data.isNullOrBlank()) return null

            val decryptData = encryptor.decrypt(data)
            return safeDecode(gson, decryptData, KolFunzy::class.java, dummyValueFidKol())
        }
        set(value) = preferences.edit().apply {
            val json = value?.let { gson.toJson(it) }
            putString(FID_KOL.first, json?.let { encryptor.encrypt(it) ?: "" } ?: "")
        }.apply()

    var userCheckingRetention: CheckingRetention?
        get() {
            // The storage key is the current profile's userId rather than FID_RETENTION's key, so
            // each user has a separate record. After the profile changes, this getter reads a
            // different record.
            val userId = this.profile?.userId
            val data = preferences.getString(userId, FID_RETENTION.second)
            if (data.isNullOrBlank()) return null

            val decryptData = encryptor.decrypt(data)
            return safeDecode(gson, decryptData, CheckingRetention::class.java, dummyValueCheckRetention())
        }
        set(value) = preferences.commit {
            val json = value?.let { gson.toJson(it) }
            it.putString(this.profile?.userId, json?.let { encryptor.encrypt(it) ?: "" } ?: "")
        }

    /**
     * The dummyValue builders supply the fallbacks that safeDecode returns on parse failure:
     * strings are empty, player level is "0", kolFid is 0, and both retention flags are false.
     */
    private fun dummyValueAuthentication() = FIDAuthentication().apply {
        idToken = ""
        accessToken = ""
        refreshToken = ""
        expireIn = ""
        tokenType = ""
        scope = ""
    }

    private fun dummyValueFIDProfile() = FIDProfile().apply {
        sub = ""
        picture = ""
        name = ""
        email = ""
        phoneNumber = ""
    }

    private fun dummyValuePlayerInfo() = PlayerInfo().apply {
        gameServer = ""
        nickName = ""
        level = "0"
    }

    private fun dummyValueFidConfig() = FidConfig().apply {
        clientId = ""
        partnerCode = ""
        gameCode = ""
    }

    private fun dummyValueFidKol() = KolFunzy().apply {
        kolFid = 0
        gameCode = ""
    }

    private fun dummyValueCheckRetention() = CheckingRetention().apply {
        checkR1 = false
        checkR3 = false
    }
}
