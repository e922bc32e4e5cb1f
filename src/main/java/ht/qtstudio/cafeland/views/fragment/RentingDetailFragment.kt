/*
 * Shows the details of one renting project. The project passed in the fragment arguments supplies
 * the title at once, and its link drives the fetches for detail and similar-project data through
 * RentingViewModel. onViewCreated reads the argument and sets up the collapsing app bar in
 * setUpUI, then starts loadDetailInfor in a coroutine. That method fetches off the main thread and
 * attaches LiveData observers on Main, which fill the image pager, the description, the info and
 * contact fields and the similar-projects list. setUpUI and the observers all reach views through
 * requireView, so they depend on the view existing.
 */
package ht.qtstudio.cafeland.views.fragment

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.observe
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.programmerr47.navigation.AutoLayoutNavigationBuilder
import com.github.programmerr47.navigation.NavigationBuilder
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import ht.qtstudio.cafeland.R
import ht.qtstudio.cafeland.customize.ReadMoreTextView
import ht.qtstudio.cafeland.repositories.RentingProject
import ht.qtstudio.cafeland.utilities.InjectorUtils
import ht.qtstudio.cafeland.utilities.Sites
import ht.qtstudio.cafeland.utilities.setMarginExtensionFunction
import ht.qtstudio.cafeland.viewmodels.RentingViewModel
import ht.qtstudio.cafeland.views.BaseFragment
import ht.qtstudio.cafeland.views.adapters.CustomPagerAdapter
import ht.qtstudio.cafeland.views.adapters.RentingAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RentingDetailFragment : BaseFragment() {
    override fun buildNavigation(): NavigationBuilder<out NavigationBuilder<*>> {
        return AutoLayoutNavigationBuilder.navigation(R.layout.fragment_renting_detail)
            .excludeToolbar()
    }

    private lateinit var renting: RentingProject
    /**
     * The factory comes from the hosting main activity, and the lambda runs only when viewModel is
     * first read, which here happens inside loadDetailInfor.
     */
    private val viewModel by viewModels<RentingViewModel> {
        mainActivityOrNull?.let { InjectorUtils.provideRentingViewModelFactory(it) }!!
    }
    /**
     * Argument key under which the creator of this fragment stores the RentingProject.
     */
    val RENTING_DATA = "renting-data"
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must be created with a RentingProject under RENTING_DATA, because the title
        // and the link are both taken from it.
        renting = arguments?.getSerializable(RENTING_DATA) as RentingProject
        setUpUI()
        // The fetches run on the IO dispatcher, and the observers are attached later on Main;
        // leaving the screen cancels them with the view.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            loadDetailInfor(renting.link)
        }

        // Ties the dot tabs to the image pager, and the true flag makes the tabs follow adapter
        // changes, which matters because the pager adapter is only set later when the detail data
        // arrives.
        view.findViewById<TabLayout>(R.id.tab_dots).setupWithViewPager(view.findViewById(R.id.pager_intro), true)
    }

    private fun setUpUI() {
        // Looks up the platform status bar height at runtime, and if that resource is absent the
        // id is 0 and the height stays 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var statusBarHeight = 0
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }

        // A negative top margin equal to the status bar height pulls the app bar up under the
        // status bar, so a 72 px status bar gives a top margin of -72.
        requireView().findViewById<AppBarLayout>(R.id.appbar).setMarginExtensionFunction(
            0, statusBarHeight * -1, 0, 0
        )
        requireView().findViewById<TextView>(R.id.txt_project_name).text = renting.title
        requireView().findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).apply {
            title = "Thông tin dự án"
        }
        // Captured by the listener so that the app bar and title are only touched when visibility
        // flips, not on every scroll event.
        var isToolbarShown = false
        requireView().findViewById<NestedScrollView>(R.id.scroll_main).setOnScrollChangeListener { _, _, scrollY, _, _ ->
            val shouldShowToolbar = scrollY > requireView().findViewById<Toolbar>(R.id.toolbar_detail).height
            if (isToolbarShown != shouldShowToolbar) {
                isToolbarShown = shouldShowToolbar
                requireView().findViewById<AppBarLayout>(R.id.appbar).isActivated = shouldShowToolbar
                requireView().findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).isTitleEnabled = shouldShowToolbar
            }
        }

        var isShow = true
        // -1 means the range has not been measured yet, so it is read once on the first offset
        // callback, after layout.
        var scrollRange = -1
        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (scrollRange == -1) {
                scrollRange = appBarLayout?.totalScrollRange!!
            }
            // verticalOffset runs from 0 down to -scrollRange, so the sum is 0 only when the bar
            // is fully collapsed. With a range of 400, an offset of -400 sets the title, while
            // -100 blanks it, and isShow makes that happen only once.
            if (scrollRange + verticalOffset == 0) {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title = "Thông tin dự án"
                isShow = true
            } else if (isShow) {
                requireView().findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title = " "
                isShow = false
            }
        }


    }

    /**
     * The observers stay attached to the view lifecycle and rerun on every later emission of their
     * LiveData.
     */
    suspend fun loadDetailInfor(url: String?) {
        // The project link is appended to the Sites.batdongsan base to form the page URL, and the
        // same URL is used for both requests.
        val data = viewModel.fetchRentingDetailFromUrl(Sites.batdongsan+url)
        val dataSimilar = viewModel.fetchRentingSimilar(Sites.batdongsan+url)
        // Observers must be attached on the main thread
        withContext(Dispatchers.Main) {
            data.observe(viewLifecycleOwner, { rentingDetail ->
                Log.d("RentingDetailFragment", rentingDetail?.linkImage.toString())
                requireView().findViewById<ViewPager>(R.id.pager_intro).adapter =
                    CustomPagerAdapter(mainActivityOrNull, rentingDetail?.linkImage)
                // API 24 and later use the Html.fromHtml overload with a mode flag, and older
                // versions use the single-argument form.
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                    requireView().findViewById<ReadMoreTextView>(R.id.txt_desc).text = Html.fromHtml(rentingDetail?.projectDesc, Html.FROM_HTML_MODE_COMPACT)
                }else{
                    requireView().findViewById<ReadMoreTextView>(R.id.txt_desc).text = Html.fromHtml(rentingDetail?.projectDesc)
                }
                requireView().findViewById<TextView>(R.id.txt_info).text = rentingDetail?.projectInfo
                requireView().findViewById<TextView>(R.id.txt_contact_name).text = rentingDetail?.contactName
                requireView().findViewById<TextView>(R.id.txt_contact_number).text = rentingDetail?.phoneNumber
            })
            // If no similar-projects LiveData is returned, the list is never filled.
            dataSimilar?.observe(viewLifecycleOwner, { similarData ->
                requireView().findViewById<RecyclerView>(R.id.list_renting).apply {
                    // The layout manager and adapter are replaced on each emission.
                    layoutManager = LinearLayoutManager(activity)
                    adapter = RentingAdapter(similarData)
                }
            })
        }
    }
}
