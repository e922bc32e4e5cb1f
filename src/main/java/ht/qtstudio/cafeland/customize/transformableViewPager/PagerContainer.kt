package ht.qtstudio.cafeland.customize.transformableViewPager

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Holds a TransformableViewPager narrower than itself and draws past its bounds, so the pages
 * beside the current one show at the sides.
 */
class PagerContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    lateinit var viewPager: TransformableViewPager
        private set

    init {
        clipChildren = false
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        viewPager = getChildAt(0) as TransformableViewPager
    }
}
