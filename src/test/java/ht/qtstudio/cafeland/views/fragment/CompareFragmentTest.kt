package ht.qtstudio.cafeland.views.fragment

import android.view.View
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import ht.qtstudio.cafeland.R
import ht.qtstudio.cafeland.ScreenTest
import org.junit.Assert.assertEquals
import org.junit.Test

class CompareFragmentTest : ScreenTest() {

    @Test
    fun eachSideChainsProvinceDistrictsAndProjectsOfTheChosenType() {
        navigate(R.id.nav_compare)
        choose(view(R.id.spinner_project_type), "Căn hộ chung cư")

        choose(view(R.id.spinner_province1), "Hà Nội")
        assertEquals(
            listOf("Chọn quận/huyện", "Nam Từ Liêm", "Cầu Giấy", "Hoàng Mai", "Tây Hồ"),
            items(view(R.id.spinner_district1))
        )
        choose(view(R.id.spinner_district1), "Nam Từ Liêm")
        assertEquals(
            listOf("Chọn dự án", "Căn hộ Mỹ Đình Xanh", "Chung cư Tây Mỗ Garden"),
            items(view(R.id.spinner_name1))
        )

        choose(view(R.id.spinner_province2), "Hồ Chí Minh")
        choose(view(R.id.spinner_district2), "Quận 7")
        assertEquals(
            listOf("Chọn dự án", "Căn hộ Nam Sài Gòn Riverside", "Chung cư Phú Mỹ Star"),
            items(view(R.id.spinner_name2))
        )
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading).visibility)
        // The first side keeps its own choice.
        assertEquals(3, items(view<SearchableSpinner>(R.id.spinner_name1)).size)
    }
}
