/*
 * Shows a filterable list of rental listings, with the filters kept in a slide-out drawer. On view
 * creation it wires the drawer toggle, fills the province and type spinners from string arrays,
 * observes the view model's project list and starts a first fetch. A search reads the spinner
 * selections and the two range labels and joins them into one slash-separated path for the view
 * model. The observed result then replaces the adapter data and hides the loading indicator. The
 * mSlideState flag, kept current by the drawer listener, decides whether the toolbar filter item
 * opens or closes the drawer.
 */
package ht.qtstudio.cafeland.views.fragment

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.programmerr47.navigation.AutoLayoutNavigationBuilder
import com.github.programmerr47.navigation.NavigationBuilder
import com.github.programmerr47.navigation.menu.MenuActions
import com.toptoche.searchablespinnerlibrary.SearchableSpinner

import ht.qtstudio.cafeland.R
import ht.qtstudio.cafeland.repositories.RentingProject
import ht.qtstudio.cafeland.utilities.InjectorUtils
import ht.qtstudio.cafeland.utilities.Utils
import ht.qtstudio.cafeland.viewmodels.RentingViewModel
import ht.qtstudio.cafeland.views.BaseFragment
import ht.qtstudio.cafeland.views.adapters.RentingAdapter
import ht.qtstudio.cafeland.views.dialogs.AcreageRangeDialog
import ht.qtstudio.cafeland.views.dialogs.PriceRangeDialog

import java.io.Serializable

import kotlinx.coroutines.runBlocking

class SellingProjectFragment : BaseFragment() {
    /**
     * True only between onDrawerOpened and onDrawerClosed, and read by the filter menu item to
     * choose between opening and closing the drawer.
     */
    private var mSlideState = false
    /**
     * Starts with an empty list, and each list delivered to the observer in subscribeUi replaces
     * its data.
     */
    private val mAdapter = RentingAdapter(emptyList())
    /**
     * Maps a province display name to the numeric id from its array_province entry. Because it is
     * a map, a repeated name keeps only the last id.
     */
    private val mProvinces: MutableMap<String, Int> = mutableMapOf()
    var mDistricts: MutableMap<String, Int> = mutableMapOf()
    /**
     * Keyed by the first field of each array_rent_type entry, and its keys in insertion order
     * become the type spinner rows.
     */
    private var mType: MutableMap<String, String> = mutableMapOf()
    private val viewModel by viewModels<RentingViewModel> {
        InjectorUtils.provideRentingViewModelFactory(context)
    }
    override fun buildNavigation(): NavigationBuilder<*> {
        return AutoLayoutNavigationBuilder.navigation(R.layout.fragment_selling_project)
            .includeToolbar()
            .toolbarTitle(this.context.resources.getString(R.string.app_name))
            .toolbarNavigationIcon(0)
            .menuRes(R.menu.menu_filter, MenuActions.Builder().build())
    }

