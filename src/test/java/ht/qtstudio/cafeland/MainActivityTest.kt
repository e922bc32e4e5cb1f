/*
 * Drives MainActivity through ScreenTest. The first test checks that each bottom-navigation item
 * opens its screen, with the expected toolbar title and a view only that screen has. The second
 * checks the loading view's two states, and that back leaves a detail screen added over the
 * project list.
 */
package ht.qtstudio.cafeland

import android.os.Bundle
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import ht.qtstudio.cafeland.repositories.Project
import ht.qtstudio.cafeland.repositories.RentingProject
import ht.qtstudio.cafeland.views.fragment.CompareFragment
import ht.qtstudio.cafeland.views.fragment.ProjectDetailFragment
import ht.qtstudio.cafeland.views.fragment.ProjectFragment
import ht.qtstudio.cafeland.views.fragment.RentingDetailFragment
import ht.qtstudio.cafeland.views.fragment.RentingProjectFragment
import ht.qtstudio.cafeland.views.fragment.SellingProjectFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : ScreenTest() {

    @Test
    fun opensOnProjectsAndReachesTheOtherTopScreens() {
        assertTrue(screen() is ProjectFragment)
        // toolbarTitle reads the Toolbar that is the first child of the screen's root view.
        assertEquals("Bất động sản", toolbarTitle())
        assertNotNull(view<View>(R.id.project_list))

        navigate(R.id.nav_renting)
        assertTrue(screen() is RentingProjectFragment)
        assertEquals("Bất động sản", toolbarTitle())
        assertNotNull(view<DrawerLayout>(R.id.drawer_menu_layout))

        navigate(R.id.nav_selling)
        assertTrue(screen() is SellingProjectFragment)
        assertEquals("Bất động sản", toolbarTitle())
        assertNotNull(view<DrawerLayout>(R.id.drawer_menu_layout))

        navigate(R.id.nav_compare)
        assertTrue(screen() is CompareFragment)
        assertEquals("So sánh dự án", toolbarTitle())
        assertNotNull(view<SearchableSpinner>(R.id.spinner_province2))
    }

    @Test
    fun showsLoadingAndBackLeavesADetailScreen() {
        val loading = activity.findViewById<View>(R.id.loading)
        activity.showLoading()
        assertEquals(View.VISIBLE, loading.visibility)
        activity.hideLoading()
        assertEquals(View.GONE, loading.visibility)

        // RENTING_DATA and PROJECT_DATA are read from the fragment instances, and each model goes
        // in as a Serializable argument before its fragment is shown.
        val listing = RentingDetailFragment()
        listing.arguments = Bundle().apply {
            putSerializable(listing.RENTING_DATA, RentingProject("Văn phòng", "", "", "", "", "van-phong-pr101", "", ""))
        }
        val project = ProjectDetailFragment()
        project.arguments = Bundle().apply {
            putSerializable(project.PROJECT_DATA, Project("2561", "Căn hộ Mỹ Đình Xanh", "", "", "", "", "${sites.address}cafeland/du-an/2561"))
        }
        for (detail in listOf(listing, project)) {
            // false puts the detail over the list on the back stack, so the container's current
            // fragment becomes the detail and back must pop back to ProjectFragment.
            activity.changeFragment(detail, false)
            // commit only schedules the transaction; running it now lets screen() see the detail.
            activity.supportFragmentManager.executePendingTransactions()
            assertTrue(screen() === detail)
            // The detail arrives while the screen has not had its turn yet, and back comes first.
            Thread.sleep(500)
            activity.onBackPressed()
            activity.supportFragmentManager.executePendingTransactions()
            // idle runs 250 ms of the clock, so what the pop and the detail posted has finished
            // before the check.
            idle()
            assertTrue(screen() is ProjectFragment)
        }
    }
}
