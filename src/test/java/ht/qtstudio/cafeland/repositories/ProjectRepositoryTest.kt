/*
 * Calls ProjectRepository directly, with no screen, and checks both the request paths recorded by
 * Host.sites and the rows parsed from the answers.
 */
package ht.qtstudio.cafeland.repositories

import ht.qtstudio.cafeland.Host
import ht.qtstudio.cafeland.utilities.Utils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProjectRepositoryTest {

    @Test
    fun filteredRowsKeepTheirMapPlaceAndThePageAfterTheLastAddsNothing() = runBlocking {
        val sites = Host.sites
        val repository = ProjectRepository.getInstance()
        // The list lives in the instance getInstance returns, so it is emptied first and again at
        // the end to leave no rows behind for other tests.
        repository.clearProjectList()
        repository.fetchProjectFromUrl(1, 1, 101)
        // Type 1, province 1 and district 101 appear in that order in the path, and page 1 is
        // asked when no page is passed.
        assertTrue(sites.requests.contains("/cafeland/bang-gia-du-an/1-1-101-2-nokey/page-1"))
        val projects = repository.listProject.value!!
        assertEquals(listOf("Căn hộ Mỹ Đình Xanh", "Chung cư Tây Mỗ Garden"), projects.map { it.name })
        assertEquals(105.765f, projects[0].long)
        assertEquals(21.0285f, projects[0].lat)

        // Page 2 adds nothing, so the list value still equals the two rows read before.
        repository.fetchProjectFromUrl(1, 1, 101, 2)
        assertEquals(projects, repository.listProject.value)
        repository.clearProjectList()
    }

    @Test
    fun theIdListAndTheDistrictPairsReadTheirAnswersPastTheHeadings() = runBlocking {
        Host.sites
        assertEquals(
            listOf(2561 to "Căn hộ Mỹ Đình Xanh", 2562 to "Chung cư Tây Mỗ Garden"),
            ProjectRepository.getInstance().fetchProjectIdList(1, 1, 101).value
        )
        assertEquals(
            listOf("Lê Chân" to 401, "Hồng Bàng" to 402),
            Utils.getDistrictPairsByProvince(4)
        )
    }
}
