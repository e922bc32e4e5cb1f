/*
 * Downloads listing and detail pages with Jsoup and exposes the results as LiveData.
 * fetchProjectFromUrl turns each row of a listing page into a Project and appends it to a shared
 * list, so successive pages build up until clearProjectList swaps in a fresh LiveData. The other
 * two fetches return a new LiveData per call and leave the shared list alone.
 */
package ht.qtstudio.cafeland.repositories

import android.util.Log
import ht.qtstudio.cafeland.utilities.Sites
import androidx.lifecycle.MutableLiveData
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.jsoup.select.Elements

class ProjectRepository private constructor() {

    private var mProjects = MutableLiveData<List<Project>>()
    /**
     * Returns whatever mProjects is now; observers that attached before a clearProjectList keep
     * watching the old LiveData, so callers must read this again after clearing.
     */
    val listProject: MutableLiveData<List<Project>>
        get() = mProjects

    /**
     * Last page passed to fetchProjectFromUrl; clearProjectList resets it to 0.
     */
    private var mPage = 0

    /**
     * Lấy các thông tin project từ url bang-gia-du-an
     * Theo 4 tham số đầu vào:
     * Loại project
     * Tỉnh thành
     * Tên quận
     * Số trang
     *
     * Gán danh sách lấy được vào 1 biến livedata
      */
    suspend fun fetchProjectFromUrl(
        projectType: Int, province: Int,
        district: Int, page: Int = 1
    ) {
        // Filters fill the path in order: type 1, province 2, district 3, page 4 gives
        // bang-gia-du-an/1-2-3-2-nokey/page-4 after Sites.cafeland.
        val cafeLandUrlDuAnForm = Sites.cafeland +
                "bang-gia-du-an/%d-%d-%d-2-nokey/page-%d"
        val mainUrl = String.format(
            cafeLandUrlDuAnForm, projectType,
            province, district, page
        )
        mPage = page
        val timeoutMillis = 30000
        // The page goes into the list of the filters it was asked with, even if clearProjectList
        // runs while it downloads.
        val projects = mProjects
        try {
            // Only the download and parse run on the IO dispatcher; the rest resumes on the
            // caller's dispatcher, and that matters because LiveData value assignments must run on
            // the main thread.
            val jsoupDoc = withContext(Dispatchers.IO) {
                Jsoup.parse(URL(mainUrl), timeoutMillis)
            }
            val listElements = jsoupDoc.getElementsByClass("sevenPostContent").select("tr")
            val listProject = ArrayList<Project>()

            for (element in listElements) {
                val cols = element.select("td")
                val pId = cols[0].html()
                val pNames = cols[1].getElementsByAttribute("title").attr("title")
                val pUrl = cols[1].getElementsByAttribute("href").attr("href")
                val pType = cols[2].html()
                val pStatus = cols[6].html()
                val pDiaChi = cols[4].html()
                val pGia = cols[5].html()
                val mapUrl = cols[7].getElementsByAttribute("href").attr("href")
                var pLat = 0F
                var pLong = 0F
                // Only map links on this host give coordinates; other links leave both at 0. After
                // the prefix is removed the path reads longitude/latitude, so 106.7/10.8 gives
                // pLong 106.7 and pLat 10.8.
                if (mapUrl.contains("https://nhadat.cafeland.vn")) {
                    val getLatLong = mapUrl.removePrefix("https://nhadat.cafeland.vn/map/tin-du-an/")
                    val ll = getLatLong.split("/")
                    pLat = ll[1].toFloat()
                    pLong = ll[0].toFloat()
                }
                val proj = Project(
                    pId, pNames, pType, pStatus,
                    pDiaChi, pGia, pUrl, pLong, pLat
                )
                listProject.add(proj)
            }
            if (projects != null) {
                // The first row holds the column names, not a project, so it is dropped here.
                if (listProject.size > 0)
                    listProject.removeAt(0)
                // Nếu list đã có dữ liệu, thì ko tạo list mới
                if (projects.value == null)
                    projects.value = emptyList()

                // Lấy list cũ cộng thêm items mới
                val oldList = projects.value
                // Pages build up rather than replace each other: 20 stored projects plus a page of
                // 21 rows gives 40.
                projects.value = oldList?.let {
                    oldList + listProject
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Lấy các thông tin chi tiết project từ url param
     * Theo tham số url vào của project cụ thể này:
     * Gán dữ liệu vào một biến ProjectDetail
     *
     */
    suspend fun fetchProjectDetailFromUrl(url: String): MutableLiveData<ProjectDetail> {
        Log.d("ProjectRepository", url)
        var projectDetail: ProjectDetail? = null
        val timeoutMillis = 30000
        try {
            val jsoupDoc = withContext(Dispatchers.IO) {
                Jsoup.parse(URL(url), timeoutMillis)
            }
            val address: String =
                jsoupDoc.getElementsByClass("sevenPostDes").html()
            val infoTable: Elements
            val description: Elements
            if (jsoupDoc.getElementById("sevenBoxNewContentInfo") == null) {
                infoTable = jsoupDoc.getElementById("sevenBoxNewContentInfoNo").select("table")
                // infoTable was selected before this removal, so it still holds the tables;
                // removing them keeps the paragraphs inside tables out of description.
                jsoupDoc.select("table").remove()
                description = jsoupDoc.getElementById("sevenBoxNewContentInfoNo").select("p")
            } else {
                infoTable = jsoupDoc.getElementById("sevenBoxNewContentInfo").select("table")
                jsoupDoc.select("table").remove()
                description = jsoupDoc.getElementById("sevenBoxNewContentInfo").select("p")
            }
            var descriptions = ""
            val images = mutableListOf<String>()
            // A paragraph with a src attribute adds its first image URL; every other paragraph is
            // appended as HTML, in page order.
            for (desc in description) {
                val img = desc.getElementsByAttribute("src").attr("src")
                if (img.isNotEmpty()) {
                    images.add(img)
                } else {
                    descriptions += desc
                }
            }

            // Images inside the tables come after the paragraph images.
            for (table in infoTable) {
                val srcList = table.getElementsByAttribute("src")
                if (srcList != null && srcList.size > 0) {
                    for (src in srcList) {
                        val imgSrc = src.attr("src")
                        images.add(imgSrc)
                    }
                }
            }
            // Only the last table's HTML is kept as project info; with no table it is empty.
            val projectInfo = infoTable.lastOrNull()?.toString() ?: ""
            projectDetail =
                ProjectDetail(images, address, descriptions, projectInfo)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The LiveData holds null when the page could not be read.
        return MutableLiveData<ProjectDetail>(projectDetail)
    }

    /**
     * Hàm này để lấy về danh sách Pair<projectId, projectName>
     *
     * **/
    suspend fun fetchProjectIdList(
        projectType: Int, province: Int,
        district: Int
    ): MutableLiveData<List<Pair<Int, String>>> {
        val cafeLandUrlDuAnForm = Sites.cafeland +
                "bang-gia-du-an/%d-%d-%d-2-nokey/page-%d"
        // Always asks for the first listing page only.
        val mainUrl = String.format(
            cafeLandUrlDuAnForm, projectType,
            province, district, 1
        )
        val timeoutMillis = 30000
        val listNames = mutableListOf<Pair<Int, String>>()
        try {
            val jsoupDoc = withContext(Dispatchers.IO) {
                Jsoup.parse(URL(mainUrl), timeoutMillis)
            }
            val listElements = jsoupDoc.getElementsByClass("sevenPostContent").select("tr")

            // The first row holds the column names, as in fetchProjectFromUrl, so it is skipped.
            for (element in listElements.drop(1)) {
                val cols = element.select("td")
                val pId = cols[0].html()
                val pNames = cols[1].getElementsByAttribute("title").attr("title")
                listNames.add(pId.toInt() to pNames)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // On IOException the list holds whatever pairs were collected before it, and is empty if
        // the download itself failed.
        return MutableLiveData(listNames)
    }

    fun clearProjectList(){
        mPage = 0
        // A download still running keeps writing to the old LiveData, and the next fetch starts
        // from an empty list.
        mProjects = MutableLiveData()
    }


    companion object {
        @Volatile
        private var instance: ProjectRepository? = null

        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: ProjectRepository().also { instance = it }
            }
    }
}
