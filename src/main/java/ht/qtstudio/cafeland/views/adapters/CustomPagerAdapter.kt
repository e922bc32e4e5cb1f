/*
 * Feeds a ViewPager one centre-cropped ImageView per image link, each loaded through Glide. A null
 * list counts as zero pages, and each page's view is also the key the pager keeps for it.
 */
package ht.qtstudio.cafeland.views.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide

/**
 * A page for each image link; no links, no pages.
 */
open class CustomPagerAdapter(private val context: Context?, protected var images: List<String>?) : PagerAdapter() {

    override fun getCount(): Int = images?.size ?: 0

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With no context given, as ProjectImageAdapter does, the pager's own context is used.
        val image = ImageView(context ?: container.context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        // images is not null here, because getCount is 0 when it is, so no position is asked for.
        Glide.with(container).load(images!![position]).into(image)
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
