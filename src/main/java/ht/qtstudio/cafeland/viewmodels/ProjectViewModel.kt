package ht.qtstudio.cafeland.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ht.qtstudio.cafeland.repositories.Project
import ht.qtstudio.cafeland.repositories.ProjectDetail
import ht.qtstudio.cafeland.repositories.ProjectRepository
import kotlinx.coroutines.launch

class ProjectViewModel(private val projectRepository: ProjectRepository): ViewModel() {

    /**
     * Observers get whatever the repository publishes here; this class never sets the value
     * itself. After clearProjectList this is a new LiveData, to be observed again.
     */
    val projects: MutableLiveData<List<Project>> get() = projectRepository.listProject

    @JvmOverloads
    fun fetchProjectFromUrl(projectType: Int, province: Int, district: Int, page: Int = 1){
        // Returns at once; results arrive through projects, and the fetch is cancelled when the
        // ViewModel is cleared.
        viewModelScope.launch {
            projectRepository.fetchProjectFromUrl(projectType, province, district, page)
        }

    }

    fun clearProjectList(){
        projectRepository.clearProjectList()
    }

    suspend fun fetchProjectDetailFromUrl(url: String):MutableLiveData<ProjectDetail>{
        return projectRepository.fetchProjectDetailFromUrl(url)
    }
}
