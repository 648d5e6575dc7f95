/*
 * Builds one row per order line from a list the caller owns. Each ViewHolder finds its child views
 * once, and onBindViewHolder only fills them.
 */
package com.alrovik.data.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.R
import com.alrovik.data.model.HistoryCart
import com.alrovik.ui.base.Application

/**
 * The items of an order: quantity and name, the add-ons chosen and, when [showPrice], the line's
 * price. [isDineIn] is the caller's dine-in flag, which this row does not use; track order passes
 * (true, false).
 */
class OrderHistoryCartAdapter(
    private val carts: ArrayList<HistoryCart>,
    private val showPrice: Boolean,
    isDineIn: Boolean
) : RecyclerView.Adapter<OrderHistoryCartAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.order_history_item_cart_item, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cart = carts[position]
        holder.tvMenuTitle.text = cart.menu_name
        // A quantity of 2 shows "2 x" beside the name.
        holder.tvQuantity.text = "${cart.quantity} x"
        holder.tvSubAddon.text = cart.addons
        // A null or empty add-on text hides its line, so the row shrinks to quantity and name.
        holder.tvSubAddon.visibility = if (cart.addons.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The price is written on every bind, whether it is shown or not, so a recycled row never
        // keeps another line's price.
        holder.tvPrice.text = Application.currencySymbol + Application.format(cart.total_price)
        holder.tvPrice.visibility = if (showPrice) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = carts.size

    /**
     * Looks each child view up once when the row is created, so binds do not search the view tree.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvMenuTitle: TextView = itemView.findViewById(R.id.tvMenuTitle)
        val tvQuantity: TextView = itemView.findViewById(R.id.tvQuantity)
        val tvSubAddon: TextView = itemView.findViewById(R.id.tvSubAddon)
        val tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
    }
}
