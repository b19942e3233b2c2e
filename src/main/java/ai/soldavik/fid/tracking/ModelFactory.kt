/*
 * Builds the default parameter set for tracking events when the method is called. It reads device
 * details, the SDK settings in FID.config, and the stored player and profile from FIDPreferences.
 */
package ai.soldavik.fid.tracking

import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.infras.DeviceInfo
import ai.soldavik.fid.tracking.model.DefaultParamTracking

object ModelFactory {
    fun createTrackingDefaultParam(
        extraData : String = ""
    ) : DefaultParamTracking {
        val deviceInfo = DeviceInfo()
        val defaultParamTracking =  DefaultParamTracking()
        defaultParamTracking.packageName = deviceInfo.getPackageName()
        defaultParamTracking.clientId = FID.config.clientId
        defaultParamTracking.gameVersion = deviceInfo.gameVersion
        // The SDK version is a fixed literal and is not read from the config.
        defaultParamTracking.sdkVersion = "1.1.0"
        defaultParamTracking.characterId = ""
        // When no player info is stored, the name, level and server become empty strings, so they
        // are never null.
        defaultParamTracking.characterName = FIDPreferences.playerInfo?.nickName ?: ""
        defaultParamTracking.characterLevel = FIDPreferences.playerInfo?.level ?: ""
        defaultParamTracking.serverId = FIDPreferences.playerInfo?.gameServer ?: ""
        // Unlike the player fields, userId is left null when no profile is stored.
        defaultParamTracking.userId = FIDPreferences.profile?.userId
        defaultParamTracking.os = deviceInfo.os
        defaultParamTracking.osVersion = deviceInfo.osVersion
        defaultParamTracking.deviceName = deviceInfo.deviceName
        defaultParamTracking.deviceModel = deviceInfo.deviceModel
        defaultParamTracking.networkType = deviceInfo.network
        defaultParamTracking.ip = deviceInfo.getIPLan(true)
        defaultParamTracking.manufactory = deviceInfo.getManufacturer()
        defaultParamTracking.emutor = deviceInfo.isEmulator()
        // The time is epoch milliseconds written as a decimal string, taken when this method runs.
        defaultParamTracking.time = System.currentTimeMillis().toString()
        defaultParamTracking.partnerCode = FID.config.partnerCode
        defaultParamTracking.gameCode = FID.config.gameCode
        defaultParamTracking.scope = FID.config.scope
        defaultParamTracking.extraData = extraData
        // Looking up the mobile carrier needs a Context, so the field keeps its default when
        // FID.applicationContext is null.
        FID.applicationContext?.let {
            defaultParamTracking.mobileCarrier = deviceInfo.getMobileCarrier(it)
        }
        return defaultParamTracking
    }
}
