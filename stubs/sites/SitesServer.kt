package sites

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * Stand-in for the two web sites the app reads, which can't be reached here: the project site under
 * /cafeland/ and the listing site under /batdongsan/, with plain one-colour images under /img/. Every
 * answer is computed from sites.txt and the request, in the shapes the app's scrapers read. Point the
 * app's setting at it with the system property cafeland.sites = [sites].
 */
class SitesServer(port: Int = 0) {

    private class Project(val f: List<String>) {
        val id = f[1].toInt(); val type = f[2].toInt(); val province = f[3].toInt(); val district = f[4].toInt()
        val name = f[5]; val investor = f[6]; val street = f[7]; val price = f[8]; val status = f[9]
        val longitude = f[10]; val latitude = f[11]; val paragraphs = f[12].split(";")
    }

    private class Listing(val f: List<String>) {
        val id = f[1].toInt(); val type = f[2]; val province = f[3].toInt(); val district = f[4].toInt()
        val title = f[5]; val acreage = f[6].toDouble(); val price = f[7].toDouble(); val posted = f[8]
        val contact = f[9]; val phone = f[10]; val description = f[11]
    }

    private val records = javaClass.getResource("sites.txt")!!.readText().lines()
        .filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split("|") }
    private val provinces = records.filter { it[0] == "P" }.associate { it[1].toInt() to it[2] }
    private val districts = records.filter { it[0] == "D" }.associate { it[1].toInt() to it[3] }
    private val districtProvince = records.filter { it[0] == "D" }.associate { it[1].toInt() to it[2].toInt() }
    private val projectTypes = records.filter { it[0] == "T" }.associate { it[1].toInt() to it[2] }
    private val projects = records.filter { it[0] == "J" }.map { Project(it) }
    private val listingTypes = records.filter { it[0] == "R" }.map { it[1] }
    private val listings = records.filter { it[0] == "L" }.map { Listing(it) }

    /** Each request's path and query, as received. */
    val requests = CopyOnWriteArrayList<String>()

    /** How long each answer waits, in ms, as on a slow network. */
    @Volatile var latency = 0L

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val address: String
        get() = "http://127.0.0.1:${server.address.port}/"

    /** The value of the app's setting cafeland.sites that points it here. */
    val sites: String
        get() = "${address}cafeland/ ${address}batdongsan/"

    fun start(): SitesServer {
        server.createContext("/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        requests += exchange.requestURI.rawPath + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        Thread.sleep(latency)
        val base = "http://${exchange.requestHeaders.getFirst("Host")}/"
        val path = exchange.requestURI.path
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        var type = "text/html; charset=utf-8"
        val body: ByteArray? = when {
            path.startsWith("/img/") -> image(path).also { type = "image/png" }
            path.startsWith("/cafeland/") -> projectSite(path.removePrefix("/cafeland/"), query, base)?.toByteArray()
            path.startsWith("/batdongsan/") -> listingSite(path.removePrefix("/batdongsan/"), base)?.toByteArray()
            else -> null
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
    }

    private fun projectSite(path: String, query: Map<String, String>, base: String): String? {
        val table = Regex("bang-gia-du-an/(\\d+)-(\\d+)-(\\d+)-2-nokey/page-(\\d+)").matchEntire(path)
        return when {
            table != null -> {
                val (type, province, district, page) = table.destructured.toList().map { it.toInt() }
                projectTable(type, province, district, maxOf(page, 1), base)
            }
            // A blank heading first, then the province's districts.
            path == "ajax/listtinhthanhuser" && query["action"] == "laythanhpho" ->
                districtProvince.filterValues { it == query["id"]?.toIntOrNull() }.keys
                    .joinToString("", "<option value=\"\">-- Quận/Huyện --</option>") { "<option value=\"$it\">${districts[it]}</option>" }
            path == "ajax/listurlduaninfo" && query["action"] == "layduaninfo" ->
                projects.find { "${it.id}" == query["id"] && "${it.type}" == query["loaiduan"] }?.let {
                    page("<table class=\"duan-info\">${projectInfo(it)}</table>")
                }
            path.startsWith("du-an/") -> projects.find { "${it.id}" == path.removePrefix("du-an/") }?.let { projectPage(it, base) }
            else -> null
        }
    }

    /** The price table: the column names, then the page's projects; past the last page, the column names alone. */
    private fun projectTable(type: Int, province: Int, district: Int, page: Int, base: String): String {
        val rows = projects.filter {
            (type == 0 || it.type == type) && (province == 0 || it.province == province) &&
                (district == 0 || it.district == district)
        }.drop((page - 1) * PROJECTS_A_PAGE).take(PROJECTS_A_PAGE).joinToString("") {
            row(
                "${it.id}", "<a href=\"${base}cafeland/du-an/${it.id}\" title=\"${it.name}\">${it.name}</a>",
                projectTypes[it.type]!!, it.investor, address(it), it.price, it.status,
                "<a href=\"https://nhadat.cafeland.vn/map/tin-du-an/${it.longitude}/${it.latitude}\">Bản đồ</a>"
            )
        }
        val names = row("STT", "Tên dự án", "Loại hình", "Chủ đầu tư", "Vị trí", "Giá", "Tình trạng", "Bản đồ")
        return page("<div class=\"sevenPostContent\"><table>$names$rows</table></div>")
    }

    private fun projectPage(project: Project, base: String): String {
        val image = { n: Int -> "<img src=\"${base}img/du-an-${project.id}-$n.png\">" }
        val text = project.paragraphs.joinToString("") { "<p>$it</p>" }
        // A project whose investor is not known has a short page: its paragraphs alone.
        if (project.investor.isEmpty()) return page("<div class=\"sevenPostDes\">${address(project)}</div><div id=\"sevenBoxNewContentInfoNo\">$text</div>")
        return page(
            "<h1>${project.name}</h1><div class=\"sevenPostDes\">${address(project)}</div>" +
                "<div id=\"sevenBoxNewContentInfo\"><p>${image(1)}</p>$text<p>${image(2)}</p>" +
                "<table>${row(image(3))}</table><table>${projectInfo(project)}</table></div>"
        )
    }

    private fun projectInfo(project: Project) =
        row("Tên dự án", project.name) + row("Loại hình", projectTypes[project.type]!!) +
            row("Chủ đầu tư", project.investor) + row("Giá", project.price) + row("Tình trạng", project.status)

    private fun listingSite(path: String, base: String): String? {
        Regex(".*-pr(\\d+)").matchEntire(path)?.let { detail ->
            return listings.find { "${it.id}" == detail.groupValues[1] }?.let { listingPage(it, base) }
        }
        // {type}-{location}/{acreage}/{price}/-1/-1[/page-{n}]
        val parts = path.split("/")
        if (parts.size < 5) return null
        val types = listingTypes.associateBy { slug(it) } + ("nha-dat-cho-thue" to null)
        val typeSlug = types.keys.filter { parts[0] == it || parts[0].startsWith("$it-") }.maxByOrNull { it.length } ?: return null
        val location = parts[0].removePrefix(typeSlug).removePrefix("-")
        val page = parts.getOrNull(5)?.removePrefix("page-")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val found = listings.filter {
            (types[typeSlug] == null || it.type == types[typeSlug]) &&
                (location.isEmpty() || location == slug(provinces[it.province]!!) || location == slug(districts[it.district]!!)) &&
                inRange(it.acreage, parts[1]) && inRange(it.price, parts[2])
        }
        return page(found.drop((page - 1) * LISTINGS_A_PAGE).take(LISTINGS_A_PAGE).joinToString("") { listingItem(it, base) })
    }

    /** A range as the listing site writes it: "" (any), "30-50", "<=30", ">=500", "<1" or ">100". */
    private fun inRange(value: Double, range: String): Boolean {
        val (sign, low, high) = Regex("(<=|>=|<|>)?([\\d.]+)(?:-([\\d.]+))?").matchEntire(range)?.destructured ?: return range.isEmpty()
        return when (sign) {
            "<=" -> value <= low.toDouble()
            ">=" -> value >= low.toDouble()
            "<" -> value < low.toDouble()
            ">" -> value > low.toDouble()
            else -> value >= low.toDouble() && (high.isEmpty() || value <= high.toDouble())
        }
    }

    private fun listingItem(listing: Listing, base: String) =
        "<div class=\"search-productItem\"><div class=\"p-title\"><a href=\"${slug(listing.type)}-${slug(districts[listing.district]!!)}-pr${listing.id}\" " +
            "title=\"${listing.title}\">${listing.title}</a></div><div class=\"p-main\"><img src=\"${base}img/tin-${listing.id}-1.png\">" +
            "<div class=\"p-main-text\">${listing.description}</div></div><div class=\"p-bottom-crop fix-p-bottom-crop\">" +
            "<span class=\"product-price\">${price(listing)}</span><span class=\"product-area\">${acreage(listing)}</span>" +
            "<span class=\"product-city-dist\">${districts[listing.district]}, ${provinces[listing.province]}</span>" +
            "<span class=\"uptime\">${listing.posted}</span></div></div>"

    /** A listing with its images, attributes, contact and the similar listings: same type, same province. */
    private fun listingPage(listing: Listing, base: String): String {
        val images = (1..3).joinToString("") { "<li><img src=\"${base}img/tin-${listing.id}-$it.png\"></li>" }
        val attributes = listOf(
            "Loại tin rao" to listing.type, "Địa chỉ" to "${districts[listing.district]}, ${provinces[listing.province]}",
            "Diện tích" to acreage(listing), "Mức giá" to price(listing)
        ).joinToString("") { "<div class=\"row\"><div class=\"left\">${it.first}</div><div class=\"right\">${it.second}</div></div>" }
        val similar = listings.filter { it.id != listing.id && it.type == listing.type && it.province == listing.province }
        return page(
            "<h1>${listing.title}</h1><ul class=\"list-img\">$images</ul><div class=\"pm-desc\">${listing.description}</div>" +
                "<div class=\"table-detail\">$attributes</div><div class=\"right divContactName\">${listing.contact}</div>" +
                "<div class=\"right contact-phone\">${listing.phone}</div>" + similar.joinToString("") { listingItem(it, base) }
        )
    }

    private fun address(project: Project) = "${project.street}, ${districts[project.district]}, ${provinces[project.province]}"

    private fun acreage(listing: Listing) = "${number(listing.acreage)} m²"

    private fun price(listing: Listing) = "${number(listing.price)} triệu/tháng"

    private fun number(value: Double) = if (value % 1 == 0.0) "${value.toInt()}" else "$value"

    private fun row(vararg cells: String) = "<tr>" + cells.joinToString("") { "<td>$it</td>" } + "</tr>"

    private fun page(body: String) = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>$body</body></html>"

    /** Unaccented, lower case, words joined by "-": "Nam Từ Liêm" gives "nam-tu-liem". */
    private fun slug(name: String) = Normalizer.normalize(name, Normalizer.Form.NFD)
        .replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "").replace('đ', 'd').replace('Đ', 'D')
        .replace(" ", "-").lowercase()

    /** A plain PNG of one colour, which the image's name picks. */
    private fun image(name: String): ByteArray {
        val picture = BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB)
        picture.setRGB(0, 0, 160, 120, IntArray(160 * 120) { name.hashCode() or 0x404040 }, 0, 160)
        return ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
    }

    companion object {
        const val PROJECTS_A_PAGE = 10
        const val LISTINGS_A_PAGE = 20
    }
}

/** Starts the server on the port given (8080 if none) and prints the setting that points the app at it. */
fun main(args: Array<String>) {
    val server = SitesServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("-Dcafeland.sites=\"${server.sites}\"")
    Thread.currentThread().join()
}
