/*
 * Shows a list of Project items in a RecyclerView using the item_project layout, writing five
 * project fields into text views. The click listener is read when each view holder is created and
 * copied into it. A listener set after holders already exist therefore reaches only holders
 * created later, so it should be set before the list is first laid out.
 */
package ht.qtstudio.cafeland.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ht.qtstudio.cafeland.R
import ht.qtstudio.cafeland.repositories.Project

/**
 * data is a plain var, and assigning a new list does not notify the RecyclerView, so the caller
 * must call a notify method afterwards.
 */
class ProjectAdapter(var data : List<Project>)  :
    RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder>(){

    var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener{
        fun onClick(project: Project)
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
        RecyclerView.ViewHolder(inflater.inflate(R.layout.item_project, parent, false)){

        /**
         * findViewById returns null when an id is absent from the layout, and bind then skips that
         * field through its safe calls.
         */
        private val mName: TextView? = itemView.findViewById(R.id.txt_name)
        private val mType: TextView? = itemView.findViewById(R.id.txt_project_type)
        private val mStatus: TextView? = itemView.findViewById(R.id.txt_project_status)
        private val mAcreage: TextView? = itemView.findViewById(R.id.txt_project_acreage)
        private val mPrice: TextView? = itemView.findViewById(R.id.txt_project_price)

        private var mOnClick : OnItemClickListener? = onclick

        fun bind(project: Project) {
            mName?.text = project.name
            mType?.text = project.projectType
            mStatus?.text = project.projectStatus
            mAcreage?.text = project.acreage
            mPrice?.text = project.price

            // The listener is set again on every bind, so a recycled holder reports the project it
            // shows now, not the one it showed first.
            itemView.setOnClickListener{
                mOnClick?.onClick(project)
            }
        }
    }

}
