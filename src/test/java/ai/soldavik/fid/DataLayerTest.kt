/*
 * Checks the data layer below the screens. Login and user info JSON must map onto the domain
 * models, and the stored session must survive a re-init without its token in plain text. The token
 * authenticator must give up on a 401 when no session is stored. Robolectric supplies the
 * application context that the preferences need.
 */
package ai.soldavik.fid

import ai.soldavik.fid.data.source.TokenAuthenticator
import ai.soldavik.fid.data.source.model.authentication.LoginResponse
import ai.soldavik.fid.data.source.model.converter.Mappers
import ai.soldavik.fid.data.source.model.converter.UserInfoResponseToUserInfo
import ai.soldavik.fid.data.source.model.userinfo.UserInfoResponse
import ai.soldavik.fid.domain.model.authentication.FIDAuthentication
import android.content.Context
import com.google.gson.Gson
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun tokenAndUserInfoResponsesMapOntoTheDomainModels() {
        val login = Gson().fromJson(
            """{"id_token":"id","access_token":"a.b.c","refresh_token":"r","scope":"openid","token_type":"Bearer"}""",
            LoginResponse::class.java
        )
        // Each token from the snake_case JSON must land on its own field of the domain model; a
        // swap between any two of them fails here.
        val authentication = Mappers.loginResponseToFTSDKAuthentication(login)
        assertEquals("a.b.c", authentication.accessToken)
        assertEquals("r", authentication.refreshToken)
        assertEquals("id", authentication.idToken)

        val userInfo = Gson().fromJson(
            """{"sub":"42","phone_number":"84901234567","ekyc_verified":true,"created_at":1700000000,
               "card_info":{"citizen_id":"0123","type_id":2}}""",
            UserInfoResponse::class.java
        )
        val profile = UserInfoResponseToUserInfo().convert(userInfo)
        assertEquals("42", profile.userId)
        // isLinkedAccount must hold for this user info, which has a phone number and card info but
        // no email.
        assertTrue(profile.isLinkedAccount())
        assertTrue(profile.ekycVerified)
        assertEquals(1700000000L, profile.createdAt)
        assertEquals("0123", profile.cardInfo?.citizenId)
        // no email in user info: the target keeps its default
        assertNull(profile.email)
    }

    @Test
    fun preferencesKeepTheSessionEncryptedAcrossARestart() {
        FIDPreferences.init(context)
        FIDPreferences.authentication = FIDAuthentication().apply { accessToken = "secret-token" }

        // Reads every raw value in the preferences file to prove the token is not stored as plain
        // text.
        val stored = context.getSharedPreferences("ai.soldavik.fid", Context.MODE_PRIVATE).all.values.joinToString()
        assertFalse(stored.contains("secret-token"))

        // A second init acts as a restart: the token must be read back from storage and decrypted.
        FIDPreferences.init(context)
        assertEquals("secret-token", FIDPreferences.authentication?.accessToken)

        FIDPreferences.authentication = null
        assertNull(FIDPreferences.authentication)
    }

    @Test
    fun a401WithNoStoredSessionIsHandedBackInsteadOfRetried() {
        FIDPreferences.init(context)
        FIDPreferences.authentication = null
        val request = Request.Builder().url("http://127.0.0.1/api").header("Authorization", "Bearer old").build()
        val unauthorized = Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(401).message("").build()
        // With no stored session there is nothing to refresh with, so the authenticator returns
        // null and OkHttp hands the 401 back to the caller instead of retrying.
        assertNull(TokenAuthenticator("old").authenticate(null, unauthorized))
    }
}
