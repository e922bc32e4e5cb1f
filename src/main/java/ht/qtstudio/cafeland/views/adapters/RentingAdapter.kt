/*
 * Shows RentingProject items in a RecyclerView using the item_home_renting layout: text views for
 * title, description, address, time, acreage and price, plus an image loaded with Glide. Each view
 * holder receives a copy of the click listener when it is created. That means the listener must be
 * set before rows are created, and a later change reaches only new holders.
 */
package ht.qtstudio.cafeland.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import ht.qtstudio.cafeland.R
import ht.qtstudio.cafeland.repositories.RentingProject

/**
 * Replacing data does not notify the RecyclerView by itself, so the caller must call a notify
 * method after assigning a new list.
 */
class RentingAdapter(var data : List<RentingProject>)  :
    RecyclerView.Adapter<RentingAdapter.ProjectViewHolder>(){

    var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener{
        fun onClick(renting: RentingProject)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
        //initialize the value of view when we bind the data
        holder.bind(data[position])

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ProjectViewHolder(inflater, parent, this.itemClickListener)
    }

    fun setOnItemClickListener(onclick: OnItemClickListener){
        itemClickListener = onclick
    }

    class ProjectViewHolder(inflater: LayoutInflater, parent: ViewGroup, onclick: OnItemClickListener?) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.item_home_renting, parent, false)){

        /**
         * Text views may be absent from the layout and are then skipped by safe calls, but mImage
         * gets no such treatment.
         */
        private val mName: TextView? = itemView.findViewById(R.id.txt_item_renting_name)
        private val mDesc: TextView? = itemView.findViewById(R.id.txt_item_renting_desc)
        private val mImage: ImageView? = itemView.findViewById(R.id.image_renting)
        private val mAddress: TextView? = itemView.findViewById(R.id.txt_item_renting_address)
        private val mAcreage: TextView? = itemView.findViewById(R.id.txt_renting_acreage)
        private val mPrice: TextView? = itemView.findViewById(R.id.txt_renting_price)
        private val mTime: TextView? = itemView.findViewById(R.id.txt_time)

        private var mOnClick : OnItemClickListener? = onclick

        fun bind(project: RentingProject) {
            mName?.text = project.title
            mDesc?.text = project.desc

            // mImage is asserted non-null here, so binding throws NullPointerException if
            // image_renting is missing. Loading into the same view on rebind replaces Glide's
            // earlier request for it, so a recycled row does not show the old image.
            Glide.with(itemView).load(project.image).into(mImage!!)
            mAddress?.text = project.address
            mTime?.text = project.uptime
            mAcreage?.text = project.acreage
            mPrice?.text = project.price

            // The listener is rebound on each bind so a recycled holder reports the renting item
            // it currently shows.
            itemView.setOnClickListener{
                mOnClick?.onClick(project)
            }
        }
    }

}
