/*
 * Lets a ViewModelProvider build a ProjectViewModel around the repository passed in, which a
 * no-argument constructor could not receive.
 */
package ht.qtstudio.cafeland.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ht.qtstudio.cafeland.repositories.ProjectRepository

class ProjectViewModelFactory(private val repository: ProjectRepository) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Callers must ask for ProjectViewModel, since the cast to T cannot be checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ProjectViewModel(repository) as T
    }
}
