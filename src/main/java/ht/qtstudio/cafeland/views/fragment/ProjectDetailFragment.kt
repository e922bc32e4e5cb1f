/*
 * Shows one project's detail screen. A Project read from the fragment arguments drives the map
 * marker and the name line, and a coroutine fetches the full detail by the project's link through
 * ProjectViewModel. When that LiveData emits, the observer fills the texts and images, swaps the
 * shimmer placeholder for the real content and fills the image pager. onViewCreated assigns
 * project before asking for the map, so onMapReady can read it. MapView lifecycle calls are
 * forwarded from onViewCreated, onResume, onPause and onDestroy.
 */
package ht.qtstudio.cafeland.views.fragment

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.observe

import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.programmerr47.navigation.AutoLayoutNavigationBuilder
import com.github.programmerr47.navigation.NavigationBuilder
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

import ht.qtstudio.cafeland.R
import ht.qtstudio.cafeland.customize.ReadMoreTextView
import ht.qtstudio.cafeland.customize.transformableViewPager.CarouselPageTransformer
import ht.qtstudio.cafeland.customize.transformableViewPager.PagerContainer
import ht.qtstudio.cafeland.customize.transformableViewPager.TransformableViewPager
import ht.qtstudio.cafeland.repositories.Project
import ht.qtstudio.cafeland.utilities.InjectorUtils
import ht.qtstudio.cafeland.utilities.setMarginExtensionFunction
import ht.qtstudio.cafeland.viewmodels.ProjectViewModel
import ht.qtstudio.cafeland.views.BaseFragment
import ht.qtstudio.cafeland.views.adapters.ProjectImageAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own map callback, so getMapAsync(this) delivers the map to onMapReady.
 */
class ProjectDetailFragment : BaseFragment(), OnMapReadyCallback {

    private lateinit var map: GoogleMap
    private lateinit var project: Project
    /**
     * Key under which the caller stores the serialized Project in the arguments bundle.
     */
    val PROJECT_DATA = "project-data"
    private lateinit var pager: TransformableViewPager
    private lateinit var mvProject: MapView
    /**
     * Built lazily on first access through the injector's factory; context!! throws if that first
     * access happens while the fragment is detached.
     */
    private val viewModel: ProjectViewModel by viewModels() {
        InjectorUtils.provideProjectViewModelFactory(context!!)
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        MapsInitializer.initialize(context!!)
        if (googleMap != null) {
            map = googleMap
            if (!::map.isInitialized) return
            val latLng = LatLng(project.lat.toDouble(), project.long.toDouble())
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.0f))
            map.addMarker(MarkerOptions().position(latLng))
            map.mapType = GoogleMap.MAP_TYPE_NORMAL
            map.setOnMapClickListener { }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument makes this cast throw, since null cannot be cast to the non-null
        // Project type.
        project = arguments?.getSerializable(PROJECT_DATA) as Project

        val pagerContainer = requireView().findViewById<PagerContainer>(R.id.pager_container)
        pager = pagerContainer.viewPager

        // Looks up the platform's status bar height; 0 is used when the resource is not found. The
        // negative top margin then pulls the app bar up under the status bar by exactly that
        // height, for example a 63px status bar gives a top margin of -63.
        val resourceId = this.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        val appBarLayout = requireView().findViewById<AppBarLayout>(R.id.appbar)
        appBarLayout!!.setMarginExtensionFunction(0, -statusBarHeight, 0, 0)

        mvProject = requireView().findViewById<MapView>(R.id.mapview_project)
        // MapView must receive onCreate before getMapAsync; passing null restores no saved map
        // state.
        mvProject.onCreate(null)
        mvProject.getMapAsync(this)

