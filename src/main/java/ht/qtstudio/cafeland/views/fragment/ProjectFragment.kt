package ht.qtstudio.cafeland.views.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.programmerr47.navigation.AutoLayoutNavigationBuilder
import com.github.programmerr47.navigation.NavigationBuilder
import com.github.programmerr47.navigation.menu.MenuActions
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import ht.qtstudio.cafeland.R
import ht.qtstudio.cafeland.customize.EndlessRecyclerOnScrollListener
import ht.qtstudio.cafeland.repositories.Project
import ht.qtstudio.cafeland.repositories.ServiceGenerator
import ht.qtstudio.cafeland.utilities.InjectorUtils
import ht.qtstudio.cafeland.utilities.Utils
import ht.qtstudio.cafeland.viewmodels.ProjectViewModel
import ht.qtstudio.cafeland.views.BaseFragment
import ht.qtstudio.cafeland.views.adapters.ProjectAdapter
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows a paged, filterable list of projects. Three searchable spinners for project type, province
 * and district set mFilter, and any real change to it reloads the list from page 1, while
 * scrolling asks for later pages with the same filter.
 */
class ProjectFragment : BaseFragment() {

    // Use the 'by viewModels()' Kotlin property delegate
    // from the fragment-ktx artifact
    private val viewModel: ProjectViewModel by viewModels {
        // The factory gets the fragment's context, and the view model is only built on first
        // access to viewModel.
        InjectorUtils.provideProjectViewModelFactory(context)
    }

    /**
     * Maps province id to name, filled from entries of the form id|name. The order in which values
     * iterate sets the order of the province spinner.
     */
    private val mProvinces = HashMap<Int, String>()
    /**
     * Maps type id to name. Keys and values of the same map iterate in the same order, so a
     * spinner position found among the values picks the matching id among the keys.
     */
    private val mProjectType = HashMap<Int, String>()
    /**
     * Maps district name to id, replaced on each province selection. LinkedHashMap keeps insertion
     * order, so spinner position n matches the nth value read by elementAt in the district
     * listener.
     */
    private var mDistricts = LinkedHashMap<String, Int>()
    // The chosen project type id, province (the spinner's position) and district id.
    private var mFilter = Triple(0, 0, 0)
    /**
     * filter calls reset on this, so it must be assigned before any selection reaches filter.
     * initData assigns it during the same onViewCreated call.
     */
    private lateinit var mScrollListener: EndlessRecyclerOnScrollListener

    /**
     * A single adapter for the fragment's life. The observer replaces its whole data list rather
     * than appending to it.
     */
    private val mAdapter = ProjectAdapter(emptyList())

    override fun buildNavigation(): NavigationBuilder<*> {
        return AutoLayoutNavigationBuilder
            .navigation(R.layout.fragment_project)
            .includeToolbar()
            .toolbarTitle(context.resources.getString(R.string.app_name))
            .toolbarNavigationIcon(0)
            .menuRes(R.menu.menu, MenuActions.Builder().build())
    }

    /**
     * Both init steps call requireView, so they can only run once the view exists. The filter
     * spinners are wired before the list and the first page load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initFilterData()
        initData()

        val cookie = "YOUR_COOKIE"
        ServiceGenerator.getInstance().getProjectAPI("YOUR_API_KEY", cookie).loadProjectInformation(2570, 7).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }

    /**
     * Each emission replaces the adapter rows with the full list and hides the loading indicator
     * shown by initData, onLoadMore or filter. Observing with viewLifecycleOwner ties the observer
     * to the view's lifetime.
     */
    private fun subscribeUi() {
        viewModel.projects?.observe(viewLifecycleOwner, object : Observer<List<Project>> {
            override fun onChanged(list: List<Project>) {
                Log.d("ProjectFragment", list.toString())
                mAdapter.data = list;
                mAdapter.notifyDataSetChanged();
                context.hideLoading()
            }
        })
    }

