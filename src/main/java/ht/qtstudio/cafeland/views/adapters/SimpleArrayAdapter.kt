/*
 * Shows a list of strings as rows of the platform's spinner dropdown item layout and reports the
 * index of a tapped row to one listener. The adapter passes its current listener to each holder
 * when the holder is created. Each bind then stores the row's index in that row's click handler.
 */
package ht.qtstudio.cafeland.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.recyclerview.widget.RecyclerView

class SimpleArrayAdapter(var data: List<String>) :
    RecyclerView.Adapter<SimpleArrayAdapter.ViewHolder>() {
    /**
     * This is read only in onCreateViewHolder, so it must be set before the RecyclerView creates
     * holders, or those holders keep the old value.
     */
    var itemClickListener: OnItemClickListener? = null
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater, parent, itemClickListener)
    }

    fun setOnItemClickListener(onclick: OnItemClickListener) {
        itemClickListener = onclick
    }
    class ViewHolder(inflater: LayoutInflater, parent: ViewGroup,private var mOnClick: OnItemClickListener?) :
        RecyclerView.ViewHolder(
            inflater.inflate(android.R.layout.simple_spinner_dropdown_item ,parent, false)) {
        private var mName: CheckedTextView? = null
        init {
            mName =  itemView.findViewById(android.R.id.text1)
        }
        /**
         * The index is fixed when the row is bound. Rebinding the same view to another row
         * replaces the handler, so a tap always reports the row that is currently shown.
         */
        fun bind(index:Int, data: String) {
            mName?.text = data
            itemView.setOnClickListener {
                mOnClick?.let { it.onClick(index) }
            }
        }
    }
    interface OnItemClickListener {
        fun onClick(index: Int)
    }
}
