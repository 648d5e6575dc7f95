/*
 * Shows a short list of snippet cards whose layout follows each item's type. A tap reports the
 * item itself, so the caller can tell a cart card from an order card.
 */
package com.alrovik.data.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.R
import com.alrovik.data.model.OrderHistory
import com.alrovik.data.model.RestaurantMiniSnippet
import com.alrovik.interfaces.RecyclerViewItemClickListener
import com.alrovik.ui.base.Application

/** The snippets above the menu: the cart (RestaurantMiniSnippet) and the last order (OrderHistory). */
class SnippetAdapter(
    private val items: ArrayList<Any>,
    private val listener: RecyclerViewItemClickListener,
) : RecyclerView.Adapter<SimpleHolder>() {
    override fun getItemCount() = items.size

    /**
     * Any item that is not an OrderHistory gets the mini-view layout.
     */
    override fun getItemViewType(position: Int) =
        if (items[position] is OrderHistory) R.layout.layout_bottom_last_order else R.layout.layout_bottom_miniview

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SimpleHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: SimpleHolder, position: Int) {
        val view = holder.itemView
        val item = items[position]
        when (item) {
            is OrderHistory -> {
                // An order with id 57 shows "Order #57".
                view.findViewById<TextView>(R.id.tvOrderId).text = "Order #${item.id}"
                view.findViewById<TextView>(R.id.tvOrderStatus).text = item.status
            }
            is RestaurantMiniSnippet -> {
                // A snippet with 3 items shows "3 items", and the total is the currency symbol
                // followed by Application.format of the total.
                view.findViewById<TextView>(R.id.tvTotalItems).text = "${item.items} items"
                view.findViewById<TextView>(R.id.tvCartTotal).text = Application.currencySymbol + Application.format(item.total)
            }
        }
        // The item passed is the one at this position when the row was bound.
        view.setOnClickListener { listener.onItemClick(position, item) }
    }
}
