package ht.qtstudio.cafeland

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import ht.qtstudio.cafeland.views.fragment.CompareFragment
import ht.qtstudio.cafeland.views.fragment.ProjectFragment
import ht.qtstudio.cafeland.views.fragment.RentingProjectFragment
import ht.qtstudio.cafeland.views.fragment.SellingProjectFragment

/**
 * Hosts the screens: the four top screens are reached from the bottom navigation, and opens on
 * the project list.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener { item ->
            val screen = when (item.itemId) {
                R.id.nav_renting -> RentingProjectFragment()
                R.id.nav_selling -> SellingProjectFragment()
                R.id.nav_compare -> CompareFragment()
                else -> ProjectFragment()
            }
            changeFragment(screen, true)
            true
        }
        if (savedInstanceState == null) {
            changeFragment(ProjectFragment(), true)
        }
    }

    /**
     * Shows the fragment. A top screen (isTopScreen) replaces everything; any other one, such as a
     * detail screen, goes over the current screen, which is hidden as it is, on the back stack, so
     * back leaves it again and shows that screen unchanged.
     */
    fun changeFragment(fragment: Fragment, isTopScreen: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        if (isTopScreen) {
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            transaction.replace(R.id.container, fragment)
        } else {
            transaction.hide(supportFragmentManager.findFragmentById(R.id.container)!!)
                .add(R.id.container, fragment).addToBackStack(null)
        }
        transaction.commit()
    }

    fun showLoading() {
        findViewById<View>(R.id.loading).visibility = View.VISIBLE
    }

    fun hideLoading() {
        findViewById<View>(R.id.loading).visibility = View.GONE
    }
}
