/*
 * Checks the compare screen. Once a project type is chosen, each side's province fills its
 * district spinner and its district fills its project spinner, both headed by a prompt item. The
 * two sides keep separate choices.
 */
package ht.qtstudio.cafeland.views.fragment

import android.view.View
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import ht.qtstudio.cafeland.R
import ht.qtstudio.cafeland.ScreenTest
import org.junit.Assert.assertEquals
import org.junit.Test

class CompareFragmentTest : ScreenTest() {

    /** Chooses a district; told of it again on a slow network, the screen goes on while the loading indicator shows. */
    private fun chooseDistrict(id: Int, text: String) {
        val district = view<SearchableSpinner>(id)
        choose(district, text)
        sites.latency = 300
        district.onItemSelectedListener!!.onItemSelected(district, null, district.selectedItemPosition, 0)
        sites.latency = 0
        // There is no idle between the call and this check, so the slow request has not answered
        // yet and the loading view must still be visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loading).visibility)
    }

    @Test
    fun eachSideChainsProvinceDistrictsAndProjectsOfTheChosenType() {
        navigate(R.id.nav_compare)
        // The type comes first, so the project lists later fetched for each district are of this
        // type.
        choose(view(R.id.spinner_project_type), "Căn hộ chung cư")

        choose(view(R.id.spinner_province1), "Hà Nội")
        assertEquals(
            listOf("Chọn quận/huyện", "Nam Từ Liêm", "Cầu Giấy", "Hoàng Mai", "Tây Hồ"),
            items(view(R.id.spinner_district1))
        )
        chooseDistrict(R.id.spinner_district1, "Nam Từ Liêm")
        settle("projects 1") { items(view(R.id.spinner_name1)) == listOf("Chọn dự án", "Căn hộ Mỹ Đình Xanh", "Chung cư Tây Mỗ Garden") }

        choose(view(R.id.spinner_province2), "Hồ Chí Minh")
        chooseDistrict(R.id.spinner_district2, "Quận 7")
        settle("projects 2") { items(view(R.id.spinner_name2)) == listOf("Chọn dự án", "Căn hộ Nam Sài Gòn Riverside", "Chung cư Phú Mỹ Star") }
        // Both sides' answers have arrived by now, and the loading view must be hidden again.
        settle("loading hidden") { activity.findViewById<View>(R.id.loading).visibility == View.GONE }
        // The first side keeps its own choice.
        assertEquals(3, items(view<SearchableSpinner>(R.id.spinner_name1)).size)
    }
}
