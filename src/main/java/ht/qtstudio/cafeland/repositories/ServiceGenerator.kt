package ht.qtstudio.cafeland.repositories

import ht.qtstudio.cafeland.utilities.Sites
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Builds the Retrofit services on the project site.
 */
class ServiceGenerator private constructor() {

    /**
     * Every request of the returned ProjectAPI carries the API key and the cookie as headers.
     */
    fun getProjectAPI(apiKey: String, cookie: String): ProjectAPI {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("X-API-KEY", apiKey)
                        .header("Cookie", cookie)
                        .build()
                )
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(Sites.cafeland)
            .client(client)
            .build()
            .create(ProjectAPI::class.java)
    }

    companion object {
        @Volatile
        private var instance: ServiceGenerator? = null

        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: ServiceGenerator().also { instance = it }
            }
    }
}
