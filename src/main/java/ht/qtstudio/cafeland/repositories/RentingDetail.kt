/*
 * Holds image links, address, descriptions and contact fields; only linkImage and address can be
 * reassigned.
 */
package ht.qtstudio.cafeland.repositories

data class RentingDetail(
    var linkImage: List<String>,
    var address: String,
    val projectDesc: String,
    val projectInfo: String,
    val phoneNumber: String,
    val contactName: String,


    ) {
}
