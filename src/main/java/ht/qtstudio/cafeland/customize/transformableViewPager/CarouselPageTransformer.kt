package ht.qtstudio.cafeland.customize.transformableViewPager

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.min

/**
 * Shrinks and fades the pages as they move away from the centre, like a carousel.
 */
class CarouselPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val distance = min(abs(position), 1f)
        val scale = 1f - SCALE_LOSS * distance
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 1f - ALPHA_LOSS * distance
    }

    companion object {
        private const val SCALE_LOSS = 0.2f
        private const val ALPHA_LOSS = 0.5f
    }
}
