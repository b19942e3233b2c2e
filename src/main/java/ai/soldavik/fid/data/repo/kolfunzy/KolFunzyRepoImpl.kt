/*
 * Builds a referral-logging request from a fresh DeviceInfo device id and the stored fidKol
 * preference, sends it through the Funzy service, and returns whether the resulting model reports
 * success.
 */
package ai.soldavik.fid.data.repo.kolfunzy

import ai.soldavik.fid.FIDPreferences
import ai.soldavik.fid.base.BaseRepo
import ai.soldavik.fid.data.repo.IKolFunzy
import ai.soldavik.fid.data.source.invokeApi
import ai.soldavik.fid.data.source.invokeFunzyService
import ai.soldavik.fid.data.source.model.kolfunzy.KolFunzyRequest
import ai.soldavik.fid.data.source.service.KolFunzyService
import ai.soldavik.fid.infras.DeviceInfo

class KolFunzyRepoImpl : BaseRepo(), IKolFunzy {

    override fun logRefAccount(): Boolean =
        invokeFunzyService(KolFunzyService::class.java).logRefAccount(
            KolFunzyRequest().apply {
                deviceId = DeviceInfo().deviceId
                // When no fidKol is stored, gameCode and kolId are sent as null instead of the
                // request being skipped.
                gameCode = FIDPreferences.fidKol?.gameCode
                kolId = FIDPreferences.fidKol?.kolFid
                osType = ANDROID_OS
            }
        ).invokeApi { _, model ->
            model.isSuccessful()
        }

    companion object {
        const val ANDROID_OS = 1
    }
}
