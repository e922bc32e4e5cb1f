package ht.qtstudio.cafeland.repositories

import ht.qtstudio.cafeland.Host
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
        repository.clearProjectList()
        repository.fetchProjectFromUrl(1, 1, 101)
        assertTrue(sites.requests.contains("/cafeland/bang-gia-du-an/1-1-101-2-nokey/page-1"))
        val projects = repository.listProject.value!!
        assertEquals(listOf("Căn hộ Mỹ Đình Xanh", "Chung cư Tây Mỗ Garden"), projects.map { it.name })
        assertEquals(105.765f, projects[0].long)
        assertEquals(21.0285f, projects[0].lat)

        repository.fetchProjectFromUrl(1, 1, 101, 2)
        assertEquals(projects, repository.listProject.value)
        repository.clearProjectList()
    }
}
