/*
 * Drives the renting and selling listing screens against the replaced listing site. It covers the
 * first fetch and its row texts, and the filter drawer opening and closing from the toolbar
 * action. It checks searches built from spinners and range presets through their request paths, a
 * detail screen with its images, contact and similar listings, and back from a detail keeping a
 * search result.
 */
package ht.qtstudio.cafeland.views.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import ht.qtstudio.cafeland.Host
import ht.qtstudio.cafeland.R
import ht.qtstudio.cafeland.ScreenTest
import ht.qtstudio.cafeland.views.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ListingScreensTest : ScreenTest() {

    private fun titles() = rowTexts(R.id.project_list, R.id.txt_item_renting_name)

    /** Picks a row of the range dialog that the layout opens. */
    private fun pickRange(layout: Int, row: Int) {
        view<View>(layout).performClick()
        idle()
        // getLatestDialog is the dialog the tap just opened, and clicking a row of its list picks
        // that preset and closes it.
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.recycle_range), row)
        idle()
    }

    /** Taps the filter action, and draws frames while the drawer slides, as a device would. */
    private fun toggleFilter() {
        (screen() as BaseFragment).toolbarMenu.performIdentifierAction(R.id.action_filter, 0)
        val screen = activity.window.decorView
        // One window-sized bitmap is drawn over and over. Each draw followed by idle moves the
        // drawer's slide on, and 20 rounds let it finish before the drawer's state is checked.
        val frame = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
        repeat(20) {
            screen.draw(frame)
            idle()
        }
    }

    @Test
    fun rentalsShowTheFirstFetchAndSearchWithTheChosenFilters() {
        navigate(R.id.nav_renting)
        settle("first fetch") { rows(R.id.project_list) > 0 }
        // The first fetch, with no filters, brings two listings.
        assertEquals(listOf("Văn phòng 40m² phố Lê Đức Thọ", "Văn phòng trọn gói 35m² Mỹ Đình"), titles())
        val first = row(view(R.id.project_list), 0)
        // Host.texts gives the row's texts in view order: title, description, place, area, price
        // and date.
        assertEquals(
            listOf(
                "Văn phòng 40m² phố Lê Đức Thọ", "Văn phòng tầng 5, có điều hòa và chỗ để xe.",
                "Nam Từ Liêm, Hà Nội", "40 m²", "6 triệu/tháng", "Hôm nay"
            ),
            Host.texts(first)
        )

        val drawer = view<DrawerLayout>(R.id.drawer_menu_layout)
        toggleFilter()
        assertTrue(drawer.isDrawerOpen(GravityCompat.END))
        toggleFilter()
        assertFalse(drawer.isDrawerOpen(GravityCompat.END))
        // A third toggle opens the drawer again so its filters can be set.
        toggleFilter()

        choose(view(R.id.spinner_project_type), "Cho thuê văn phòng")
        choose(view(R.id.spinner_project_province), "Hà Nội")
        choose(view(R.id.spinner_project_district), "Cầu Giấy")
        pickRange(R.id.layout_square, 1)
        // Acreage row 1 reads 30 - 50 m2 and price row 3 reads 5 - 10 triệu, and both ranges then
        // appear in the search path.
        assertEquals("30 - 50 m2", view<TextView>(R.id.txt_acreage).text.toString())
        pickRange(R.id.layout_price, 3)
        assertEquals("5 - 10 triệu", view<TextView>(R.id.txt_price).text.toString())
        view<View>(R.id.btn_search).performClick()
        // The path holds the type and district slug, then the acreage and price ranges, then two
        // -1 fields.
        settle("search") { sites.requests.any { it.startsWith("/batdongsan/cho-thue-van-phong-cau-giay/30-50/5-10/-1/-1") } }
        settle("search result") { rows(R.id.project_list) == 1 }
        assertEquals(listOf("Văn phòng 50m² Trần Duy Hưng"), titles())
    }

    @Test
    fun salesSearchWithNothingChosenListsEveryListing() {
        navigate(R.id.nav_selling)
        assertTrue(screen() is SellingProjectFragment)
        settle("first fetch") { rows(R.id.project_list) == 2 }
        toggleFilter()
        assertTrue(view<DrawerLayout>(R.id.drawer_menu_layout).isDrawerOpen(GravityCompat.END))
        view<View>(R.id.btn_search).performClick()
        settle("search") { rows(R.id.project_list) == 10 }
        // With nothing chosen, the slug ends after its prefix, both range fields are blank and the
        // last two fields stay -1. The search brings ten rows where the first fetch brought two.
        assertTrue(sites.requests.contains("/batdongsan/nha-dat-cho-thue-///-1/-1"))
    }

    @Test
    fun aPresetBelowOrAboveReachesTheServer() {
        navigate(R.id.nav_renting)
        settle("first fetch") { rows(R.id.project_list) == 2 }
        pickRange(R.id.layout_price, 0)
        assertEquals("< 1 triệu", view<TextView>(R.id.txt_price).text.toString())
        view<View>(R.id.btn_search).performClick()
        settle("search result") { rows(R.id.project_list) == 1 }
        assertEquals(listOf("Ki ốt 20m² chợ Hoàng Mai"), titles())
        // The preset < 1 triệu goes into the price field as <1, which the path percent-encodes as
        // %3C1, while the acreage field stays empty.
        assertTrue(sites.requests.contains("/batdongsan/nha-dat-cho-thue-//%3C1/-1/-1"))
    }

    @Test
    fun searchWithAProvinceAndNoDistrictNamesTheProvince() {
        navigate(R.id.nav_renting)
        settle("first fetch") { rows(R.id.project_list) > 0 }
        choose(view(R.id.spinner_project_province), "Đà Nẵng")
        view<View>(R.id.btn_search).performClick()
        // With only a province chosen, its slug da-nang follows the type prefix where a district
        // slug would otherwise stand.
        settle("search") { sites.requests.contains("/batdongsan/nha-dat-cho-thue-da-nang///-1/-1") }
        settle("search result") { rows(R.id.project_list) == 1 }
        assertEquals(listOf("Mặt bằng kinh doanh 100m² Hải Châu"), titles())

        // Back from the result's detail shows the same result and filters, not the first fetch.
        clickRow(view(R.id.project_list), 0)
        idle()
        settle("detail") { view<ViewPager>(R.id.pager_intro).adapter != null }
        // Back pops the detail that was added over the list, and the hidden list shows again as it
        // was.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(screen() is RentingProjectFragment)
        assertEquals(listOf("Mặt bằng kinh doanh 100m² Hải Châu"), titles())
        assertEquals("Đà Nẵng", view<SearchableSpinner>(R.id.spinner_project_province).selectedItem)
    }

    @Test
    fun tappingAListingOpensItsDetail() {
        navigate(R.id.nav_renting)
        settle("first fetch") { rows(R.id.project_list) > 0 }
        clickRow(view(R.id.project_list), 0)
        idle()
        assertTrue(screen() is RentingDetailFragment)
        settle("detail") { view<ViewPager>(R.id.pager_intro).adapter != null }

        assertEquals("Văn phòng 40m² phố Lê Đức Thọ", view<TextView>(R.id.txt_project_name).text.toString())
        // The detail has three images: the pager's page count and the number of dot tabs agree.
        assertEquals(3, view<ViewPager>(R.id.pager_intro).adapter!!.count)
        assertEquals(3, view<TabLayout>(R.id.tab_dots).tabCount)
        assertEquals("Văn phòng tầng 5, có điều hòa và chỗ để xe.", view<TextView>(R.id.txt_desc).text.toString())
        // txt_info holds one line per field, and each line, the last included, ends in a newline.
        assertEquals(
            "Loại tin rao: Cho thuê văn phòng\nĐịa chỉ: Nam Từ Liêm, Hà Nội\nDiện tích: 40 m²\nMức giá: 6 triệu/tháng\n",
            view<TextView>(R.id.txt_info).text.toString()
        )
        assertEquals("Anh Minh", view<TextView>(R.id.txt_contact_name).text.toString())
        assertEquals("0912345678", view<TextView>(R.id.txt_contact_number).text.toString())
        // Similar listings fill list_renting later, hence settle rather than a direct check.
        settle("similar listings") { rows(R.id.list_renting) == 3 }
    }
}
