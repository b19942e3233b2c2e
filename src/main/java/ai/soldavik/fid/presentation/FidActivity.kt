/*
 * Hosts the SDK's screens in a single activity. It applies the configured theme, binds the header,
 * content and loading views, and picks a game-style or app-style header from the build flavor. On
 * a fresh start it reads the requested SCREEN from the launching intent and places the matching
 * fragment into the content frame. On recreation, the fragment manager restores the existing
 * fragment. Fragments drive this shell through the public methods for loading, header alerts,
 * title and header visibility, and the sizing helpers shrink the content panel on wider screens.
 */
package ai.soldavik.fid.presentation

import ai.soldavik.SoldaVikActivity
import ai.soldavik.SoldaVikLog
import ai.soldavik.fid.FID
import ai.soldavik.fid.FidConfig
import ai.soldavik.fid.R
import ai.soldavik.fid.SCREEN
import ai.soldavik.fid.common.HEADER_ALERT_TYPE
import ai.soldavik.fid.common.HeaderAlertDefault
import ai.soldavik.fid.common.getColorFromAttr
import ai.soldavik.fid.common.gone
import ai.soldavik.fid.common.hide
import ai.soldavik.fid.common.onSafeClick
import ai.soldavik.fid.common.show
import ai.soldavik.fid.infras.CodeVerifierUtil
import ai.soldavik.fid.presentation.changepassword.ChangePasswordFragment
import ai.soldavik.fid.presentation.connectaccount.ConnectAccountFragment
import ai.soldavik.fid.presentation.login.LoginFragment
import ai.soldavik.fid.presentation.register.RegisterFragment
import ai.soldavik.fid.presentation.support.menu.SupportMenuFragment
import ai.soldavik.fid.utils.KeyboardUtility
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class FidActivity : SoldaVikActivity() {
    private val TAG = FidActivity::class.java.simpleName
    private lateinit var clMainContent: ConstraintLayout
    private lateinit var llMainHeader: LinearLayoutCompat
    private lateinit var rlMainGameHeader: RelativeLayout
    private lateinit var ivHeaderLogoService: AppCompatImageView
    private lateinit var rlMainAppHeader: RelativeLayout
    private lateinit var llMainAppHeader: LinearLayoutCompat
    private lateinit var tvMainTitle: AppCompatTextView
    private lateinit var flMainContent: FrameLayout
    private lateinit var ivMainClose: AppCompatImageView
    private lateinit var ivHeaderClose: AppCompatImageView
    private lateinit var ivMainCloseApp: AppCompatImageView
    private lateinit var groupMainLoading: Group
    private lateinit var pbMainLoading: ProgressBar
    private lateinit var vMainLoadingBackground: View
    private lateinit var clMainRoot: ConstraintLayout

    /**
     * Intent extra keys; EXTRA_INTENT_SCREEN is read in onCreate as a Serializable and compared
     * against SCREEN values.
     */
    companion object {
        const val EXTRA_INTENT_SCREEN = "EXTRA_INTENT_SCREEN"
        const val EXTRA_ACCOUNT_INFO_KEY = "EXTRA_ACCOUNT_INFO_KEY"
    }

    override val language: String
        get() = FID.language.code

    override val containerId: Int
        get() = R.id.flMainContent

    override fun onCreate(savedInstanceState: Bundle?) {
        // apply the configured SDK theme
        setTheme(FID.fidTheme)

        // The theme is set before super.onCreate and setContentView so the inflated views resolve
        // their attributes from it, including R.attr.status_bar_color, which initAppUI reads.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fid_activity_fid_main)

        // Every lateinit view is bound here, so the public methods below throw
        // UninitializedPropertyAccessException if called before onCreate has run.
        clMainContent = findViewById(R.id.clMainContent)
        llMainHeader = findViewById(R.id.llMainHeader)
        rlMainGameHeader = findViewById(R.id.rlMainGameHeader)
        ivHeaderLogoService = findViewById(R.id.ivHeaderLogoService)

        rlMainAppHeader = findViewById(R.id.rlMainAppHeader)
        llMainAppHeader = findViewById(R.id.llMainAppHeader)
        tvMainTitle = findViewById(R.id.tvMainTitle)
        flMainContent = findViewById(R.id.flMainContent)
        ivMainClose = findViewById(R.id.ivMainClose)
        ivHeaderClose = findViewById(R.id.ivHeaderClose)
        ivMainCloseApp = findViewById(R.id.ivMainCloseApp)
        pbMainLoading = findViewById(R.id.pbMainLoading)
        vMainLoadingBackground = findViewById(R.id.vMainLoadingBackground)
        groupMainLoading = findViewById(R.id.groupMainLoading)
        clMainRoot = findViewById(R.id.clMainRoot)

        // FUNZY and RACING get the game header with a resized content panel, FBANG gets the app
        // header and status bar color, and any other flavor keeps the layout's default visibility.
        when (FID.flavor) {
            FidConfig.FLAVOR.FUNZY,
            FidConfig.FLAVOR.RACING -> {
                initGameUI(FID.flavor)
            }
            FidConfig.FLAVOR.FBANG -> {
                initAppUI()
            }
            else -> {
            }
        }

        // All three close icons share closeSdk, so which one the user can reach depends only on
        // the header chosen above.
        ivMainClose.onSafeClick {
            closeSdk()
        }

        ivMainCloseApp.onSafeClick {
            closeSdk()
        }

        ivHeaderClose.onSafeClick {
            closeSdk()
        }

        // consume clicks so the overlay blocks touches on the views below
        vMainLoadingBackground.setOnClickListener { }
        KeyboardUtility.dontShowKeyboard(this)
        KeyboardUtility.hideSoftKeyboard(this, clMainRoot)

        // Runs only on a fresh launch, because after recreation the fragment manager restores the
        // previous back stack and a second transaction would stack a duplicate fragment.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                val intentScreen = intent.getSerializableExtra(EXTRA_INTENT_SCREEN)
                // UPDATE_PHONE reuses ConnectAccountFragment, and a missing or unrecognized extra
                // falls back to LoginFragment.
                val fragment: FidFragment = when (intentScreen) {
                    SCREEN.LOGIN -> LoginFragment()
                    SCREEN.REGISTER -> RegisterFragment()
                    SCREEN.CONNECT_ACCOUNT -> ConnectAccountFragment()
                    SCREEN.SUPPORT -> SupportMenuFragment()
                    SCREEN.CHANGE_PASSWORD -> ChangePasswordFragment()
                    SCREEN.UPDATE_PHONE -> ConnectAccountFragment()
                    else -> LoginFragment()
                }

                // The first fragment also goes onto the back stack under its simple class name,
                // which doubles as its tag. commitAllowingStateLoss avoids the exception a plain
                // commit throws if this runs after state has been saved.
                supportFragmentManager
                    .beginTransaction()
                    .addToBackStack(fragment.javaClass.simpleName)
                    .replace(
                        R.id.flMainContent,
                        fragment,
                        fragment.javaClass.simpleName
                    )
                    .commitAllowingStateLoss()
            }
        }

        // A new code verifier is generated on every onCreate, including recreation, not only on a
        // fresh launch.
        CodeVerifierUtil.generateRandomCodeVerifier()
        SoldaVikLog.e(TAG, "onCreate")

        // Deep-link handling also runs on every onCreate, after the views are bound, with this
        // activity passed along.
        FID.handleDeepLink(intent, this)
    }

    private fun closeSdk() {
        // Every close button ends here with RESULT_CANCELED and an empty intent.
        this.setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    override fun onDestroy() {
        KeyboardUtility.dontShowKeyboard(this)
        super.onDestroy()
    }

    fun showLoading() {
        groupMainLoading.show()
    }

    fun hideLoading() {
        groupMainLoading.gone()
    }

    /**
     * Show a header alert; the background overlay blocks user interaction until the alert's callback runs
     */
    fun showHeaderAlert(
        type: HEADER_ALERT_TYPE,
        content: String?,
        itemConsumer: (() -> Unit)?
    ) {
        // The overlay is shown right after the alert and is hidden only inside the alert's
        // callback, before itemConsumer runs, so touches stay blocked until the alert invokes that
        // callback.
        HeaderAlertDefault(this) {
            vMainLoadingBackground.hide()
            itemConsumer?.invoke()
        }.show(
            content,
            type
        )
        vMainLoadingBackground.show()
    }

    /**
     * Set title for toolbar
     */
    fun setTitleId(@StringRes titleId: Int) {
        // Non-positive ids clear the title, so callers can pass 0 for no title, whereas setText
        // with an id of 0 would fail the resource lookup.
        if (titleId <= 0) {
            tvMainTitle.setText("")
        } else {
            tvMainTitle.setText(titleId)
        }
    }

    /**
     * Show toolbar
     */
    fun showHeader() {
        llMainHeader.show()
    }

    fun hideHeader() {
        llMainHeader.gone()
    }

    /**
     * Shrinks a screen-fraction ratio by smallestScreenWidthDp: 600 to 720 divides by 1.15 and 721
     * or more divides by 1.3, while narrower screens leave the else branch by returning the value
     * unchanged. For example, 0.9 gives about 0.783 at 720dp and about 0.692 at 800dp.
     */
    private fun calculateSize(value: Float): Float {
        val smallestScreenWidth = resources.configuration.smallestScreenWidthDp
        val multiplier: Float = when (smallestScreenWidth) {
            in 600..720 -> {
                1.15f
            }
            in 721..Int.MAX_VALUE -> {
                1.3f
            }
            else -> {
                return value
            }
        }
        return value / multiplier
    }

    /**
     * Width and height share one base, 0.9 in landscape and 0.88 in portrait, so the panel keeps
     * the same fraction in both directions.
     */
    fun getLandscapeWidthRatio(): Float {
        return calculateSize(0.9f)
    }

    fun getLandscapeHeightRatio(): Float {
        return calculateSize(0.9f)
    }

    fun getPortraitWidthRatio(): Float {
        return calculateSize(0.88f)
    }

    fun getPortraitHeightRatio(): Float {
        return calculateSize(0.88f)
    }

    private fun initGameUI(flavor: FidConfig.FLAVOR) {
        // The as? cast skips the resizing entirely when the params are not
        // ConstraintLayout.LayoutParams, and the orientation is read once here at creation.
        val lp = (clMainContent.layoutParams) as? ConstraintLayout.LayoutParams
        lp?.let {
            if (clMainContent.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.matchConstraintPercentHeight = getLandscapeHeightRatio()
                lp.matchConstraintPercentWidth = getLandscapeWidthRatio()
            } else {
                lp.matchConstraintPercentHeight = getPortraitHeightRatio()
                lp.matchConstraintPercentWidth = getPortraitWidthRatio()
            }
        }

        rlMainAppHeader.gone()
        rlMainGameHeader.show()
        // From onCreate only FUNZY and RACING reach this method, so on that path the close icon is
        // always shown.
        when (flavor) {
            FidConfig.FLAVOR.FUNZY,
            FidConfig.FLAVOR.RACING -> {
                ivMainClose.show()
            }
            else -> {
            }
        }
    }

    private fun initAppUI() {
        // Colors the status bar from the theme attribute, then swaps to the app header and hides
        // the game close icon, leaving the other two close icons to call closeSdk.
        window.statusBarColor = getColorFromAttr(R.attr.status_bar_color, this)
        rlMainAppHeader.show()
        rlMainGameHeader.gone()
        ivMainClose.gone()
    }


}
