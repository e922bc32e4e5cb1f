package ht.qtstudio.cafeland.views.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.lifecycle.lifecycleScope
import com.github.programmerr47.navigation.AutoLayoutNavigationBuilder
import com.github.programmerr47.navigation.NavigationBuilder
import com.toptoche.searchablespinnerlibrary.SearchableSpinner
import ht.qtstudio.cafeland.R
import ht.qtstudio.cafeland.utilities.Utils
import ht.qtstudio.cafeland.views.BaseFragment
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Fragment with two parallel selection chains, side 1 and side 2, each going province, then
 * district, then project name, plus one project-type spinner shared by both sides; the listeners
 * set up in initFilterData pass each selection on by rebuilding the next spinner's adapter.
 */
class CompareFragment : BaseFragment() {

    /**
     * Display name to numeric id maps; both province maps are filled from the same resource array,
     * so they hold identical entries, but each side looks up its selection in its own map.
     */
    private val mProvinces1 = linkedMapOf<String, Int>()
    private val mProvinces2 = linkedMapOf<String, Int>()
    /**
     * District and project maps are reassigned to a fresh map on each upstream selection; adapters
     * are built from an ArrayList copy of the keys, so a later reassignment does not change a list
     * already shown.
     */
    private var mDistricts1 = linkedMapOf<String, Int>()
    private var mDistricts2 = linkedMapOf<String, Int>()
    private var mProjects1 = linkedMapOf<String, Int>()
    private var mProjects2 = linkedMapOf<String, Int>()
    /**
     * Project type name to id, read whenever either district spinner triggers a project fetch.
     */
    private val mProjectType = linkedMapOf<String, Int>()


    /**
     * The layout named here supplies every spinner that initFilterData looks up through
     * requireView().
     */
    override fun buildNavigation(): NavigationBuilder<*> {
        return AutoLayoutNavigationBuilder.navigation(R.layout.fragment_compare_project)
            .includeToolbar()
            .toolbarTitle("So sánh dự án")
            .toolbarNavigationIcon(0)
    }

