/*
 * Shows a searchable list of rental listings with a slide-out filter drawer. On view creation it
 * wires the drawer toggle, fills the filter widgets from string-array resources, starts observing
 * the view model's project list and requests a first page. Pressing search reads the type,
 * province or district, acreage and price widgets and joins them into one slash-separated path.
 * That path goes to the view model, and the observer pushes each new list into the adapter and
 * hides the loading indicator.
 */
package ht.qtstudio.cafeland.views.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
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
import kotlinx.coroutines.runBlocking

class RentingProjectFragment : BaseFragment() {
    /**
     * Mirrors the drawer's open state from the listener callbacks so the filter menu item knows
     * whether to open or close it.
     */
    private var mSlideState = false
    private val mAdapter = RentingAdapter(listOf())
    /**
     * Keyed by display name and insertion-ordered, so the spinner entries keep the resource order.
     */
    private val mProvinces = LinkedHashMap<String, Int>()
    var mDistricts = LinkedHashMap<String, Int>()
    /**
     * Maps the part before "|" in each rent-type entry to the part after it; only the keys are
     * shown in the spinner.
     */
    private var mType = LinkedHashMap<String, String>()
    private val viewModel: RentingViewModel by viewModels {
        InjectorUtils.provideRentingViewModelFactory(context)
    }

    override fun buildNavigation(): NavigationBuilder<out NavigationBuilder<*>>? {
        val builder = AutoLayoutNavigationBuilder.navigation(R.layout.fragment_renting_project)
            .includeToolbar()
            .toolbarTitle(context.resources.getString(R.string.app_name))
            .toolbarNavigationIcon(0)
            .menuRes(R.menu.menu_filter, MenuActions.Builder().build())
        return builder
    }

