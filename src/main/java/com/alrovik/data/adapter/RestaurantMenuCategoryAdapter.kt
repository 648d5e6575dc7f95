/*
 * Shows the menu categories as selectable tabs. The selection is kept as a category id, not a
 * position, and each change rebinds the whole strip, so the old tab loses its highlight and the
 * new one gains it. A tap only reports the category to the listener, so the caller has to call
 * setCategory for the highlight to move.
 */
package com.alrovik.data.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.R
import com.alrovik.data.model.Category
import com.alrovik.interfaces.RecyclerViewItemClickListener

/** The category strip; the selected category is highlighted. */
class RestaurantMenuCategoryAdapter(
    private val isDineIn: Boolean,
    private val categories: ArrayList<Category>,
    private val listener: RecyclerViewItemClickListener,
) : RecyclerView.Adapter<SimpleHolder>() {
    /**
     * -1 while nothing is selected; it can only be changed through setCategory.
     */
    var selectedCategoryId = -1
        private set

    fun setCategory(categoryId: Int) {
        selectedCategoryId = categoryId
        notifyDataSetChanged()
    }

    /** Selects the dine-in strip's category at index; a strip that is not dine-in has none. */
    fun setDineInCategory(index: Int) {
        // An index past the end is ignored and the selection stays as it was.
        if (isDineIn) categories.getOrNull(index)?.let { setCategory(it.category_id) }
    }

    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SimpleHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_category_item, parent, false))

    override fun onBindViewHolder(holder: SimpleHolder, position: Int) {
        val category = categories[position]
        val chip = holder.itemView.findViewById<TextView>(R.id.tvName)
        chip.text = category.category_name
        chip.isSelected = category.category_id == selectedCategoryId
        // The background follows isSelected on every bind, so a recycled tab never keeps another
        // tab's highlight.
        chip.setBackgroundResource(if (chip.isSelected) R.drawable.tab_bg_selected else R.drawable.tab_bg_unselected)
        holder.itemView.setOnClickListener { listener.onItemClick(position, category) }
    }
}
