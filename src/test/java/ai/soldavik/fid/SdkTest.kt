package ai.soldavik.fid

import ai.soldavik.example.ExampleGameActivity
import ai.soldavik.stubs.server.StubServer
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ai.soldavik.fid.presentation.FidActivity
import java.time.Duration

/**
 * Base of the tests that go through the SDK's screens as a game opens them: one server stand-in
 * for the whole run, the SDK initialised by the example game, FidActivity started by its launcher.
 */
abstract class SdkTest {
    lateinit var game: ExampleGameActivity
    lateinit var sdk: ActivityController<FidActivity>
    val server: StubServer get() = SERVER
    val activity: FidActivity get() = sdk.get()

    @Before
    fun startGame() {
        game = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
        FID.config.serverUrl = URL
        FID.loginBoard = null
    }

    fun open(screen: SCREEN, flavor: FidConfig.FLAVOR? = null): FidActivity {
        flavor?.let { FID.init(game, it); FID.config.serverUrl = URL }
        game.open(screen)
        sdk = game.startSdk()
        return activity
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds (work on the IO
     * dispatcher and the server goes on meanwhile). It gives up only once both the machine's clock
     * and the looper's have moved on by the timeout, so a slow or stalled machine does not cut the
     * screens' own time short.
     */
    fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        val looperEnd = SystemClock.uptimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end && SystemClock.uptimeMillis() > looperEnd) fail("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Waits until FidActivity finishes, then hands its result to the game.
     */
    fun finishIntoGame() {
        waitUntil { activity.isFinishing }
        game.returnFrom(sdk)
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun click(id: Int) {
        view<View>(id).performClick()
        ExampleGameActivity.idle()
    }

    fun type(id: Int, text: String) {
        view<TextView>(id).text = text
        ExampleGameActivity.idle()
    }

    /**
     * The text of the header alert on screen, null without one.
     */
    fun alertText(): String? = activity.findViewById<TextView>(R.id.tvHeaderAlert)?.text?.toString()

    companion object {
        private val SERVER = StubServer()
        private val URL = SERVER.start()
    }
}
