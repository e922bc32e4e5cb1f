/*
 * Drives the project list, which is the start screen, against the replaced project site. It covers
 * paging through EndlessRecyclerOnScrollListener until a page brings nothing, and filter spinners
 * filled from arrays, with the province chained to its districts. It also checks filtered requests
 * and their next page, a late page left out after a quick second choice, the project detail read
 * from its page, and the information request.
 */
package ht.qtstudio.cafeland.views.fragment

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.MapView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import ht.qtstudio.cafeland.Host
import ht.qtstudio.cafeland.R
import ht.qtstudio.cafeland.ScreenTest
import ht.qtstudio.cafeland.customize.transformableViewPager.PagerContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProjectScreensTest : ScreenTest() {

    @Test
    fun listShowsPageOneAndScrollingToTheEndAppendsPageTwo() {
        settle("page 1") { rows(R.id.project_list) > 0 }
        assertEquals(10, rows(R.id.project_list))
        val first = row(view(R.id.project_list), 0)
        assertEquals(
            listOf("Căn hộ Mỹ Đình Xanh", "Căn hộ chung cư", "Đang mở bán", "Số 12 Lê Đức Thọ, Nam Từ Liêm, Hà Nội", "45 triệu/m²"),
            Host.texts(first)
        )

        // Position 9 is the last of 10 rows, and the listener asks for more once the last visible
        // position reaches 10 - 1 - 2 = 7. The request that follows is page 2, which brings four
        // rows.
        view<RecyclerView>(R.id.project_list).scrollToPosition(9)
        settle("page 2") { rows(R.id.project_list) == 14 }
        val names = rowTexts(R.id.project_list, R.id.txt_name)
        assertEquals("Khu nghỉ dưỡng Sơn Trà Bay", names[10])
        assertEquals("Khu đô thị Dĩ An New City", names[13])
        // Page 3 is past the end: it brings nothing, and no page is asked after it.
        view<RecyclerView>(R.id.project_list).scrollToPosition(13)
        // At 13 = 14 - 1 the end is in sight again, so page 3 is asked. It is empty, so the
        // listener's total never grows past 14 and loading stays set, which is why page 4 is never
        // asked.
        settle("page 3 asked") { sites.requests.any { "page-3" in it } }
        idle()
        assertEquals(14, rows(R.id.project_list))
        assertTrue(sites.requests.none { "page-4" in it })
    }

    @Test
    fun filtersFillFromTheArraysAndAProvinceFillsItsDistricts() {
        val type = view<SearchableSpinner>(R.id.spinner_project_type)
        // Item 0 of each spinner is its prompt text, so real choices start at 1.
        assertEquals("Loại dự án", items(type)[0])
        assertEquals("Khu phức hợp", items(type)[7])
        val province = view<SearchableSpinner>(R.id.spinner_project_province)
        assertEquals(listOf("Tỉnh/Thành phố", "Hà Nội", "Hồ Chí Minh", "Đà Nẵng", "Hải Phòng", "Bình Dương"), items(province))
        // Before a province is chosen, the district spinner has no items at all, not even a
        // prompt.
        assertEquals(emptyList<String>(), items(view(R.id.spinner_project_district)))

        choose(province, "Hà Nội")
        assertEquals(
            listOf("Chọn quận/huyện", "Nam Từ Liêm", "Cầu Giấy", "Hoàng Mai", "Tây Hồ"),
            items(view(R.id.spinner_project_district))
        )
        choose(province, "Hải Phòng")
        assertEquals(listOf("Chọn quận/huyện", "Lê Chân", "Hồng Bàng"), items(view(R.id.spinner_project_district)))
    }

    @Test
    fun theFiltersListTheirProjectsAndTheNextPagesKeepThem() {
        settle("page 1") { rows(R.id.project_list) == 10 }
        val names = { rowTexts(R.id.project_list, R.id.txt_name) }
        choose(view(R.id.spinner_project_type), "Căn hộ chung cư")
        // Each narrowing filter is a new fetch, and the list shrinks from 10 to 6 to 3 to 2 rows.
        settle("type") { rows(R.id.project_list) == 6 }
        choose(view(R.id.spinner_project_province), "Hà Nội")
        settle("province") { names() == listOf("Căn hộ Mỹ Đình Xanh", "Chung cư Tây Mỗ Garden", "Căn hộ Hoàng Mai Park") }
        choose(view(R.id.spinner_project_district), "Nam Từ Liêm")
        settle("district") { names() == listOf("Căn hộ Mỹ Đình Xanh", "Chung cư Tây Mỗ Garden") }
        // The path starts with the type, province and district ids, here 1, 1 and 101.
        assertTrue(sites.requests.contains("/cafeland/bang-gia-du-an/1-1-101-2-nokey/page-1"))

        choose(view(R.id.spinner_project_type), "Khu đô thị mới")
        // With one row, 1 - 1 - 2 is below 0, so any visible position meets the listener's
        // threshold at once.
        settle("another type") { names() == listOf("Khu đô thị Đại Mỗ") }
        // The short list's end is in sight, so the next page is asked with the same filters.
        settle("page 2") { sites.requests.contains("/cafeland/bang-gia-du-an/2-1-101-2-nokey/page-2") }
        idle()
        // Page 2 of this type adds nothing, so the single row stays alone.
        assertEquals(listOf("Khu đô thị Đại Mỗ"), names())
    }

    @Test
    fun aPageAskedUnderEarlierFiltersStaysOutOfTheNewList() {
        settle("page 1") { rows(R.id.project_list) == 10 }
        val type = view<SearchableSpinner>(R.id.spinner_project_type)
        // Two quick choices: the first type's page is still on its way when the second is chosen.
        type.onItemSelectedListener!!.onItemSelected(type, null, items(type).indexOf("Căn hộ chung cư"), 0)
        type.onItemSelectedListener!!.onItemSelected(type, null, items(type).indexOf("Cao ốc văn phòng"), 0)
        settle("both pages asked") {
            // The paths differ only in the type id, 1 then 3, while province and district stay 0
            // because none was chosen.
            sites.requests.containsAll(listOf("/cafeland/bang-gia-du-an/1-0-0-2-nokey/page-1", "/cafeland/bang-gia-du-an/3-0-0-2-nokey/page-1"))
        }
        val names = { rowTexts(R.id.project_list, R.id.txt_name) }
        settle("second type") { names() == listOf("Tòa văn phòng Cầu Giấy Center") }
        idle()
        // idle after the match lets any late answer land, and the list must still hold only the
        // second type's row.
        assertEquals(listOf("Tòa văn phòng Cầu Giấy Center"), names())
    }

    @Test
    fun tappingAProjectOpensItsDetailAndBackReturnsToTheList() {
        settle("page 1") { rows(R.id.project_list) > 0 }
        clickRow(view(R.id.project_list), 0)
        idle()
        assertTrue(screen() is ProjectDetailFragment)
        // scroll_main turns visible once the detail page has been read, and the shimmer
        // placeholder is gone by then.
        settle("detail") { view<View>(R.id.scroll_main).visibility == View.VISIBLE }

        assertEquals("* Căn hộ Mỹ Đình Xanh", view<TextView>(R.id.txt_project_name).text.toString())
        assertEquals("Số 12 Lê Đức Thọ, Nam Từ Liêm, Hà Nội", view<TextView>(R.id.txt_address).text.toString())
        val description = view<TextView>(R.id.txt_desc).text.toString()
        assertTrue(description, "Hai tòa tháp 30 tầng cạnh công viên." in description)
        assertTrue(description, "bàn giao hoàn thiện" in description)
        val info = view<TextView>(R.id.txt_info).text.toString()
        assertTrue(info, "Công ty CP Đầu tư Hòa Bình" in info && "Đang mở bán" in info)
        assertEquals(View.GONE, view<View>(R.id.shimmer_view_container).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.appbar).visibility)
        // Two images in the text and one in a table.
        val pager: ViewPager = view<PagerContainer>(R.id.pager_container).viewPager
        assertEquals(3, pager.adapter!!.count)
        settle("intro image") { view<ImageView>(R.id.image_intro).drawable != null }
        assertEquals("Thông tin dự án", view<CollapsingToolbarLayout>(R.id.toolbar_layout).title)
        // The map was created and asked for; without Google Play services it says so.
        assertTrue(Host.texts(view<MapView>(R.id.mapview_project)).isNotEmpty())

        val toolbar = view<Toolbar>(R.id.toolbar_detail)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }.performClick()
        idle()
        assertTrue(screen() is ProjectFragment)
        // The list is as it was: page 1 once, not fetched again.
        idle()
        // Still 10 rows, because back showed the hidden list instead of making a new one.
        assertEquals(10, rows(R.id.project_list))
    }

    @Test
    fun aProjectPageWithoutPicturesOrTablesOpensWithItsText() {
        settle("page 1") { rows(R.id.project_list) == 10 }
        choose(view(R.id.spinner_project_type), "Nhà ở xã hội")
        settle("type") { rowTexts(R.id.project_list, R.id.txt_name) == listOf("Nhà ở xã hội Lê Chân") }
        clickRow(view(R.id.project_list), 0)
        // Going through screen() as? makes the condition false, not a failure, while the list is
        // still current or the detail has no view yet.
        settle("detail") { (screen() as? ProjectDetailFragment)?.view?.findViewById<View>(R.id.scroll_main)?.visibility == View.VISIBLE }
        assertEquals("Đường Thiên Lôi, Lê Chân, Hải Phòng", view<TextView>(R.id.txt_address).text.toString())
        assertTrue("Diện tích từ 45 m²." in view<TextView>(R.id.txt_desc).text.toString())
        // With no table the info text is empty, and with no pictures the pager has zero pages.
        assertEquals("", view<TextView>(R.id.txt_info).text.toString())
        assertEquals(0, view<PagerContainer>(R.id.pager_container).viewPager.adapter!!.count)
    }

    @Test
    fun projectInformationRequestReachesTheServer() {
        // Nothing is tapped in this test, so the request is made as the app starts with the list
        // shown. The test checks only its path and two of its query parameters.
        settle("project information request") {
            sites.requests.any { it.startsWith("/cafeland/ajax/listurlduaninfo?") && "id=2570" in it && "loaiduan=7" in it }
        }
    }
}
