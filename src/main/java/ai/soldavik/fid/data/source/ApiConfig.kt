/*
 * Holds the endpoint bases and request helpers that the Retrofit configurations share. URLs are
 * resolved on each call from FID's domain, config and language. A Base64 tracking header is
 * rebuilt from device and config data on every read. It also maps GameError.STATUS values to the
 * numeric codes of two support backends and formats support subjects and replies by FID.flavor.
 */
package ai.soldavik.fid.data.source

import ai.soldavik.fid.FID
import ai.soldavik.fid.FidConfig
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.infras.DeviceInfo

import android.util.Base64

import org.json.JSONObject

@Suppress("SpellCheckingInspection")
internal object ApiConfig {
    const val DEV_URL = "https://id-dev.identity.example"
    const val INTERNAL_URL = "https://id-internal-dev.identity.example"
    const val RELEASE_URL = "https://id.identity.example"

    const val FUNZY_RELEASE_DOMAIN_URL = "https://api.gameportal.example"
    const val FUNZY_DOMAIN_URL = "https://api.dev.gameportal.example"

    const val STRINGEE_PATH = "v1/api/stringeex/"
    const val STRINGEE_DOMAIN = "https://api.helpdesk.example/$STRINGEE_PATH"

    const val CAPTCHA_REDIRECT = "fid://captcha_done"

    fun getAuthenticationUrl(): String = FID.domain

    /**
     * The returnurl parameter is left empty, so callers must append the return target; the
     * language is read from FID.language each time.
     */
    val captchaUrl: String
        get() = "${FID.domain}home/captcha?l=${FID.language.code}&returnurl="

    fun getTermUrl(backgroundColor: String, textColor: String) =
        "${FID.domain}Home/Policy?bg=${backgroundColor}&color=${textColor}&l=${FID.language.code}"

    /**
     * A non-blank serverUrl overrides the environment; otherwise DEV and INTERNAL share the dev
     * domain and every other environment gets the release domain.
     */
    fun getFunzyDomain(): String = FID.config.serverUrl.ifBlank {
            when (FID.config.environment) {
                FidConfig.ENVIRONMENT.DEV, FidConfig.ENVIRONMENT.INTERNAL -> FUNZY_DOMAIN_URL
                else -> FUNZY_RELEASE_DOMAIN_URL
            }
        }
    /**
     * Recomputed on every access with a new DeviceInfo; NO_WRAP keeps the Base64 text on one line,
     * since header values cannot contain line breaks.
     */
    val trackingHeader: String
        get() {
            val deviceInfo = DeviceInfo()
            val json = JSONObject()
            json.put("game_code", FID.config.gameCode)
            json.put("device_id", deviceInfo.deviceId)
            json.put("sdk_version", "1.1.0")
            json.put("bundle_id", FID.bundleId)
            json.put("device_model", deviceInfo.deviceName)
            json.put("device_os", "android")
            json.put("os_version", deviceInfo.buildVersionName)
            json.put("client_id", FID.config.clientId)

            return Base64.encodeToString(json.toString().toByteArray(), Base64.NO_WRAP)
        }

    /**
     * PROCESSING, PENDING and any other non-CREATED, non-DONE status collapse to 1.
     */
    fun getSoldavikSupportStatusValue(status: GameError.STATUS) = when (status) {
        GameError.STATUS.CREATED -> 0
        GameError.STATUS.DONE -> 2
        else -> 1
    }

    /**
     * There is no else branch, so this when must be exhaustive over STATUS; adding a status
     * constant breaks compilation until it is mapped here.
     */
    fun getStringeeSupportStatusValue(status: GameError.STATUS) = when (status) {
        GameError.STATUS.CREATED -> 0
        GameError.STATUS.PROCESSING -> 1
        GameError.STATUS.PENDING -> 2
        GameError.STATUS.DONE -> 3
    }

    val stringeeProject: String
        get() = when (FID.flavor) {
            FidConfig.FLAVOR.FBANG -> "FBANG"
            else -> "FUNZY"
        }

    /**
     * For example, "Login fails" under FBANG becomes "[FBANG] Login fails"; any other flavor gets
     * the [FUNZY] prefix.
     */
    fun getStringeeSubject(content: String) =
        "${when (FID.flavor) {
            FidConfig.FLAVOR.FBANG -> "[FBANG]"
            else -> "[FUNZY]"
        }} $content"

    /**
     * Content "Hi" with images [a, b] gives "Hi ", a newline, then "label_images:a;b"; an empty
     * list leaves just "Hi " with its trailing space.
     */
    fun getStringeeReplyContent(content: String?, imageUriList: List<String>) =
        "$content ${if (imageUriList.isNotEmpty()) "\nlabel_images:${imageUriList.joinToString(";")}" else ""}"

    /**
     * serverUrl is joined directly to the path, so it must end with a slash to form a valid base
     * URL.
     */
    fun getStringeeDomain(): String =
        if (FID.config.serverUrl.isBlank()) STRINGEE_DOMAIN else FID.config.serverUrl + STRINGEE_PATH
}
