package ht.qtstudio.cafeland.utilities

/**
 * The setting that holds the base addresses of the two web sites the app reads, each ending in "/".
 * The system property "cafeland.sites" ("<project site> <listing site>") points them elsewhere.
 */
object Sites {
    private fun base(index: Int) =
        System.getProperty("cafeland.sites", "https://cafeland.vn/ https://batdongsan.com.vn/").split(" ")[index]

    val cafeland: String
        get() = base(0)

    val batdongsan: String
        get() = base(1)
}
