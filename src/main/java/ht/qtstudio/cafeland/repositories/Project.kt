package ht.qtstudio.cafeland.repositories

import java.io.Serializable

/*
*
* This is a data class representation of a Project information.
*
* */

data class Project(
    var id: String = "0",
    var name: String,
    var projectType: String,
    var projectStatus: String,
    var acreage: String,
    var price: String,
    var link: String,
    val long: Float = 0.0f,
    val lat: Float = 0.0f
) : Serializable
