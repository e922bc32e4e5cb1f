package ht.qtstudio.cafeland.customize

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for more items when the list is scrolled near its end. Pages are counted from 0, so the
 * first onLoadMore passes 1. No more is asked until the list has grown, so a page that brings no
 * items ends the loading.
 */
abstract class EndlessRecyclerOnScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    private var previousTotal = 0
    private var loading = true
    private var currentPage = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val total = layoutManager.itemCount
        if (loading && total > previousTotal) {
            loading = false
            previousTotal = total
        }
        if (!loading && layoutManager.findLastVisibleItemPosition() >= total - 1 - VISIBLE_THRESHOLD) {
            loading = true
            val page = ++currentPage
            // Scroll callbacks may run within a layout pass, where the list must not change.
            recyclerView.post { onLoadMore(page) }
        }
    }

    /** Counts again from the start, for a new list: the next onLoadMore passes 1. */
    fun reset() {
        previousTotal = 0
        loading = true
        currentPage = 0
    }

    abstract fun onLoadMore(current_page: Int)

    companion object {
        private const val VISIBLE_THRESHOLD = 2
    }
}
