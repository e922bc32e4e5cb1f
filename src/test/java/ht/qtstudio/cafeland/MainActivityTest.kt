package ht.qtstudio.cafeland

import android.os.Bundle
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import ht.qtstudio.cafeland.repositories.RentingProject
import ht.qtstudio.cafeland.views.fragment.CompareFragment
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

        val detail = RentingDetailFragment()
        detail.arguments = Bundle().apply {
            putSerializable(detail.RENTING_DATA, RentingProject("Văn phòng", "", "", "", "", "van-phong-pr101", "", ""))
        }
        activity.changeFragment(detail, false)
        idle()
        assertTrue(screen() is RentingDetailFragment)
        activity.onBackPressed()
        idle()
        assertTrue(screen() is ProjectFragment)
    }
}
