/*
 * Binds a vertical list of title and subtitle steps, styling each row as done or pending against
 * activePosition. Rows read activePosition only while binding, so after changing it the caller
 * must notify the adapter to restyle visible rows. The connector line is hidden on the final row.
 */
package com.alrovik.common.indicator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.R

class FoodgoIndicatorAdapter(private val items: List<Pair<String, String>>): RecyclerView.Adapter<FoodgoIndicatorAdapter.FoodgoViewHolder>() {

    /**
     * Count of finished steps: rows with a lower index render as done, and 0 leaves every row
     * pending.
     */
    var activePosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodgoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.indicator_item_foodgo, parent, false)
        return FoodgoViewHolder(view)
    }

    override fun onBindViewHolder(holder: FoodgoViewHolder, position: Int) {
        val (title, subtitle) = items[position]
        holder.tvTitle.text = title
        holder.tvSubtitle.text = subtitle

        // Example: activePosition 2 styles rows 0 and 1 green and rows 2 onward grey.
        if (position <= activePosition - 1) {
            holder.ivIndicator.setImageResource(R.drawable.circle_selected)
            holder.tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.green_dark))
            holder.vLine.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.green_dark))
        } else {
            holder.ivIndicator.setImageResource(R.drawable.circle_unselected)
            holder.tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black))
            holder.vLine.setBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.greyE1E1E1))
        }

        // The last step has nothing below it, so its connector is hidden; the else branch shows it
        // again when a holder is recycled.
        if (position == items.size - 1) {
            holder.vLine.visibility = View.GONE
        } else {
            holder.vLine.visibility = View.VISIBLE
        }


    }

    override fun getItemCount(): Int {
        return items.size
    }

    class FoodgoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIndicator: ImageView = itemView.findViewById(R.id.ivIndicator)
        val vLine: View = itemView.findViewById(R.id.vLine)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvSubtitle: TextView = itemView.findViewById(R.id.tvSubtitle)
    }
}
