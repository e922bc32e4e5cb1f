/*
 * Lets the user choose a floor-area range, either by tapping one of ten preset labels or by typing
 * two bounds, and passes the chosen label as a string to the listener set with setAcreageSelected.
 * Both paths call the listener first and then dismiss the dialog. If no listener is set, the
 * dialog just closes.
 */
package ht.qtstudio.cafeland.views.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ht.qtstudio.cafeland.R
import ht.qtstudio.cafeland.views.BaseDialog
import ht.qtstudio.cafeland.views.adapters.SimpleArrayAdapter

class AcreageRangeDialog(mContext: Context) : BaseDialog(mContext) {
    private var acreageRange:OnAcreageSelectedListener? = null
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.price_range_dialog)
        val title = findViewById<TextView>(R.id.txt_title)
        title.text = "Chọn diện tích"
        findViewById<ImageButton>(R.id.btn_exit).setOnClickListener {
            onBackPressed()
        }
        val acreageRecyclerView  = findViewById<RecyclerView>(R.id.recycle_range)
        val acreageList = mutableListOf(
            "<= 30m2" ,"30 - 50 m2" ,"50 - 80 m2"
            ,"80 - 100 m2","100 - 150 m2","150 - 200 m2"
            ,"200 - 250 m2","250 - 300 m2","300 - 500 m2"
            ,">= 500 m2"
        )
        acreageRecyclerView.layoutManager = LinearLayoutManager(mContext)
        // The adapter's click index maps straight back into acreageList, so the order of this list
        // is both the order shown and the order looked up.
        val acreageAdapter = SimpleArrayAdapter(acreageList)
        acreageRecyclerView.adapter = acreageAdapter
        acreageAdapter.setOnItemClickListener(object : SimpleArrayAdapter.OnItemClickListener {
            override fun onClick(index: Int) {
                acreageRange?.onAcreageSelected(acreageList[index])
                this@AcreageRangeDialog.dismiss()
            }
        })
        findViewById<ImageButton>(R.id.btn_check).setOnClickListener {
            // The bounds are compared as floats, but the label uses the raw typed text. Typing 80
            // and 30 gives "30 - 80 m2", and input such as "030" keeps its leading zero. When the
            // bounds are equal, the typed order is kept.
            val value1 = findViewById<EditText>(R.id.edt_value1).text
            val value2 = findViewById<EditText>(R.id.edt_value2).text
            var acreage = ""
            // Until both bounds are numbers the dialog stays open as it is.
            if (value1.toString().toFloatOrNull() == null || value2.toString().toFloatOrNull() == null) return@setOnClickListener
            // put the smaller value first
            if(value1.toString().toFloat() > value2.toString().toFloat()) {
                acreage = "$value2 - $value1 m2"
            }else{
                acreage = "$value1 - $value2 m2"
            }
            acreageRange?.onAcreageSelected(acreage)
            this@AcreageRangeDialog.dismiss()
        }
    }
    /**
     * This replaces any earlier listener. The listener is read only when a choice is made, so it
     * can be set before or after the dialog is shown.
     */
    fun setAcreageSelected(acreageRange: OnAcreageSelectedListener) {
        this.acreageRange = acreageRange
    }
    interface OnAcreageSelectedListener {
        fun onAcreageSelected(index: String)
    }
}
