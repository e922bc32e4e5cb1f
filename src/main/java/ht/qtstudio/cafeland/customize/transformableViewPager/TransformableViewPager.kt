package ht.qtstudio.cafeland.customize.transformableViewPager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The pager inside a PagerContainer, whose pages a CarouselPageTransformer shapes.
 */
class TransformableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
