package ht.qtstudio.cafeland

import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** Starts MainActivity on the web sites' replacement, as the start does, and ends it after each test. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    private lateinit var controller: ActivityController<MainActivity>
    protected lateinit var activity: MainActivity
    protected val sites = Host.sites
    /** What the app let escape on any thread, which on a device ends it. */
    private val crashes = CopyOnWriteArrayList<Throwable>()

    @Before
    fun startApp() {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    @After
    fun endApp() {
        controller.pause().stop().destroy()
        Thread.setDefaultUncaughtExceptionHandler(null)
        assertEquals(emptyList<Throwable>(), crashes)
    }

    /** Opens a top screen from the bottom navigation. */
    protected fun navigate(item: Int) {
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = item
        idle()
    }

    protected fun screen(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.container)!!

    protected fun <T : View> view(id: Int): T = screen().requireView().findViewById(id)

    protected fun toolbarTitle(): CharSequence? = ((screen().requireView() as ViewGroup).getChildAt(0) as Toolbar).title

    protected fun settle(what: String, condition: () -> Boolean) = assertTrue(what, Host.settle(condition))

    protected fun rows(id: Int): Int = view<RecyclerView>(id).adapter?.itemCount ?: 0

    /** The view of that row, once the list has scrolled to it. */
    protected fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        Host.settle { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The text of that view in each row of the list. */
    protected fun rowTexts(listId: Int, textId: Int): List<String> =
        (0 until rows(listId)).map { row(view(listId), it).findViewById<TextView>(textId).text.toString() }

    protected fun clickRow(list: RecyclerView, position: Int) = row(list, position).performClick()

    protected fun items(spinner: Spinner): List<String> =
        (0 until (spinner.adapter?.count ?: 0)).map { spinner.adapter.getItem(it).toString() }

    /** Lets the screen run 250 ms of its clock: layout passes and what they post. */
    protected fun idle() = repeat(5) { Host.settle { true } }

    /** Chooses the item of that text; the spinner tells its listener on the next layout pass. */
    protected fun choose(spinner: Spinner, text: String) {
        val position = items(spinner).indexOf(text)
        assertTrue("$text in ${items(spinner)}", position >= 0)
        spinner.setSelection(position)
        idle()
    }
}
