/*
 * Forwards renting list requests to the repository inside viewModelScope, so they are cancelled
 * when this ViewModel is cleared and their results reach observers only through projects. The
 * detail and similar lookups are suspend functions that hand the repository's LiveData straight
 * back to the calling coroutine.
 */
package ht.qtstudio.cafeland.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ht.qtstudio.cafeland.repositories.RentingDetail
import ht.qtstudio.cafeland.repositories.RentingProject
import ht.qtstudio.cafeland.repositories.RentingRepository
import kotlinx.coroutines.launch

class RentingViewModel(private val rentingRepository: RentingRepository): ViewModel() {

    /**
     * Read once at construction, so if the repository later replaces its listProject object, this
     * field keeps pointing at the earlier LiveData.
     */
    val projects: MutableLiveData<List<RentingProject>> = rentingRepository.listProject

    fun fetchRentingListFromUrl(type: String, acreage: String, price: String, page: Int){
        viewModelScope.launch {
            rentingRepository.fetchRentingListFromUrl(type, acreage, price, page)
        }

    }

    fun fetchRentingListFromUrl(url: String, page: Int){
        viewModelScope.launch {
            rentingRepository.fetchRentingListFromUrl(url, page)
        }

    }

    suspend fun fetchRentingDetailFromUrl(url: String): MutableLiveData<RentingDetail> {
        return rentingRepository.fetchRentingDetailFromUrl(url)
    }

    suspend fun fetchRentingSimilar(url: String): MutableLiveData<List<RentingProject>> {
        return rentingRepository.fetchRentingSimilar(url)
    }

}
