/*
 * Checks that reporting a character through FID reaches both the stub server's player log and the
 * default tracking parameters.
 */
package ai.soldavik.fid

import ai.soldavik.fid.domain.model.payment.PlayerInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameCallsTest : SdkTest() {

    @Test
    fun theReportedCharacterReachesThePortalAndTracking() {
        var reported: Boolean? = null
        FID.reportCharacter(PlayerInfo().apply { gameServer = "S7"; nickName = "Hero"; level = "12" }, object : FIDCallBack<Boolean> {
            override fun onSuccess(result: Boolean) {
                reported = result
            }

            override fun onFail(error: String?) {
                reported = false
            }
        })
        // The callback arrives asynchronously, so the looper runs until either branch sets the
        // result.
        waitUntil { reported != null }
        assertEquals(true, reported)
        val log = server.playerLogs.last()
        assertEquals("Hero", log.get("NickName").asString)
        assertEquals("S7", log.get("GameServer").asString)
        // GameCode is not set on the PlayerInfo, so the SDK must fill it in.
        assertEquals("DEMO", log.get("GameCode").asString)
        // The reported nickname must also become characterName in the default tracking parameters.
        assertEquals("Hero", ai.soldavik.fid.tracking.ModelFactory.createTrackingDefaultParam().characterName)
    }
}
