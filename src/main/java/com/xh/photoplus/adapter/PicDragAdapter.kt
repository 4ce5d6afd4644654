package com.xh.photoplus.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.xh.photoplus.R
import java.util.Collections

/** The pictures panel: thumbnails that can be deleted and dragged into another order. */
class PicDragAdapter(private val callback: IPicDragCallback) : RecyclerView.Adapter<PicDragAdapter.Holder>() {

    var data: MutableList<String> = mutableListOf()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val picIv: ImageView = view.findViewById(R.id.picIv)
        val deleteTv: View = view.findViewById(R.id.deleteTv)
    }

    interface IPicDragCallback {
        fun onChange()
    }

    interface IOnItemMove {
        fun onItemMove(fromId: String, toId: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.pp_item_pic_drag, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(holder.picIv).load(data[position]).into(holder.picIv)
        holder.deleteTv.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            data.removeAt(pos)
            notifyItemRemoved(pos)
            callback.onChange()
        }
    }

    override fun getItemCount() = data.size

    /** Lets the items be dragged left and right; a move swaps the two pictures. */
    class MyItemTouchHelperCallback(private val onItemMove: IOnItemMove) : ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
            makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val adapter = recyclerView.adapter as? PicDragAdapter ?: return false
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            Collections.swap(adapter.data, from, to)
            adapter.notifyItemMoved(from, to)
            onItemMove.onItemMove(adapter.data[to], adapter.data[from])
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    }
}
