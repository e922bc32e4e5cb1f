package ht.qtstudio.cafeland.repositories

/*
*
* This is a data class representation of a Project detail information.
*
* */

data class ProjectDetail(
    var linkImage: List<String>,
    var address: String,
    val projectDesc: String,
    val projectInfo: String
)
