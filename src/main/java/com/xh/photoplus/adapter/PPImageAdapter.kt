package com.xh.photoplus.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.xh.photoplus.R

/**
 * The thumbnails of the pictures taken. [onItemClick] gets a tapped thumbnail's position,
 * [onDataChanged] is told when a picture is added or the list is cleared.
 */
class PPImageAdapter(
    private val onItemClick: (Int) -> Unit,
    private val onDataChanged: () -> Unit
) : RecyclerView.Adapter<PPImageAdapter.Holder>() {

    private val dataList = mutableListOf<String>()

    class Holder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    fun getDataList(): MutableList<String> = dataList

    fun add(path: String) {
        dataList.add(path)
        notifyItemInserted(dataList.size - 1)
        onDataChanged()
    }

    @Suppress("NotifyDataSetChanged")
    fun clear() {
        dataList.clear()
        notifyDataSetChanged()
        onDataChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.pp_item_image, parent, false) as ImageView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(holder.imageView).load(dataList[position]).into(holder.imageView)
        holder.imageView.setOnClickListener { onItemClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = dataList.size
}
