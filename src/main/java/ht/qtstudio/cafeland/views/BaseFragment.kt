package ht.qtstudio.cafeland.views

import com.github.programmerr47.navigation.NavigationFragment
import ht.qtstudio.cafeland.MainActivity

/**
 * Base of the app's screens. The navigation library lays each one out from buildNavigation();
 * context is the MainActivity that hosts it, and mainActivityOrNull the same, or null while
 * detached.
 */
abstract class BaseFragment : NavigationFragment() {

    @get:JvmName("getMainActivity")
    val context: MainActivity
        get() = requireActivity() as MainActivity

    val mainActivityOrNull: MainActivity?
        get() = activity as? MainActivity
}
