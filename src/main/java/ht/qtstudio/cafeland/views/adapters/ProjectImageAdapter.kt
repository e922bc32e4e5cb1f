package ht.qtstudio.cafeland.views.adapters

/**
 * A page for each image link of a project, given after the pager is set up.
 */
class ProjectImageAdapter : CustomPagerAdapter(null, null) {

    fun setDataSet(data: List<String>) {
        images = data
        notifyDataSetChanged()
    }
}