        setUpUI()
        // Cancelled with the view, so a detail that arrives after leaving touches no view.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            subscribeUi(project.link)
        }
    }

    override fun onResume() {
        super.onResume()
        mvProject.onResume()
    }
    override fun buildNavigation(): NavigationBuilder<out NavigationBuilder<*>> =
        AutoLayoutNavigationBuilder.navigation(R.layout.fragment_project_detail).excludeToolbar()

    /**
     * The observer must be registered on the main thread, which is why it runs on
     * Dispatchers.Main. Binding it to viewLifecycleOwner removes it when the view is destroyed.
     */
    suspend fun subscribeUi(url: String) {
        // Runs on the IO dispatcher chosen by the caller, so the fetch stays off the main thread.
        val viewData = viewModel.fetchProjectDetailFromUrl(url)
        withContext(Dispatchers.Main) {
            viewData.observe(viewLifecycleOwner) { data ->
                if (data != null) {
                    requireView().findViewById<TextView>(R.id.txt_project_name).text =
                        "* ${project.name}"
                    requireView().findViewById<TextView>(R.id.txt_address).text =
                        data.address
                    // The flagged fromHtml overload exists only from API 24; older devices fall
                    // back to the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        requireView().findViewById<ReadMoreTextView>(R.id.txt_desc).text =
                            Html.fromHtml(data.projectDesc, Html.FROM_HTML_MODE_COMPACT)
                        requireView().findViewById<TextView>(R.id.txt_info).text =
                            Html.fromHtml(data.projectInfo, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        requireView().findViewById<ReadMoreTextView>(R.id.txt_desc).text =
                            Html.fromHtml(data.projectDesc)
                        requireView().findViewById<TextView>(R.id.txt_info).text =
                            Html.fromHtml(data.projectInfo)
                    }
                    // Once data is bound, the placeholder is stopped and hidden, and the scroll
                    // content and app bar become visible together.
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmerAnimation()
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility =
                        View.GONE
                    requireView().findViewById<NestedScrollView>(R.id.scroll_main).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppBarLayout>(R.id.appbar).visibility =
                        View.VISIBLE

                    // The first image link, if any, also feeds the pager below.
                    Glide.with(context).load(data.linkImage.firstOrNull())
                        .into(requireView().findViewById<ImageView>(R.id.image_intro))

                    loadHeroesForPage(data.linkImage)
                }
            }
        }
    }

    /**
     * Reconfigures the pager and attaches a fresh ProjectImageAdapter each time it is called, so
     * every emission from the observer replaces the previous image set.
     */
    fun loadHeroesForPage(data: List<String>) {
        // Set offscreen page limit to 5, so the views don't get destroyed.
        pager.offscreenPageLimit = 5
        // Set the new page transformer and allow it to get the custom views.
        pager.setPageTransformer(true, CarouselPageTransformer())
        // Disable the clipping, allowing us to see adjacent views.
        pager.clipChildren = false
        pager.pageMargin = 0
        // Add the adapter
        var projectImageAdapter: ProjectImageAdapter = ProjectImageAdapter()
        pager.adapter = projectImageAdapter
        // The images are handed over after the adapter is attached to the pager.
        projectImageAdapter.setDataSet(data)
    }

    private fun setUpUI() {
        val toolbarLayout = requireView().findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        toolbarLayout!!.title = "Thông tin dự án"
        // Show the collapsed toolbar title once scrolled past the toolbar height
        var isToolbarShown = false
        // isToolbarShown is captured by the listener and updated only when scrollY crosses the
        // toolbar height. With a 150px toolbar, scrolling to 200 turns the title and activated
        // state on, scrolling on to 300 changes nothing, and returning to 100 turns them off.
        requireView().findViewById<NestedScrollView>(R.id.scroll_main).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar_detail)
            val shouldShowToolbar = scrollY > toolbar.height
            if (isToolbarShown != shouldShowToolbar) {
                isToolbarShown = shouldShowToolbar
                requireView().findViewById<AppBarLayout>(R.id.appbar).isActivated = shouldShowToolbar
                requireView().findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).isTitleEnabled = shouldShowToolbar
            }
        }
        // The toolbar's navigation button delegates to onBackPressed on context.
        requireView().findViewById<Toolbar>(R.id.toolbar_detail).setNavigationOnClickListener {
            context!!.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the shimmer while the fragment is paused; the view still exists at this point, so
        // requireView succeeds.
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmerAnimation()
        mvProject.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Forwards the last lifecycle call so the MapView can release its resources.
        mvProject.onDestroy()
    }
}
