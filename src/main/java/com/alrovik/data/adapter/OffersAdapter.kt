/*
 * Binds each offer to a card inflated from item_restaurant_offer_home and reports a tap on a card
 * to the listener with that card's position and offer.
 */
package com.alrovik.data.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.R
import com.alrovik.data.model.OfferSimplify
import com.alrovik.interfaces.RecyclerViewItemClickListener

/** The offer cards; promoBanner is the restaurant's banner text, shown above each card's title. */
class OffersAdapter(
    private val activity: Activity,
    private val offers: ArrayList<OfferSimplify>,
    private val promoBanner: String?,
    private val listener: RecyclerViewItemClickListener,
) : RecyclerView.Adapter<SimpleHolder>() {
    override fun getItemCount() = offers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SimpleHolder(LayoutInflater.from(activity).inflate(R.layout.item_restaurant_offer_home, parent, false))

    override fun onBindViewHolder(holder: SimpleHolder, position: Int) {
        val offer = offers[position]
        // A banner "Free drink" with the title "Lunch deal" shows "Free drink" and "Lunch deal" on
        // two lines. A null or empty banner leaves the title as it is.
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text =
            if (promoBanner.isNullOrEmpty()) offer.title else promoBanner + "\n" + offer.title
        holder.itemView.findViewById<TextView>(R.id.tvSubtitle).text = offer.subtitle
        holder.itemView.setOnClickListener { listener.onItemClick(position, offer) }
    }
}
