/*
 * Lists surcharges from the caller's ArrayList, each row with its name and its amount behind the
 * app's currency symbol. The list is read directly, so changes to it appear only after the caller
 * notifies the adapter.
 */
package com.alrovik.data.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.R
import com.alrovik.data.model.Surcharges
import com.alrovik.ui.base.Application

/** One row per surcharge: its name and amount. [type] names the screen's row; 1, track order's, is the only one here. */
class SurchargesAdapter(
    private val context: Context,
    type: Int,
    private val items: ArrayList<Surcharges>
) : RecyclerView.Adapter<SurchargesAdapter.ViewHolder>() {

    /**
     * Inflates with the context given to the constructor rather than the parent's, so that
     * context's theme applies to the rows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_trackorder_surchages, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvSurchargeName.text = items[position].surcharge_name
        holder.tvSurchargeAmount.text = Application.currencySymbol + Application.format(items[position].surcharge_amount)
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSurchargeName: TextView = itemView.findViewById(R.id.tvSurchargeName)
        val tvSurchargeAmount: TextView = itemView.findViewById(R.id.tvSurchargeAmount)
    }
}
