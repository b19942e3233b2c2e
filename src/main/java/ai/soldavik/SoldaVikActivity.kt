/*
 * Fixes the activity's locale to language and its font scale to 1.0 before the base context
 * attaches, and runs all fragment navigation through one container. navigate uses a fragment
 * class's simple name as both its tag and its back-stack name. If a fragment with that tag is
 * found, navigate pops back to its entry instead of adding another. For example, with stack A, B,
 * C, navigating to B leaves A, B. popBackFragment and clearFragmentStack unwind that same back
 * stack.
 */
package ai.soldavik

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.util.Locale

abstract class SoldaVikActivity : FragmentActivity() {

    /**
     * View id of the container whose content each navigate replaces.
     */
    abstract val containerId: Int
    abstract val language: String

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun attachBaseContext(newBase: Context?) {
        // applyOverrideConfiguration has to run before any resources are read, so the override is
        // built here, ahead of super.attachBaseContext. Fixing fontScale at 1.0 ignores the system
        // text-size setting.
        val override = Configuration(newBase?.resources?.configuration)
        override.fontScale = 1.0f
        override.setLocale(Locale(language))
        applyOverrideConfiguration(override)
        super.attachBaseContext(newBase)
    }

    fun navigate(fragment: SoldaVikFragment) {
        // Only the class and arguments are passed on, so the given instance is never added itself;
        // a new one is built from its class.
        navigate(fragment::class.java, fragment.arguments)
    }

    fun navigate(
        fragmentClass: Class<out SoldaVikFragment>,
        bundle: Bundle?,
    ) {
        val fragmentInstance =
            supportFragmentManager.findFragmentByTag(fragmentClass.simpleName)
        if (fragmentInstance != null) {
            // The bundle is not applied in this case; the existing fragment keeps its own
            // arguments.
            popBackFragment(fragmentInstance::class.java.simpleName)
        } else {
            supportFragmentManager.beginTransaction()
                .replace(
                    containerId,
                    fragmentClass,
                    bundle,
                    fragmentClass.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(fragmentClass.simpleName)
                .commitAllowingStateLoss()
        }
    }

    fun popBackFragment(tag: String? = null) {
        // With one entry left, a plain back finishes the activity rather than leaving the container
        // empty; popping back to a tag keeps that entry.
        if (tag == null && supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else
            tag?.let {
                supportFragmentManager.popBackStack(it, 0)
            } ?: supportFragmentManager.popBackStack()
    }

    fun clearFragmentStack() {
        // A null name pops every entry, whatever their ids.
        supportFragmentManager.popBackStackImmediate(
            null,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
    }
}
