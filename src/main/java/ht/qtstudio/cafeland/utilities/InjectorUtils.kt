/*
 * Builds a new ViewModel factory on each call. Each factory wraps the repository that its
 * getInstance returns, and neither method reads the context it is given.
 */
package ht.qtstudio.cafeland.utilities

import android.content.Context
import ht.qtstudio.cafeland.repositories.ProjectRepository
import ht.qtstudio.cafeland.repositories.RentingRepository
import ht.qtstudio.cafeland.viewmodels.ProjectViewModelFactory
import ht.qtstudio.cafeland.viewmodels.RentingViewModelFactory

/**
 * Hands the screens the factories of their ViewModels, built on the shared repositories.
 */
object InjectorUtils {

    fun provideProjectViewModelFactory(context: Context): ProjectViewModelFactory {
        return ProjectViewModelFactory(ProjectRepository.getInstance())
    }

    fun provideRentingViewModelFactory(context: Context): RentingViewModelFactory {
        return RentingViewModelFactory(RentingRepository.getInstance())
    }
}
