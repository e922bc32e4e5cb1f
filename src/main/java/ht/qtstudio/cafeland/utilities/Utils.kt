/*
 * Scrapes pages on the Sites.cafeland host into ordered lookups for pickers: district names to ids
 * for a province, project titles to ids from a price table, and a csrf-token meta value. It also
 * strips accents from text and sets view margins. Each fetch parses the page with Jsoup on
 * Dispatchers.IO with a 30-second timeout, then walks the elements back on the caller's context.
 * The district and project fetches catch IOException and return whatever was gathered; getToken
 * lets it reach the caller.
 */
package ht.qtstudio.cafeland.utilities

import android.util.Log
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import java.io.IOException
import java.net.URL
import java.text.Normalizer
import java.util.regex.Pattern

fun View.setMarginExtensionFunction(left:Int, top:Int, right:Int, bottom:Int) {
    // The cast fails if the view has no layout params yet or its params are not margin params.
    val param = this.layoutParams as ViewGroup.MarginLayoutParams
    param.setMargins(left, top, right, bottom)
    // Assigning the params back makes the view request a new layout, so the new margins take
    // effect.
    this.layoutParams = param
}

object Utils {
    suspend fun getDistrictListByProvince(province: Int): LinkedHashMap<String, Int> {
        val districtList: LinkedHashMap<String, Int> = linkedMapOf()
        try {
            val doc = withContext(Dispatchers.IO) {
                Jsoup.parse(
                    URL("${Sites.cafeland}ajax/listtinhthanhuser?action=laythanhpho&id=$province"),
                    30000
                )
            }
            val select = doc.select("option")
            val totalElements: MutableList<Element> = ArrayList()
            totalElements.addAll(select)
            // The placeholder with id 0 is added only after a successful parse and, being first,
            // stays at the top of the map.
            districtList["Chọn quận/huyện"] = 0
            for (ele in totalElements) {
                Log.d("Utils", ele.html())
                val districtName = ele.html()
                val districtId = ele.getElementsByAttribute("value").attr("value")
                // A repeated name overwrites the earlier id but keeps its first position. An
                // option whose value is not a number, such as a blank heading, is skipped.
                districtList[districtName] = districtId.toIntOrNull() ?: continue
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return districtList
    }

    suspend fun fetchProjectIdList(projectType: Int, province: Int, district: Int): LinkedHashMap <String,Int> {
        val projectList: LinkedHashMap<String, Int> = linkedMapOf()
        try {
            var url: String = Sites.cafeland + "bang-gia-du-an/%d-%d-%d-2-nokey/page-%d"
            // For example, type 1, province 2 and district 3 give
            // "bang-gia-du-an/1-2-3-2-nokey/page-1"; only this first page is read.
            url = String.format(url,projectType,province,district,1)
            val doc = withContext(Dispatchers.IO) {
                 Jsoup.parse(
                    URL(url),
                    30000
                )
            }
            val select = doc.getElementsByClass("sevenPostContent")
            val sevenResults = select.select("tr")
            var totalInSevenResults = sevenResults.size

            projectList["Chọn dự án"] = 0

            //not 0 because 0 is name of table's columns, just get it from 1
            for (i in 1 until totalInSevenResults) {
                val p = sevenResults[i]
                val tdInP = p.select("td")

                //ma tindang
                val mTddInP = tdInP[0].html()
                val tdBInP = tdInP[1].getElementsByAttribute("title")
                val pInB = tdBInP.attr("title")

                // Unlike the district ids, the first cell must parse as an integer, or a
                // NumberFormatException leaves the method. A repeated title overwrites the earlier
                // id.
                projectList[pInB] = mTddInP.toInt()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return projectList
    }

    fun unAccent(accentedString: String): String {
        // NFD splits a letter such as "ộ" into its base letter plus combining marks, which the
        // pattern then removes. For example, "Hà Nội" becomes "Ha Noi".
        val normalizedString = Normalizer.normalize(accentedString, Normalizer.Form.NFD)
        val pattern: Pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
        val newStringWithRemovedAccent = pattern.matcher(normalizedString).replaceAll("")

        // "đ" does not decompose under NFD, so it is mapped by hand. For example, "Đà" becomes
        // "Da".
        return newStringWithRemovedAccent.replace('đ', 'd').replace('Đ', 'D')
    }


    /**
     * Reads the same list as getDistrictListByProvince but keeps every option in page order,
     * duplicates included, and adds no placeholder.
     */
    suspend fun getDistrictPairsByProvince(province: Int):List<Pair<String, Int>> {
        val districtList: MutableList<Pair<String, Int>> = mutableListOf()
        try {
            val doc = withContext(Dispatchers.IO) {
                Jsoup.parse(
                    URL("${Sites.cafeland}ajax/listtinhthanhuser?action=laythanhpho&id=$province"),
                    30000
                )
                }
            val select = doc.select("option")
            val totalElements: MutableList<Element> = ArrayList()
            totalElements.addAll(select)
            for (ele in totalElements) {
                Log.d("Utils", ele.html())
                val districtName = ele.html()
                val districtId = ele.getElementsByAttribute("value").attr("value")
                districtList.add(Pair(districtName, districtId.toIntOrNull() ?: continue))
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return districtList
    }

    suspend fun getToken(): String{
        var token = ""
        // The comparison page is fetched only for its meta tags.
        val docCheckToken = withContext(Dispatchers.IO) {
            Jsoup.parse(
                URL("${Sites.cafeland}so-sanh-du-an/63-142-7-2570-0-0-7-0/"),
                30000
            )
        }
        val selectCheckToken = docCheckToken.select("meta")
        if (selectCheckToken.isNotEmpty()) {

            for (item in selectCheckToken){
                val nameMe = item.getElementsByAttribute("name").attr("name")
                // Only the first meta named csrf-token is used. If there is none, the empty string
                // is returned.
                if (nameMe == "csrf-token"){
                    val contentToken = item.getElementsByAttribute("content").attr("content")
                    token = contentToken
                    break
                }
            }


        }
        return token
    }
}
