/*
 * Binds a row of step labels, each with a dot and a connecting line, colouring steps before
 * activePosition in the primary colour and later ones grey. The names list is kept by reference,
 * so edits made by its owner appear once the adapter is notified.
 */
package com.alrovik.common.indicator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.R

class IndicatorRecyclerAdapter(private val names: ArrayList<String>) :
    RecyclerView.Adapter<IndicatorRecyclerAdapter.IndicatorViewHolder>() {

    /**
     * Number of finished steps; for example, 3 colours positions 0 to 2.
     */
    var activePosition = 0
    var showText = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndicatorViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.indicator_item, parent, false)
        return IndicatorViewHolder(view)
    }

    override fun onBindViewHolder(holder: IndicatorViewHolder, position: Int) {
        val name = names[position]
        // An empty name hides the label with INVISIBLE, which keeps its space in the layout,
        // unlike GONE.
        if (name.isEmpty()) {
            holder.tvText.visibility = View.INVISIBLE
        } else {
            holder.tvText.text = name
            holder.tvText.visibility = View.VISIBLE
        }

        // Both branches set the text colour, line and dot, so a recycled holder never keeps the
        // previous row's styling.
        if (position <= activePosition - 1) {
            holder.tvText.setTextColor(
                ContextCompat.getColor(holder.itemView.context, R.color.restaurant_primary)
            )
            holder.vLine.setBackgroundColor(
               ContextCompat.getColor(holder.itemView.context, R.color.restaurant_primary)
            )

            holder.vDot.setBackgroundResource(R.drawable.indicator_selected)

        } else {
            holder.tvText.setTextColor(
                ContextCompat.getColor(holder.itemView.context, R.color.dark_grey_color)
            )
            holder.vLine.setBackgroundColor(
                ContextCompat.getColor(holder.itemView.context, R.color.dark_grey_color)
            )
            holder.vDot.setBackgroundResource(R.drawable.indicator_unselected)
        }

    }

    override fun getItemCount(): Int = names.size

    class IndicatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvText: TextView = itemView.findViewById(R.id.tvText)
        val vDot: View = itemView.findViewById(R.id.dot)
        val vLine: View = itemView.findViewById(R.id.line)
    }
}
