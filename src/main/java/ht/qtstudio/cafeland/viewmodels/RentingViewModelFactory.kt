/*
 * Lets a ViewModelProvider build a RentingViewModel around the repository passed in, which a
 * no-argument constructor could not receive.
 */
package ht.qtstudio.cafeland.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ht.qtstudio.cafeland.repositories.RentingRepository

class RentingViewModelFactory(private val repository: RentingRepository) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Callers must ask for RentingViewModel, since the cast to T cannot be checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RentingViewModel(repository) as T
    }
}
