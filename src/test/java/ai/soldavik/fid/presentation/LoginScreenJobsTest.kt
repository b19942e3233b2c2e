/*
 * Covers side jobs of the login screen against the stub server: the play-now guest sign-in tied to
 * the device id, a refused guest login, a referral link posted after login, the policy page with
 * theme colours and language, and picking a country code. The referral test starts FidActivity
 * itself with a view intent instead of going through the example game.
 */
package ai.soldavik.fid.presentation

import ai.soldavik.fid.FIDResult
import ai.soldavik.fid.R
import ai.soldavik.fid.SCREEN
import ai.soldavik.fid.SdkTest
import ai.soldavik.fid.common.widget.EditTextView
import ai.soldavik.fid.presentation.common.CountryCodeDialog
import ai.soldavik.fid.presentation.common.WebViewFragment
import ai.soldavik.fid.presentation.login.LoginFragment
import ai.soldavik.fid.presentation.login.LoginBoard
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginScreenJobsTest : SdkTest() {

    private fun playNow(): FIDResult<*>? {
        open(SCREEN.LOGIN)
        click(R.id.llLoginQuickLogin)
        finishIntoGame()
        return game.result
    }

    private fun currentFragment() = activity.supportFragmentManager.findFragmentById(R.id.flMainContent)

    @Test
    fun playNowSignsTheDeviceInAsTheSameGuestEachTime() {
        // Fixing ANDROID_ID makes both play-now sign-ins come from the same device.
        Settings.Secure.putString(game.contentResolver, Settings.Secure.ANDROID_ID, "device-0001")
        val first = playNow()
        assertEquals(FIDResult.RESULT_TYPE.SUCCESS, first?.type)
        val guest = game.result?.data!!
        assertFalse(guest.authentication!!.isGuestAccount())
        // The second play-now must return the same sub as the first, so one device maps onto one
        // account.
        assertEquals(guest.profile?.sub, (playNow()?.data as ai.soldavik.fid.domain.model.userinfo.FIDUser).profile?.sub)
    }

    @Test
    fun aRefusedGuestLoginShowsTheMessageAndReachesTheLoginBoard() {
        val failures = mutableListOf<Any?>()
        // The login board observer records each failure message the SDK publishes.
        FID_loginBoard { _, message -> failures.add(message) }
        // The server refuses guest logins here, and finally turns them back on because the server
        // is shared by the whole run.
        server.guestLoginEnabled = false
        try {
            open(SCREEN.LOGIN)
            click(R.id.llLoginQuickLogin)
            waitUntil { alertText() != null }
        } finally {
            server.guestLoginEnabled = true
        }
        assertEquals(listOf<Any?>(alertText()), failures)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aReferralLinkIsPostedAfterTheLogin() {
        server.createAccount("84912000011", "secret123")
        // The referral id and game code ride on the link's query; kolFid=77 must come out as kolId
        // 77 in the server's referral log.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/ref?kolFid=77&gameCode=DEMO"))
            .putExtra(FidActivity.EXTRA_INTENT_SCREEN, SCREEN.LOGIN)
        // The activity is built directly instead of through open, so the intent carrying the link
        // is what starts FidActivity.
        sdk = Robolectric.buildActivity(FidActivity::class.java, link).setup()
        waitUntil { view<TextView>(R.id.tvPhoneInputFlagName).text.isNotEmpty() }
        type(R.id.edtPhoneInputPhoneNumber, "0912000011")
        view<EditTextView>(R.id.etvLoginPassword).content = "secret123"
        click(R.id.btnLoginConfirm)
        waitUntil { server.refAccountLogs.any { it.get("kolId")?.asInt == 77 } }
        assertEquals("DEMO", server.refAccountLogs.last().get("gameCode").asString)
    }

    @Test
    fun thePolicyPageCarriesTheThemeColoursAndLanguageAndBackReturnsToLogin() {
        open(SCREEN.LOGIN)
        click(R.id.tvLoginPolicy)
        waitUntil { currentFragment() is WebViewFragment }
        val url = Uri.parse(shadowOf(view<WebView>(R.id.wvWebView)).lastLoadedUrl)
        // A colour resource read as a string comes out as #AARRGGBB. Dropping the first three
        // characters leaves the RRGGBB hex, so #FF112233 gives 112233.
        val background = activity.getString(R.color.fid_white).substring(3)
        assertEquals("/Home/Policy", url.path)
        assertEquals(background, url.getQueryParameter("bg"))
        assertEquals(activity.getString(R.color.fid_text_primary).substring(3), url.getQueryParameter("color"))
        assertEquals("en", url.getQueryParameter("l"))
        click(R.id.btnWebViewBack)
        waitUntil { currentFragment() is LoginFragment }
    }

    @Test
    fun aPickedCountryCodeGoesBeforeTheNumberInTheLogin() {
        server.createAccount("16505550123", "secret123")
        open(SCREEN.LOGIN)
        waitUntil { view<TextView>(R.id.tvPhoneInputFlagName).text.isNotEmpty() }
        click(R.id.llPhoneInputFlag)
        val login = currentFragment()!!
        val dialog = login.childFragmentManager.findFragmentByTag(CountryCodeDialog::class.java.simpleName) as CountryCodeDialog
        val rows = dialog.requireView().findViewById<RecyclerView>(R.id.rclvCountryCodeDlg)
        // Measuring and laying the list out in a 1000 by 2000 box creates the row view holders
        // that the search below reads.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 2000)
        // The row is found by text containing +1, searched through nested layouts by findText. The
        // !! on each holder relies on every row fitting in that box.
        val us = (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { row -> (row as? android.view.ViewGroup)?.let { findText(it, "+1") } == true }
        us.performClick()
        waitUntil { dialog.isRemoving || !dialog.isAdded }
        type(R.id.edtPhoneInputPhoneNumber, "6505550123")
        view<EditTextView>(R.id.etvLoginPassword).content = "secret123"
        click(R.id.btnLoginConfirm)
        finishIntoGame()
        // The picked code 1 goes before the typed 6505550123, giving 16505550123.
        assertEquals("16505550123", game.result?.data?.profile?.phoneNumber)
    }

    /**
     * Searches depth first for a TextView whose text contains the given text, recursing into
     * nested groups.
     */
    private fun findText(group: android.view.ViewGroup, text: String): Boolean =
        (0 until group.childCount).map { group.getChildAt(it) }.any {
            (it as? TextView)?.text?.contains(text) == true || (it is android.view.ViewGroup && findText(it, text))
        }

    @Suppress("TestFunctionName")
    private fun FID_loginBoard(observer: java.util.Observer) {
        ai.soldavik.fid.FID.loginBoard = LoginBoard().apply { addObserver(observer) }
    }
}
