package ht.qtstudio.cafeland.repositories

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/*
*
* This is the interface for implementing API calls in retrofit class
*
* @param id the dự án id
*
* @param loaiduan the dự án code
*
* */
interface ProjectAPI {
    /**
     * The fixed action parameter stays in the path; Retrofit appends id and loaiduan after it.
     */
    @GET("ajax/listurlduaninfo?action=layduaninfo&")
    fun loadProjectInformation(
        @Query("id") id: Int,
        @Query("loaiduan") loaiduan: Int
    ): Call<ResponseBody>
}
