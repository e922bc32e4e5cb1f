/*
 * Scrapes rental listings and listing details from HTML pages with Jsoup and hands them out as
 * LiveData. The list fetch parses each "search-productItem" element into a RentingProject and
 * publishes the batch into one shared LiveData. Page 0 replaces that list and later pages are
 * appended to it. The detail and similar fetches instead return a new LiveData holder on each
 * call. Pages are downloaded and parsed on Dispatchers.IO, but LiveData values are set back in the
 * caller's context, and setting a value requires the main thread. One shared instance comes from
 * getInstance.
 */
package ht.qtstudio.cafeland.repositories

import android.util.Log
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ht.qtstudio.cafeland.utilities.Sites
import org.jsoup.Jsoup
import java.io.IOException
import java.net.URL

class RentingRepository{
    /**
     * All list pages accumulate in this one holder, and listProject hands out this same object, so
     * observers see every page as it is added.
     */
    private var mRentingProjects = MutableLiveData<List<RentingProject>>()
    val listProject: MutableLiveData<List<RentingProject>>
        get() = mRentingProjects

    private var mPage = 0
    suspend fun fetchRentingListFromUrl(type: String, acreage: String, price: String,page : Int) {
        // The path puts the filters first, then two fixed -1 segments, then the page: type "a",
        // acreage "b", price "c" and page 2 give "a/b/c/-1/-1/page-2".
        val url = String.format("%s/%s/%s/-1/-1/page-%d", type, acreage, price, page)
        fetchRentingListFromUrl(url, page)
    }

