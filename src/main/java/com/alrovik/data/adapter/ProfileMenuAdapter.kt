/*
 * Shows the ProfileMenu entries in a list, each row bound from the entry's icon and title, and
 * hands taps back to the caller's listener.
 */
package com.alrovik.data.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.R
import com.alrovik.data.model.ProfileMenu
import com.alrovik.interfaces.RecyclerViewItemClickListener

/** The profile menu: a row per entry (icon and title); a tap reports the entry to [listener]. */
class ProfileMenuAdapter(
    private val profileMenus: ArrayList<ProfileMenu>,
    private val listener: RecyclerViewItemClickListener
) : RecyclerView.Adapter<ProfileMenuAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivProfileMenuIcon: ImageView = view.findViewById(R.id.ivProfileMenuIcon)
        val tvProfileMenuTitle: TextView = view.findViewById(R.id.tvProfileMenuTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.profile_menu_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val menu = profileMenus[position]
        // menu.icon has to be a drawable resource id.
        holder.ivProfileMenuIcon.setImageResource(menu.icon)
        holder.tvProfileMenuTitle.text = menu.title
        holder.itemView.setOnClickListener {
            // The position is read at tap time, not at bind time, so the listener gets the entry
            // now in that row even after rows were inserted or removed. NO_POSITION, for a row
            // that is being removed or is not laid out yet, drops the tap.
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) listener.onItemClick(at, profileMenus[at])
        }
    }

    override fun getItemCount() = profileMenus.size
}