    private fun initData() {
        // The first request uses all-zero filters and page 1, matching the initial mFilter of (0,
        // 0, 0).
        viewModel.fetchProjectFromUrl(0, 0, 0, 1)
        context.showLoading()

        val layoutManager = LinearLayoutManager(activity)
        val recyclerView = requireView().findViewById(R.id.project_list) as RecyclerView
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter

        // The listener uses the layout manager set just above. For example, current_page 1
        // requests page 2, because page 1 came from the first fetch or from filter.
        mScrollListener = object :
            EndlessRecyclerOnScrollListener(requireView().findViewById<RecyclerView>(R.id.project_list).layoutManager as LinearLayoutManager) {
            override fun onLoadMore(current_page: Int) {
                context.showLoading()
                Log.d("ProjectFragment", current_page.toString())
                viewModel.fetchProjectFromUrl(mFilter.first, mFilter.second, mFilter.third, current_page + 1)
            }
        }
        recyclerView.addOnScrollListener(mScrollListener)

        // A click serializes the project into the arguments of a new detail fragment under its
        // PROJECT_DATA key, then swaps to that fragment.
        mAdapter.setOnItemClickListener(object : ProjectAdapter.OnItemClickListener{
            override fun onClick(project: Project) {
                val projectDetailFragment = ProjectDetailFragment()
                val bundle = Bundle().apply {
                    putSerializable(projectDetailFragment.PROJECT_DATA, project)
                }
                projectDetailFragment.arguments = bundle
                context.changeFragment(projectDetailFragment, false)
            }
        })

        // The subscription happens last, after the adapter is attached, so the first emission has
        // a list to fill.
        subscribeUi()
    }

    private fun initFilterData() {
        context.resources.getStringArray(R.array.array_province)?.let {
            for (value in it) {
                // Each entry is split on the pipe: the first part must parse as an Int, and a
                // second part must exist, or the loop throws.
                mProvinces.put(value.split("|")[0].toInt(), value.split("|")[1])
            }

            val provinceAdapter = ArrayAdapter<String>(
                context,
                R.layout.item_province,
                R.id.txt_name,
                ArrayList(mProvinces.values)
            )

            provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<SearchableSpinner>(R.id.spinner_project_province).adapter =
                provinceAdapter


            requireView().findViewById<SearchableSpinner>(R.id.spinner_project_province).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {


                    // runBlocking returns only after its block finishes, so the district lookup
                    // completes before the district spinner gets its new adapter.
                    runBlocking {
                        var districtData = LinkedHashMap<String, Int>()
                        // Position 0 leaves the district map empty, so the district spinner has no
                        // rows. Any other position is passed to the lookup as the province.
                        if (position != 0) {
                            districtData = Utils.getDistrictListByProvince(position)
                        }
                        // The map is swapped before the adapter, so the district listener's
                        // elementAt indexes the same map that built the spinner rows.
                        mDistricts = districtData

                        val districtAdapter = ArrayAdapter(
                            context,
                            R.layout.item_province,
                            R.id.txt_name,
                            ArrayList(districtData.keys)
                        )

                        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        requireView().findViewById<SearchableSpinner>(R.id.spinner_project_district).adapter =
                            districtAdapter
                    }
                    // Changing province resets the district to 0. The first selection report, at
                    // position 0 with type still 0, gives (0, 0, 0), which equals mFilter, so
                    // filter makes no second page-1 request.
                    filter(mFilter.first, position, 0)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }

            }

            requireView().findViewById<SearchableSpinner>(R.id.spinner_project_district).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The district id is read by position from the values of mDistricts, so the
                    // district spinner must have been built from this same map.
                    filter(mFilter.first, mFilter.second, mDistricts.values.elementAt(position))
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }

        context.resources.getStringArray(R.array.array_project_type)?.let {
            for (value in it) {
                mProjectType.put(value.split("|")[0].toInt(), value.split("|")[1])
            }

            val projectTypeAdapter = ArrayAdapter<String>(
                context,
                R.layout.item_project_type,
                R.id.txt_name,
                ArrayList(mProjectType.values)
            )
            projectTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<SearchableSpinner>(R.id.spinner_project_type).adapter = projectTypeAdapter
            requireView().findViewById<SearchableSpinner>(R.id.spinner_project_type).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The keys and values of mProjectType iterate in the same order, so this key
                    // belongs to the name the spinner shows.
                    filter(mProjectType.keys.elementAt(position), mFilter.second, mFilter.third)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }
    }

    /**
     * Lists page 1 of the projects for these filters when they differ from the chosen ones; the
     * next pages keep them, counted again from page 2.
     */
    private fun filter(type: Int, province: Int, district: Int) {
        // Skips the reload when a spinner reports the selection already in effect, so no duplicate
        // page-1 request is sent.
        if (Triple(type, province, district) == mFilter) return
        mFilter = Triple(type, province, district)
        // Old results are dropped from both the view model and the adapter before resubscribing.
        // The scroll listener is reset before fetching, so rows of the previous filter never sit
        // above the new page 1.
        viewModel.projects.removeObservers(viewLifecycleOwner)
        viewModel.clearProjectList()
        mAdapter.data = emptyList()
        mAdapter.notifyDataSetChanged()
        subscribeUi()
        mScrollListener.reset()
        context.showLoading()
        viewModel.fetchProjectFromUrl(type, province, district, 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This clears the list when the fragment itself is destroyed, not when only its view is.
        viewModel.clearProjectList();
    }
}
