/*
 * Checks the range dialogs behind the acreage and price filters on the renting screen. Two typed
 * bounds are written smaller first, with the unit. An empty bound keeps the dialog open and the
 * filter unchanged. A preset row closes the dialog with its label, and exit changes nothing.
 */
package ht.qtstudio.cafeland.views.dialogs

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import ht.qtstudio.cafeland.R
import ht.qtstudio.cafeland.ScreenTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class RangeDialogTest : ScreenTest() {

    /**
     * Tapping the layout opens its dialog, and ShadowDialog hands back the latest dialog shown,
     * which is the one just opened.
     */
    private fun openDialog(layout: Int): Dialog {
        view<View>(layout).performClick()
        idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun typeBounds(layout: Int, first: String, second: String) {
        val dialog = openDialog(layout)
        dialog.findViewById<EditText>(R.id.edt_value1).setText(first)
        dialog.findViewById<EditText>(R.id.edt_value2).setText(second)
        dialog.findViewById<View>(R.id.btn_check).performClick()
        idle()
        // The check closes the dialog only when both bounds are filled.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aPresetOrTwoTypedBoundsBecomeTheFilterTextSmallerFirst() {
        navigate(R.id.nav_renting)
        val acreage = view<TextView>(R.id.txt_acreage)
        val price = view<TextView>(R.id.txt_price)

        typeBounds(R.id.layout_square, "80", "50")
        assertEquals("50 - 80 m2", acreage.text.toString())
        typeBounds(R.id.layout_square, "30", "45")
        assertEquals("30 - 45 m2", acreage.text.toString())
        // Price bounds take the unit triệu, and acreage bounds take m2.
        typeBounds(R.id.layout_price, "10", "3")
        assertEquals("3 - 10 triệu", price.text.toString())
        // With a bound left empty, the check leaves the dialog open and the filter as it was.
        for (layout in listOf(R.id.layout_square, R.id.layout_price)) {
            val dialog = openDialog(layout)
            dialog.findViewById<EditText>(R.id.edt_value1).setText("5")
            dialog.findViewById<View>(R.id.btn_check).performClick()
            assertTrue(dialog.isShowing)
            dialog.dismiss()
        }
        assertEquals("30 - 45 m2", acreage.text.toString())
        assertEquals("3 - 10 triệu", price.text.toString())

        val presets = openDialog(R.id.layout_price)
        assertEquals("Chọn mức giá", presets.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals("triệu", presets.findViewById<TextView>(R.id.txt_type).text.toString())
        // Row 7 of the price presets gives "> 100 triệu", a range with only a lower end.
        clickRow(presets.findViewById(R.id.recycle_range), 7)
        idle()
        assertEquals("> 100 triệu", price.text.toString())
        assertFalse(presets.isShowing)

        val exit = openDialog(R.id.layout_square)
        assertEquals("Chọn diện tích", exit.findViewById<TextView>(R.id.txt_title).text.toString())
        exit.findViewById<View>(R.id.btn_exit).performClick()
        idle()
        assertFalse(exit.isShowing)
        // Exit closes the dialog without touching the acreage text, which still holds the last
        // typed pair.
        assertEquals("30 - 45 m2", acreage.text.toString())
    }
}