    /**
     * The filter setup runs before the list is attached, and the observer is registered before the
     * first fetch is requested.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initFilterSlider()
        initFilter()
        subscribeUi()
        val projectList: RecyclerView = requireView().findViewById(R.id.project_list)
        projectList.layoutManager = LinearLayoutManager(activity)
        projectList.adapter = mAdapter

        requireView().findViewById<Button>(R.id.btn_search).setOnClickListener {
            searchData()
        }
        // A tapped item is serialized into the detail fragment's arguments under its RENTING_DATA
        // key before the fragment is shown.
        mAdapter.setOnItemClickListener(object : RentingAdapter.OnItemClickListener {
            override fun onClick(renting: RentingProject) {
                val fragmentDetail = RentingDetailFragment()
                val args = Bundle()
                args.putSerializable(fragmentDetail.RENTING_DATA, renting)
                fragmentDetail.arguments = args
                context.changeFragment(fragmentDetail, false)
            }
        })

        // Initial request with a fixed path, before any filter has been chosen.
        viewModel.fetchRentingListFromUrl("cho-thue-van-phong-nam-tu-liem", "30-50", "5-8", 0)
    }

    private fun initFilterSlider() {
        val drawer: DrawerLayout = requireView().findViewById(R.id.drawer_menu_layout)
        drawer.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerClosed(drawerView: View) {
                mSlideState = false
            }

            override fun onDrawerOpened(drawerView: View) {
                mSlideState = true
            }
        })
        // The listener returns false, so the tap is not reported as consumed.
        getToolbarMenu().findItem(R.id.action_filter)
            .setOnMenuItemClickListener { item ->
                if (mSlideState) {
                    requireView().findViewById<DrawerLayout>(R.id.drawer_menu_layout).closeDrawer(GravityCompat.END)
                } else {
                    requireView().findViewById<DrawerLayout>(R.id.drawer_menu_layout).openDrawer(GravityCompat.END)
                }
                false
            }
    }

    private fun subscribeUi() {
        // If projects is null, no observer is attached and the list never updates.
        viewModel.projects?.observe(viewLifecycleOwner, Observer { listRenting ->
            Log.d("ProjectFragment", listRenting.toString())
            // The whole list is replaced and fully redrawn. The loading indicator shown by
            // searchData is hidden here, once data arrives.
            mAdapter.data = listRenting
            mAdapter.notifyDataSetChanged()
            context.hideLoading()
        })
    }

    private fun initFilter() {
        val txtAcreage: TextView = requireView().findViewById(R.id.txt_acreage)
        // searchData checks for this placeholder text to decide whether an acreage was picked, so
        // both must change together.
        txtAcreage.text = "--Chọn diện tích--"

        val txtPrice: TextView = requireView().findViewById(R.id.txt_price)
        // searchData checks for this placeholder text in the same way for price.
        txtPrice.text = "--Chọn mức giá--"

        requireView().findViewById<LinearLayout>(R.id.layout_square).setOnClickListener {
            val dialog = AcreageRangeDialog(context)
            dialog.setAcreageSelected(object : AcreageRangeDialog.OnAcreageSelectedListener {
                override fun onAcreageSelected(index: String) {
                    requireView().findViewById<TextView>(R.id.txt_acreage).text = index
                }
            })
            dialog.show()
        }

        requireView().findViewById<LinearLayout>(R.id.layout_price).setOnClickListener {
            val dialog = PriceRangeDialog(context)
            dialog.setPriceSelected(object : PriceRangeDialog.OnPriceSelectedListener {
                override fun onPriceSelected(index: String) {
                    requireView().findViewById<TextView>(R.id.txt_price).text = index
                    requireView().findViewById<TextView>(R.id.txt_price).invalidate()
                }
            })
            dialog.show()
        }

        val arrayProvince = context.resources.getStringArray(R.array.array_province)
        arrayProvince?.let {
            arrayProvince.forEach { item ->
                val id = item.split("|")[0].toInt()
                val name = item.split("|")[1]
                mProvinces.put(name, id)
            }

            val adapter: ArrayAdapter<String> = ArrayAdapter(
                context,
                R.layout.item_province,
                R.id.txt_name,
                ArrayList(mProvinces.keys)
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            val provinceSpinner: SearchableSpinner = requireView().findViewById(R.id.spinner_project_province)
            provinceSpinner.adapter = adapter
        }

        val province: SearchableSpinner = requireView().findViewById(R.id.spinner_project_province)
        province.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The spinner position is passed to the district lookup, not the id parsed into
            // mProvinces. Position 0 leaves an empty district list, which clears the district
            // spinner.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The district lookup and the adapter swap run inside runBlocking, which blocks
                // the calling thread until they finish.
                runBlocking {
                    mDistricts = LinkedHashMap()
                    if (position != 0) {
                        mDistricts = Utils.getDistrictListByProvince(position)
                    }
                    val adapter: ArrayAdapter<String> = ArrayAdapter(
                        context,
                        R.layout.item_province,
                        R.id.txt_name,
                        ArrayList(mDistricts.keys)
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    val districtSpinner: SearchableSpinner = requireView().findViewById(R.id.spinner_project_district)
                    districtSpinner.adapter = adapter
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        val arrayType = context.resources.getStringArray(R.array.array_rent_type)
        arrayType?.let {
            arrayType.forEach { item ->
                mType[item.split("|")[0]] = item.split("|")[1]
            }

            val adapter: ArrayAdapter<String> = ArrayAdapter(
                context,
                R.layout.item_project_type,
                R.id.txt_name,
                ArrayList(mType.keys)
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            val typeSpinner: SearchableSpinner = requireView().findViewById(R.id.spinner_project_type)
            typeSpinner.adapter = adapter
        }
    }

    private fun searchData() {
        val type: SearchableSpinner = requireView().findViewById(R.id.spinner_project_type)
        // The first entry (item id 0) stands for no chosen type and falls back to a fixed default
        // prefix.
        var searchUrl = if (type.selectedItemId != 0L) {
            Utils.unAccent(type.selectedItem.toString())
                .replace(" ", "-")
        } else {
            "nha-dat-cho-thue"
        }

        val province: SearchableSpinner = requireView().findViewById(R.id.spinner_project_province)
        // A district, when one is chosen, replaces the province. With no province the location
        // part is empty.
        var searchLocation = if (province.selectedItemId != 0L) {
            val district: SearchableSpinner = requireView().findViewById(R.id.spinner_project_district)
            if (district.selectedItemId == 0L) {
                Utils.unAccent(province.selectedItem.toString())
                    .replace(" ", "-")
            } else {
                Utils.unAccent(district.selectedItem.toString())
                    .replace(" ", "-")
            }
        } else {
            ""
        }

        val txtAcreage: TextView = requireView().findViewById(R.id.txt_acreage)
        // A picked range such as "30 - 50 m2" loses its suffix ("30 - 50 "), is trimmed ("30 -
        // 50") and has its spaces removed ("30-50").
        val acreageText: String = if (txtAcreage.text.contains("Chọn diện tích")) {
            ""
        } else {
            txtAcreage.text.removeSuffix("m2").trim().toString().replace(" ", "")
        }

        val txtPrice: TextView = requireView().findViewById(R.id.txt_price)
        // "5 - 8 triệu" becomes "5-8" by the same steps. While the placeholder is still shown, the
        // segment is empty.
        val priceText: String = if (txtPrice.text.contains("Chọn mức giá")) {
            ""
        } else  {
            txtPrice.text.removeSuffix("triệu").trim().toString().replace(" ", "")
        }

        // Example: type "a-b", location "c", acreage "30-50", price "5-8" gives
        // "a-b-c/30-50/5-8/-1/-1". With nothing chosen the result is "nha-dat-cho-thue-///-1/-1".
        searchUrl += "-"
        searchUrl += searchLocation
        searchUrl += "/"
        searchUrl += "${acreageText}/"
        searchUrl += "${priceText}/"
        searchUrl += "-1/-1"

        // Lowercasing covers the spinner texts; the replace calls above only turn spaces into
        // hyphens.
        var SEARCH_URL = searchUrl.toLowerCase()
        Log.d("RentingProjectFragment", SEARCH_URL)
        // The loading indicator stays up until the observer in subscribeUi receives a list.
        context.showLoading()
        viewModel.fetchRentingListFromUrl(SEARCH_URL, 0)
    }

}
