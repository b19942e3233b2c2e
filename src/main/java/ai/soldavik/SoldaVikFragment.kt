/*
 * Base fragment that forwards navigation, back-stack and keyboard calls to the host
 * SoldaVikActivity captured in onAttach. Once its view exists, it registers a back callback, so a
 * system back press runs onBackPress. By default onBackPress pops the activity's back stack, and
 * subclasses can override it.
 */
package ai.soldavik

import ai.soldavik.fid.common.getContextInFragment
import ai.soldavik.fid.utils.KeyboardUtility
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

abstract class SoldaVikFragment : Fragment() {

    // Getter renamed on the JVM to avoid clashing with Fragment.getActivity()
    @get:JvmName("getSoldaVikActivity")
    lateinit var activity: SoldaVikActivity

    /**
     * activity stays unset unless the host is an SoldaVikActivity, and then every helper here throws
     * on access.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SoldaVikActivity) {
            activity = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The callback is bound to viewLifecycleOwner, so it is removed when the view is destroyed
        // and registered again with each new view.
        setBackPressedDispatcher()
    }

    open fun onBackPress() {
        popBack()
    }

    fun navigate(fragment: SoldaVikFragment) {
        activity.navigate(fragment)
    }

    fun navigate(
        fragmentClass: Class<out SoldaVikFragment>,
        bundle: Bundle,
    ) {
        activity.navigate(fragmentClass, bundle)
    }

    fun popBack(tag: String? = null) {
        activity.popBackFragment(tag)
    }

    fun showKeyboard() {
        KeyboardUtility.showKeyBoard(activity)
    }

    fun hideKeyboard() {
        KeyboardUtility.hideSoftKeyboard(activity)
    }

    fun clearFragmentStack() {
        activity.clearFragmentStack()
    }

    private fun setBackPressedDispatcher() {
        // Enabled from creation, so while the view is alive it takes back presses ahead of the
        // activity's default handling.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPress()
            }
        }
        getContextInFragment {
            it.onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
        }

    }
}