    /**
     * initFilterData calls requireView(), which throws IllegalStateException before the view
     * exists, so it has to run here rather than earlier in the lifecycle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFilterData()
    }


    private fun initFilterData() {

        // Entries are stored as "id|name"
        val projectTypes = context.resources.getStringArray(R.array.array_project_type)
        // Each entry is split on "|" into id and name; for example "3|Name" gives key "Name"
        // mapped to 3. An entry without "|" throws IndexOutOfBoundsException, a non-numeric id
        // throws NumberFormatException, and a repeated name overwrites the earlier id while
        // keeping its first position in the linked map.
        projectTypes?.forEach {

            val value = it.split("|")[0].toInt()
            val key = it.split("|")[1]
            mProjectType[key] = value
        }
        // The list follows the map's insertion order, so spinner position n matches the n-th
        // distinct name in the resource array.
        val adapter = ArrayAdapter(
            context,
            R.layout.item_project_type,
            R.id.txt_name,
            ArrayList(mProjectType.keys)
        )

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<SearchableSpinner>(R.id.spinner_project_type).run {
            this.adapter = adapter
        }

        // The type listener only logs; the chosen type is read later from selectedItem when a
        // district is picked, so changing the type alone does not refetch projects.
        requireView().findViewById<SearchableSpinner>(R.id.spinner_project_type).run {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    Log.d("ProjectFragment", "Type:${adapter.getItem(position)}")
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }

            }
        }

        val provinces = context.resources.getStringArray(R.array.array_province)
        provinces?.forEach {

            val value = it.split("|")[0].toInt()
            val key = it.split("|")[1]
            mProvinces1[key] = value
            mProvinces2[key] = value
        }
        // One adapter instance is set on both province spinners, so both show the same list.
        val adapter2 = ArrayAdapter(
            context,
            R.layout.item_province,
            R.id.txt_name,
            ArrayList(mProvinces1.keys)
        )

        // Specify the layout to use when the list of choices appears
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<SearchableSpinner>(R.id.spinner_province1).run {
            this.adapter = adapter2
        }

        requireView().findViewById<SearchableSpinner>(R.id.spinner_province2).run {
            this.adapter = adapter2
        }

        // Picking a province rebuilds the district spinner of the same side; runBlocking makes the
        // listener wait for the district lookup on the calling thread before returning.
        requireView().findViewById<SearchableSpinner>(R.id.spinner_province1).run {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) = runBlocking {

                    // Position 0 leaves the district map empty, so the district spinner gets an
                    // empty adapter; any other position queries districts.
                    mDistricts1 = linkedMapOf()
                    if (position != 0) {
                        // The spinner position, not the id stored in mProvinces1, is passed to the
                        // lookup; choosing the third entry passes 2 whatever id that entry
                        // carries.
                        mDistricts1 = Utils.getDistrictListByProvince(position)
                    }
                    val adapterDistrict = ArrayAdapter(
                        context,
                        R.layout.item_province,
                        R.id.txt_name,
                        ArrayList(mDistricts1.keys)
                    )

                    // Specify the layout to use when the list of choices appears
                    adapterDistrict.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    // Replacing the adapter drops the old district list for this side;
                    // spinner_name1 keeps its current adapter until a district is picked.
                    requireView().findViewById<SearchableSpinner>(R.id.spinner_district1).run {
                        this.adapter = adapterDistrict
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }

        // Same steps as side 1, but writing mDistricts2 and filling spinner_district2.
        requireView().findViewById<SearchableSpinner>(R.id.spinner_province2).run {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) = runBlocking {

                    mDistricts2 = linkedMapOf()
                    if (position != 0) {
                        mDistricts2 = Utils.getDistrictListByProvince(position)
                    }
                    val adapterDistrict = ArrayAdapter(
                        context,
                        R.layout.item_province,
                        R.id.txt_name,
                        ArrayList(mDistricts2.keys)
                    )

                    // Specify the layout to use when the list of choices appears
                    adapterDistrict.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    requireView().findViewById<SearchableSpinner>(R.id.spinner_district2).run {
                        this.adapter = adapterDistrict
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }



        requireView().findViewById<SearchableSpinner>(R.id.spinner_district1).run {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // The project fetch runs in the view lifecycle's coroutine scope, so it is
                // cancelled if the fragment's view is destroyed while it waits.
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) { viewLifecycleOwner.lifecycleScope.launch {

                    // Loading is shown before the position check, so the early return below has to
                    // hide it again.
                    this@CompareFragment.context.showLoading()
                    mProjects1 = linkedMapOf()
                    // Position 0 clears mProjects1 and returns without replacing spinner_name1's
                    // adapter.
                    if (position == 0) {
                        this@CompareFragment.context.hideLoading()
                        return@launch
                    }
                    // The three ids are looked up by the selected items' display text, so a text
                    // missing from its map makes !! throw NullPointerException inside the
                    // coroutine; type and province are read from other spinners at this moment,
                    // whatever is selected there.
                    val projectType =
                        mProjectType[requireView().findViewById<SearchableSpinner>(R.id.spinner_project_type).selectedItem.toString()]!!
                    val province =
                        mProvinces1[requireView().findViewById<SearchableSpinner>(R.id.spinner_province1).selectedItem.toString()]!!
                    val district =
                        mDistricts1[requireView().findViewById<SearchableSpinner>(R.id.spinner_district1).selectedItem.toString()]!!

                    // The fetch runs on the IO dispatcher; the UI thread goes on meanwhile.
                    mProjects1 = Utils.fetchProjectIdList(projectType, province, district)

                    // The project spinner lists the names (keys) of the fetched map, in the order
                    // the map holds them.
                    val adapterProject = ArrayAdapter(
                        context,
                        R.layout.item_province,
                        R.id.txt_name,
                        ArrayList(mProjects1.keys)
                    )

                    // Specify the layout to use when the list of choices appears
                    adapterProject.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    // Loading is hidden only after the new adapter is in place.
                    requireView().findViewById<SearchableSpinner>(R.id.spinner_name1).run {
                        this.adapter = adapterProject
                        this@CompareFragment.context.hideLoading()
                    }

                } }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
        }

        // Mirror of the side-1 district listener using mProvinces2, mDistricts2, mProjects2 and
        // spinner_name2; the project-type spinner is shared, so both sides filter by the same
        // type.
        requireView().findViewById<SearchableSpinner>(R.id.spinner_district2).run {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) { viewLifecycleOwner.lifecycleScope.launch {

                    this@CompareFragment.context.showLoading()
                    mProjects2 = linkedMapOf()
                    if (position == 0) {
                        this@CompareFragment.context.hideLoading()
                        return@launch
                    }
                    val projectType =
                        mProjectType[requireView().findViewById<SearchableSpinner>(R.id.spinner_project_type).selectedItem.toString()]!!
                    val province =
                        mProvinces2[requireView().findViewById<SearchableSpinner>(R.id.spinner_province2).selectedItem.toString()]!!
                    val district =
                        mDistricts2[requireView().findViewById<SearchableSpinner>(R.id.spinner_district2).selectedItem.toString()]!!

                    // Replaces mProjects2 with the fetched name to id map for the selected type,
                    // province and district.
                    mProjects2 = Utils.fetchProjectIdList(projectType, province, district)

                    val adapterProject2 = ArrayAdapter(
                        context,
                        R.layout.item_province,
                        R.id.txt_name,
                        ArrayList(mProjects2.keys)
                    )

                    // Specify the layout to use when the list of choices appears
                    adapterProject2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    requireView().findViewById<SearchableSpinner>(R.id.spinner_name2).run {
                        this.adapter = adapterProject2
                        this@CompareFragment.context.hideLoading()
                    }

                } }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
        }

        requireView().findViewById<SearchableSpinner>(R.id.spinner_name1).run {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                }


                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

            }

        }
    }
}
