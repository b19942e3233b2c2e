/*
 * Checks that each SCREEN value opens its first fragment in FidActivity's main content with the
 * matching header, and that the close buttons of two flavors finish with a cancel result for the
 * game. assertOpens either goes through SdkTest.open or, for a null screen, builds FidActivity
 * from an empty Intent, then compares the fragment's exact class, a view it must contain and the
 * header title or its absence. assertClosesWithACancel opens login in a flavor, checks which
 * header shows, taps close and reads the game's result.
 */
package ai.soldavik.fid.presentation

import ai.soldavik.fid.FIDResult
import ai.soldavik.fid.FidConfig
import ai.soldavik.fid.R
import ai.soldavik.fid.SCREEN
import ai.soldavik.fid.SdkTest
import ai.soldavik.fid.presentation.changepassword.ChangePasswordFragment
import ai.soldavik.fid.presentation.connectaccount.ConnectAccountFragment
import ai.soldavik.fid.presentation.login.LoginFragment
import ai.soldavik.fid.presentation.register.RegisterFragment
import ai.soldavik.fid.presentation.support.menu.SupportMenuFragment
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensTest : SdkTest() {

    private fun assertOpens(screen: SCREEN?, fragment: Class<*>, viewId: Int, title: Int?) {
        // A null screen builds the activity with an empty Intent, so no screen extra is given and
        // the default screen is what opens.
        if (screen != null) open(screen) else sdk = Robolectric.buildActivity(FidActivity::class.java, Intent()).setup()
        // The fragment may be attached after setup returns, so its presence is awaited before the
        // class is compared.
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.flMainContent) != null }
        // Compares javaClass exactly, so a subclass of the expected fragment would fail.
        assertEquals(fragment, activity.supportFragmentManager.findFragmentById(R.id.flMainContent)!!.javaClass)
        assertNotNull(view<View>(viewId))
        // A null title means the screen shows no main header at all, as SUPPORT expects.
        if (title != null) {
            assertEquals(View.VISIBLE, view<View>(R.id.llMainHeader).visibility)
            assertEquals(activity.getString(title), view<TextView>(R.id.tvMainTitle).text.toString())
        } else {
            assertEquals(View.GONE, view<View>(R.id.llMainHeader).visibility)
        }
    }

    @Test
    fun opensTheFirstScreenOfEachScreenValue() {
        assertOpens(SCREEN.LOGIN, LoginFragment::class.java, R.id.btnLoginConfirm, R.string.fid_login_title)
        assertOpens(SCREEN.REGISTER, RegisterFragment::class.java, R.id.btnRegisterConfirm, R.string.fid_register_title)
        assertOpens(SCREEN.CONNECT_ACCOUNT, ConnectAccountFragment::class.java, R.id.btnConnectAccountConfirm, R.string.fid_update_phone)
        // UPDATE_PHONE opens the same fragment class as CONNECT_ACCOUNT, so a different view, the
        // phone input, is checked here.
        assertOpens(SCREEN.UPDATE_PHONE, ConnectAccountFragment::class.java, R.id.piConnectAccountPhone, R.string.fid_update_phone)
        assertOpens(SCREEN.CHANGE_PASSWORD, ChangePasswordFragment::class.java, R.id.btnChangePasswordConfirm, R.string.fid_change_password)
        assertOpens(SCREEN.SUPPORT, SupportMenuFragment::class.java, R.id.rclvSupportMenu, null)
        // No screen value falls back to the login screen.
        assertOpens(null, LoginFragment::class.java, R.id.btnLoginConfirm, R.string.fid_login_title)
    }

    private fun assertClosesWithACancel(flavor: FidConfig.FLAVOR, header: Int, hidden: Int, close: Int) {
        open(SCREEN.LOGIN, flavor)
        // For a flavor, header must show and hidden must be gone; close is then the button tapped
        // in the visible header.
        assertEquals(View.VISIBLE, view<View>(header).visibility)
        assertEquals(View.GONE, view<View>(hidden).visibility)
        click(close)
        finishIntoGame()
        assertEquals(FIDResult.RESULT_TYPE.CANCEL, game.result?.type)
    }

    @Test
    fun theGameHeaderClosesWithACancel() {
        assertClosesWithACancel(FidConfig.FLAVOR.FUNZY, R.id.rlMainGameHeader, R.id.rlMainAppHeader, R.id.ivMainClose)
    }

    @Test
    fun theAppHeaderOfFbangClosesWithACancel() {
        // In FBANG the app header shows and the game header's close icon is gone, so the app
        // header's own close is tapped.
        assertClosesWithACancel(FidConfig.FLAVOR.FBANG, R.id.rlMainAppHeader, R.id.ivMainClose, R.id.ivMainCloseApp)
    }
}