    /**
     * initFilterSlider needs toolbarMenu and the drawer view, and initFilter writes the
     * placeholder labels that searchData later checks for. subscribeUi attaches the observer that
     * receives the result of the fetch at the end of this method.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFilterSlider()
        initFilter()
        subscribeUi()
        requireView().findViewById<RecyclerView>(R.id.project_list).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = mAdapter
        }

        requireView().findViewById<Button>(R.id.btn_search).setOnClickListener {
            searchData()
        }

        mAdapter.setOnItemClickListener(object : RentingAdapter.OnItemClickListener {
            override fun onClick(renting: RentingProject) {
                val rentingDetailFragment = RentingDetailFragment()
                val bundle = Bundle()
                // The listing is cast to Serializable and stored under the key taken from the new
                // detail fragment instance itself.
                bundle.putSerializable(rentingDetailFragment.RENTING_DATA, renting as Serializable)
                rentingDetailFragment.arguments = bundle
                context.changeFragment(rentingDetailFragment, false)
            }
        })
        viewModel.fetchRentingListFromUrl("cho-thue-van-phong-nam-tu-liem", "30-50", "5-8", 0)
    }

    private fun initFilterSlider() {
        requireView().findViewById<DrawerLayout>(R.id.drawer_menu_layout).addDrawerListener(
            object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                }

                override fun onDrawerOpened(drawerView: View) {
                    mSlideState = true
                }

                override fun onDrawerClosed(drawerView: View) {
                    mSlideState = false
                }

                override fun onDrawerStateChanged(newState: Int) {
                }

            }
        )
        // Returning false lets the menu click go on to normal handling after the drawer has been
        // toggled.
        toolbarMenu.findItem(R.id.action_filter).setOnMenuItemClickListener { menuItem: MenuItem? ->
            if (mSlideState) {
                requireView().findViewById<DrawerLayout>(R.id.drawer_menu_layout).closeDrawer(Gravity.END)
            } else {
                requireView().findViewById<DrawerLayout>(R.id.drawer_menu_layout).openDrawer(Gravity.END)
            }
            false
        }
    }

    private fun subscribeUi(){
        // If projects is null, no observer is attached and the list is never refreshed.
        viewModel.projects?.observe(viewLifecycleOwner, Observer {
            Log.d("ProjectFragment", it.toString())
            mAdapter.data = it
            mAdapter.notifyDataSetChanged()
            // Pairs with showLoading in searchData, so the indicator clears once any new list
            // arrives.
            context.hideLoading()
        })
    }

    private fun initFilter() {
        // These placeholder texts mean no range is chosen. searchData detects them with contains()
        // and sends an empty segment instead.
        requireView().findViewById<TextView>(R.id.txt_acreage).text = "--Chọn diện tích--"
        requireView().findViewById<TextView>(R.id.txt_price).text = "--Chọn mức giá--"

        requireView().findViewById<LinearLayout>(R.id.layout_square).setOnClickListener {
            val acreageRangeDialog =  AcreageRangeDialog(context)
            acreageRangeDialog.setAcreageSelected(object : AcreageRangeDialog.OnAcreageSelectedListener {
                // The label chosen in the dialog replaces the placeholder, and searchData later
                // parses it as the acreage segment.
                override fun onAcreageSelected(index: String) {
                    requireView().findViewById<TextView>(R.id.txt_acreage).text = index
                }
            })
            acreageRangeDialog.show()
        }

        requireView().findViewById<LinearLayout>(R.id.layout_price).setOnClickListener {
            val priceRangeDialog = PriceRangeDialog(context)
            priceRangeDialog.setPriceSelected(object : PriceRangeDialog.OnPriceSelectedListener {
                override fun onPriceSelected(index: String) {
                    requireView().findViewById<TextView>(R.id.txt_price).text = index
                    requireView().findViewById<TextView>(R.id.txt_price).invalidate()
                }
            })
            priceRangeDialog.show()
        }


        if (this.context.resources.getStringArray(R.array.array_province) != null) {
            // Each entry is split on "|" as id then name, so an entry "3|Name" yields
            // mProvinces["Name"] = 3. An entry without a "|" or with a non-numeric id throws here.
            for (province in this.context.resources.getStringArray(R.array.array_province)) {
                val id = province.split("|")[0].toInt()
                mProvinces[province.split("|")[1]] = id
            }

            // The spinner shows the map keys in insertion order, so each row position follows the
            // order of the array entries.
            val adapter = ArrayAdapter(this.context, R.layout.item_province, R.id.txt_name , mProvinces.keys.toList())

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<SearchableSpinner>(R.id.spinner_project_province).adapter = adapter
        }

        requireView().findViewById<SearchableSpinner>(R.id.spinner_project_province).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {
                }

                // Runs on every province selection. runBlocking holds this callback until the
                // district lookup and the adapter rebuild finish.
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) = runBlocking {
                    mDistricts = mutableMapOf()
                    // Position 0 leaves the district spinner with an empty list. Any other
                    // position is passed unchanged to the lookup as the province key.
                    if (position != 0) {
                        mDistricts = Utils.getDistrictListByProvince(position)
                    }
                    val adapter = ArrayAdapter(
                        this@SellingProjectFragment.context,
                        R.layout.item_province,
                        R.id.txt_name,
                        mDistricts.keys.toList()
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    requireView().findViewById<SearchableSpinner>(R.id.spinner_project_district).adapter =
                        adapter
                }
            }

        if (this.context.resources.getStringArray(R.array.array_rent_type) != null) {
            for (type in this.context.resources.getStringArray(R.array.array_rent_type)) {
                // Each entry is split on "|" into a label key and a second-field value, and a
                // repeated label keeps the last value.
                mType[type.split("|")[0]] = type.split("|")[1]
            }
            val adapter = ArrayAdapter(this.context, R.layout.item_project_type, R.id.txt_name, mType.keys.toList())
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<SearchableSpinner>(R.id.spinner_project_type).adapter = adapter
        }
    }

    private fun searchData() {
        // With an ArrayAdapter the selected item id equals the row position, so 0 means the first
        // row. That row gives the fallback type slug instead of the selected item's unaccented,
        // hyphenated text.
        val type = if (requireView().findViewById<SearchableSpinner>(R.id.spinner_project_type).selectedItemId != 0L) {
            Utils.unAccent(requireView().findViewById<SearchableSpinner>(R.id.spinner_project_type).selectedItem.toString()).replace(" ", "-")
        } else {
            "nha-dat-cho-thue"
        }

        // No province gives an empty location. With a province but district row 0, the province
        // name is used; otherwise the district name is used, unaccented with spaces turned to
        // hyphens.
        val location = if (requireView().findViewById<SearchableSpinner>(R.id.spinner_project_province).selectedItemId == 0L) {
            ""
        } else {
            if (requireView().findViewById<SearchableSpinner>(R.id.spinner_project_district).selectedItemId == 0L) {
                Utils.unAccent(requireView().findViewById<SearchableSpinner>(R.id.spinner_project_province).selectedItem.toString()).replace(" ", "-")
            } else {
                Utils.unAccent(requireView().findViewById<SearchableSpinner>(R.id.spinner_project_district).selectedItem.toString()).replace(" ", "-")
            }
        }

        // A label such as "30 - 50 m2" loses its suffix, is trimmed to "30 - 50", and has its
        // spaces stripped to give "30-50".
        val range = requireView().findViewById<TextView>(R.id.txt_acreage).text.let {
            if (it.contains("Chọn diện tích")) {
                ""
            } else {
                it.removeSuffix("m2").trim().toString().replace(" ", "")
            }
        }

        // Handled the same way as acreage: a label such as "5 - 8 triệu" becomes "5-8", and the
        // placeholder becomes an empty segment.
        val priceRange = requireView().findViewById<TextView>(R.id.txt_price).text.let {
            if (it.contains("Chọn mức giá")) {
                ""
            } else {
                it.removeSuffix("triệu").trim().toString().replace(" ", "")
            }
        }
        // Path format: type-location/acreage/price/-1/-1
        val filter = "$type-${location}/$range/${priceRange}/-1/-1".toLowerCase()
        Log.d("RentingProjectFragment", filter)
        // Shown before the fetch and hidden by the observer in subscribeUi when the new list
        // arrives.
        context.showLoading()
        viewModel.fetchRentingListFromUrl(filter, 0)
    }
}
