/*
 * Holds one summary entry of string fields; every field is reassignable, and only title has a
 * default.
 */
package ht.qtstudio.cafeland.repositories

import java.io.Serializable

/**
 * Implementing Serializable lets instances go through Java object serialization.
 */
data class RentingProject (
    var title: String = "",
    var image: String,
    var desc: String,
    var acreage: String,
    var price: String,
    var link: String,
    var address: String,
    var uptime: String
) : Serializable
