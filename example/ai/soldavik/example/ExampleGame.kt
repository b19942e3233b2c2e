// A short example game: the host's part of the SDK, run under Robolectric (the Android host here).
//   mvn -B test -Dtest=ExampleGame [-Dscreen=REGISTER]
// It starts the server stand-in on the address that fid_config.json names, initialises the SDK,
// registers the launcher, opens the screen (LOGIN by default), prints which screen opened, closes it
// as a player would and prints the FIDResult the game gets.
package ai.soldavik.example

import ai.soldavik.fid.FID
import ai.soldavik.fid.FIDResult
import ai.soldavik.fid.FidConfig
import ai.soldavik.fid.R
import ai.soldavik.fid.SCREEN
import ai.soldavik.fid.domain.model.userinfo.FIDUser
import ai.soldavik.fid.presentation.FIDLauncher
import ai.soldavik.fid.presentation.FidActivity
import ai.soldavik.stubs.server.StubServer
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The game's activity: it initialises the SDK and opens its screens through the launcher.
 */
class ExampleGameActivity : FragmentActivity() {
    private val launcher = FIDLauncher()
    var result: FIDResult<FIDUser>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FID.init(this, FidConfig.FLAVOR.FUNZY)
        launcher.register(this)
    }

    fun open(screen: SCREEN) {
        launcher.launch(screen) { result = it }
    }

    /**
     * What the device does: starts the activity the launcher asked for.
     */
    fun startSdk(): ActivityController<FidActivity> {
        val intent = shadowOf(this).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(FidActivity::class.java, intent).setup().also { idle() }
    }

    /**
     * What the device does when FidActivity finishes: hands its result back to the launcher.
     */
    fun returnFrom(sdk: ActivityController<FidActivity>) {
        val finished = shadowOf(sdk.get())
        shadowOf(this).receiveResult(sdk.intent, finished.resultCode, finished.resultIntent ?: Intent())
    }

    companion object {
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
    }
}

@RunWith(RobolectricTestRunner::class)
class ExampleGame {
    @Test
    fun run() {
        val server = StubServer()
        val game = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
        server.start(Uri.parse(FID.config.serverUrl).port)
        try {
            val screen = SCREEN.valueOf(System.getProperty("screen") ?: SCREEN.LOGIN.name)
            game.open(screen)
            val sdk = game.startSdk()
            val fragment = sdk.get().supportFragmentManager.findFragmentById(R.id.flMainContent)
            println("Opened $screen: ${fragment?.javaClass?.simpleName}")
            sdk.get().findViewById<View>(R.id.ivMainClose).performClick()
            ExampleGameActivity.idle()
            game.returnFrom(sdk)
            println("FIDResult: ${game.result?.type} ${game.result?.data?.profile?.phoneNumber ?: ""}")
        } finally {
            server.stop()
        }
    }
}