    suspend fun fetchRentingListFromUrl(url: String, page: Int) {
        Log.d("RentingRepository", url)
        mPage  = page;
        val projectList = mutableListOf<RentingProject>()
        try {
            // The path is appended to the base from Sites, and 30000 is the connect and read
            // timeout in milliseconds; a timeout is an IOException, so it lands in the catch
            // below.
            val cafelandDoc = withContext(Dispatchers.IO){Jsoup.parse(URL("${Sites.batdongsan}$url"), 30000)}
            val rentingItems = cafelandDoc.getElementsByClass("search-productItem")
            for (item in rentingItems) {
                // The [0] lookups throw IndexOutOfBoundsException when an item lacks that class,
                // and only IOException is caught here. Elements.attr returns the first match's
                // attribute, or an empty string when none has it.
                val rentingLinkHolder = item.getElementsByClass("p-title")[0]
                val rentingLink = rentingLinkHolder.getElementsByAttribute("href").attr("href")
                val rentingName = rentingLinkHolder.getElementsByAttribute("title").attr("title")
                val rentingImg = item.getElementsByClass("p-main")[0].getElementsByAttribute("src").attr("src")
                val rentingDescription = item.getElementsByClass("p-main")[0].getElementsByClass("p-main-text").html()
                val rentingPrice = item.getElementsByClass("p-bottom-crop fix-p-bottom-crop")[0].getElementsByClass("product-price").html()
                val rentingArea = item.getElementsByClass("p-bottom-crop fix-p-bottom-crop")[0].getElementsByClass("product-area").html()
                val rentingLocation = item.getElementsByClass("p-bottom-crop fix-p-bottom-crop")[0].getElementsByClass("product-city-dist").html()
                val rentingTime = item.getElementsByClass("p-bottom-crop fix-p-bottom-crop")[0].getElementsByClass("uptime").html()

                val project = RentingProject(rentingName, rentingImg, rentingDescription, rentingArea, rentingPrice, rentingLink, rentingLocation, rentingTime)

                projectList.add(project)
            }
            cafelandDoc.getElementsByClass("MapProductDetail")
            // This gives the append branch a list to build on, so a first call with page 1
            // publishes just that page's items.
            if (mRentingProjects.value == null) {
                mRentingProjects.value = emptyList()
            }

            // The first page replaces the list, later pages are appended
            if (page == 0) {
                mRentingProjects.value = projectList
            } else {
                mRentingProjects.value = mRentingProjects.value?.plus(projectList)
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

     /**
      * Returns a new holder on each call, and its value is null when the fetch fails.
      */
     suspend fun fetchRentingDetailFromUrl(url : String): MutableLiveData<RentingDetail> {
        var rentingDetail : RentingDetail? = null;
        try {
            val rentingDetailDoc = withContext(Dispatchers.IO){Jsoup.parse(URL(url),30000)}
            val image = mutableListOf<String>()
            val imgDoc = rentingDetailDoc.getElementsByClass("list-img").select("li")
            for (item in imgDoc){
                val img = item.getElementsByAttribute("src").attr("src")
                image.add(img)
            }
            val desc = rentingDetailDoc.getElementsByClass("pm-desc").html()
            val phone = rentingDetailDoc.getElementsByClass("right contact-phone").html()
            val name = rentingDetailDoc.getElementsByClass("right divContactName").html()
            // Only the first "table-detail" block is read, and [0] throws if the page has none.
            val rentingInforBodyDoc = rentingDetailDoc.getElementsByClass("table-detail")[0].getElementsByClass("row")
            var attribute = ""
            for(item in rentingInforBodyDoc){
                val atrLeft = item.getElementsByClass("left").html()
                val atrRight = item.getElementsByClass("right").html()
                // Each row becomes "label: value" plus a newline, so two rows give "A: 1\nB: 2\n".
                attribute += ("$atrLeft: $atrRight\n")
            }

            Log.d("RentingRepository", desc)
             rentingDetail = RentingDetail(
                linkImage = image,
                address = "",
                projectDesc = desc,
                projectInfo = attribute,
                phoneNumber = phone,
                contactName = name
            )

        } catch (e: IOException) {
            e.printStackTrace()
        }
        return MutableLiveData<RentingDetail>(rentingDetail);
    }
    /**
     * Parses items the same way as the list fetch, but the url is used as given with no base
     * prefix, and the result is not merged into the shared list. On IOException the returned
     * holder contains an empty list.
     */
    suspend fun fetchRentingSimilar(url : String) : MutableLiveData<List<RentingProject>>{
        Log.d("RentingRepository", url)
        val projectList = mutableListOf<RentingProject>()
        try {
            val cafelandDoc = withContext(Dispatchers.IO){Jsoup.parse(URL(url), 30000)}
            val rentingItems = cafelandDoc.getElementsByClass("search-productItem")
            for (item in rentingItems) {
                val rentingLinkHolder = item.getElementsByClass("p-title")[0]
                val rentingLink = rentingLinkHolder.getElementsByAttribute("href").attr("href")
                val rentingName = rentingLinkHolder.getElementsByAttribute("title").attr("title")
                val rentingImg = item.getElementsByClass("p-main")[0].getElementsByAttribute("src").attr("src")
                val rentingDescription = item.getElementsByClass("p-main")[0].getElementsByClass("p-main-text").html()
                val rentingPrice = item.getElementsByClass("p-bottom-crop fix-p-bottom-crop")[0].getElementsByClass("product-price").html()
                val rentingArea = item.getElementsByClass("p-bottom-crop fix-p-bottom-crop")[0].getElementsByClass("product-area").html()
                val rentingLocation = item.getElementsByClass("p-bottom-crop fix-p-bottom-crop")[0].getElementsByClass("product-city-dist").html()
                val rentingTime = item.getElementsByClass("p-bottom-crop fix-p-bottom-crop")[0].getElementsByClass("uptime").html()

                val project = RentingProject(rentingName, rentingImg, rentingDescription, rentingArea, rentingPrice, rentingLink, rentingLocation, rentingTime)

                projectList.add(project)
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
        return MutableLiveData<List<RentingProject>>(projectList);
    }

    companion object {
        // For Singleton instantiation
        @Volatile private var instance: RentingRepository? = null

        fun getInstance(): RentingRepository {
            return instance ?: synchronized(this) {
                instance ?: RentingRepository().also { instance = it }
            }
        }
    }
}
