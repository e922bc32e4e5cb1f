/*
 * Works like the area dialog on the same layout. It offers eight preset price labels in a list,
 * plus two typed bounds that are joined into a label with the smaller bound first. The result is
 * passed as a string to the listener set with setPriceSelected. It also sets the title and the
 * unit label beside the inputs. Each choice calls the listener and then dismisses the dialog;
 * without a listener, the dialog only closes.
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

class PriceRangeDialog(mContext: Context):BaseDialog(mContext) {
    private var priceRange :OnPriceSelectedListener ? = null
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val priceList = mutableListOf(
            "< 1 triệu" ,"1 - 3 triệu" ,"3 - 5 triệu"
            ,"5 - 10 triệu","10 - 40 triệu","40 - 70 triệu"
            ,"70 - 100 triệu","> 100 triệu"
        )
        setContentView(R.layout.price_range_dialog)

        findViewById<ImageButton>(R.id.btn_exit).setOnClickListener {
            onBackPressed()
        }
        val type = findViewById<TextView>(R.id.txt_type)
        type.text = "triệu"
        val title = findViewById<TextView>(R.id.txt_title)
        title.text = "Chọn mức giá"

        val priceRecycle = findViewById<RecyclerView>(R.id.recycle_range)
        priceRecycle.layoutManager = LinearLayoutManager(mContext)
        // The adapter's click index indexes priceList, so a tap on the fourth row passes "5 - 10
        // triệu".
        val priceAdapter = SimpleArrayAdapter(priceList)
        priceRecycle.adapter = priceAdapter
        priceAdapter.setOnItemClickListener(object: SimpleArrayAdapter.OnItemClickListener {
            override fun onClick(index: Int) {
                priceRange?.onPriceSelected(priceList[index])
                this@PriceRangeDialog.dismiss()
            }
        })
        findViewById<ImageButton>(R.id.btn_check).setOnClickListener {
            val value1 = findViewById<EditText>(R.id.edt_value1).text
            // The bounds are compared as floats but written as typed, so "1.5" and "0.5" become
            // "0.5 - 1.5 triệu". When the bounds are equal, the typed order is kept.
            val value2 = findViewById<EditText>(R.id.edt_value2).text

            var price = ""
            // Until both bounds are numbers the dialog stays open as it is.
            if (value1.toString().toFloatOrNull() == null || value2.toString().toFloatOrNull() == null) return@setOnClickListener
            // put the smaller value first
            if(value1.toString().toFloat() > value2.toString().toFloat()) {
                price = "$value2 - $value1 triệu"
            }else{
                price = "$value1 - $value2 triệu"
            }

            priceRange?.onPriceSelected(price)
            this@PriceRangeDialog.dismiss()
        }
    }
    /**
     * This replaces any earlier listener. The listener is read only when a choice is made, so it
     * can be set before or after the dialog is shown.
     */
    fun setPriceSelected(priceRange: OnPriceSelectedListener) {
        this.priceRange = priceRange
    }
    interface OnPriceSelectedListener {
        fun onPriceSelected(index: String)
    }


}
