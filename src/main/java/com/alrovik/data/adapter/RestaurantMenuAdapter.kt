/*
 * Renders a mixed list of Menu, Allergy, AllergyCaution and category rows, choosing and inflating
 * each row's layout from its type. Cart counts are kept in quantities, a map from menu id to
 * quantity that is filled off the main thread from the dine-in or the delivery cart. A whole-list
 * notifyDataSetChanged starts the reload through the observer registered in init, and the reload
 * ends by rebinding every row with the new counts. Taps on an item go to itemClick, and taps on
 * its minus button go to decrementClick.
 */
package com.alrovik.data.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.R
import com.alrovik.data.model.Allergy
import com.alrovik.data.model.AllergyCaution
import com.alrovik.data.model.Category
import com.alrovik.data.model.Menu
import com.alrovik.interfaces.RecyclerViewItemClickListener
import com.alrovik.ui.base.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A holder with no cached views; binds look up the children with findViewById each time.
 */
class SimpleHolder(view: View) : RecyclerView.ViewHolder(view)

/**
 * The menu list: the allergen row, its caution line, category headers and items. The view type is
 * the row's layout id. An item shows how many of it the cart holds, read anew from the cart
 * whenever the whole list is refreshed.
 */
class RestaurantMenuAdapter(
    private val activity: Activity,
    private val items: ArrayList<Any>,
    var isShowMenuImage: Boolean,
    private val itemClick: RecyclerViewItemClickListener,
    private val decrementClick: RecyclerViewItemClickListener,
) : RecyclerView.Adapter<SimpleHolder>() {
    /**
     * Stays empty until the first load finishes, so until then items show no count and no minus
     * button.
     */
    private var quantities: Map<Int, Int> = emptyMap()

    init {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only onChanged is overridden, so range notifications do not start a load.
            override fun onChanged() = loadQuantities()
        })
    }

    private fun loadQuantities() {
        val database = Application.appDatabase ?: return
        MainScope().launch {
            quantities = withContext(Dispatchers.IO) {
                // Application.isDineInOpen, read at load time, picks the dine-in cart over the
                // delivery cart. A missing DAO gives an empty map.
                val cart = if (Application.isDineInOpen) database.dineinCartItemDao()?.getItems() else database.cartDao()?.getItems()
                // If a menu id appears in two rows, associate keeps the quantity of the last one.
                cart.orEmpty().associate { it.menu_id to it.quantity }
            }
            // Rebinds every row with the new map; as a range change it does not reach onChanged,
            // so the reload does not trigger itself.
            notifyItemRangeChanged(0, itemCount)
        }
    }

    override fun getItemCount() = items.size

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate viewType directly.
     * Anything that is not a Menu, Allergy or AllergyCaution is drawn as a category header.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is Menu -> R.layout.restaurant_menu_item
        is Allergy -> R.layout.restaurant_allergy_recyclerview
        is AllergyCaution -> R.layout.allergy_caution_item
        else -> R.layout.restaurant_menu_header_category
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SimpleHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: SimpleHolder, position: Int) {
        val view = holder.itemView
        when (val item = items[position]) {
            is Menu -> {
                val count = quantities[item.id] ?: 0
                view.findViewById<TextView>(R.id.tvMenuTitle).text = item.menu_name
                view.findViewById<TextView>(R.id.tvMenuPrice).text = Application.currencySymbol + Application.format(item.price)
                view.findViewById<View>(R.id.ivMenuItem).visibility = if (isShowMenuImage) View.VISIBLE else View.GONE
                // A count of 3 shows "3" and the minus button. A count of 0, or an item missing
                // from the cart, shows an empty count and hides the minus button.
                view.findViewById<TextView>(R.id.tvMenuItemCartCount).text = if (count > 0) count.toString() else ""
                view.findViewById<View>(R.id.ivMinus).visibility = if (count > 0) View.VISIBLE else View.GONE
                view.findViewById<View>(R.id.ivMinus).setOnClickListener { decrementClick.onItemClick(position, item) }
                view.setOnClickListener { itemClick.onItemClick(position, item) }
            }
            is Allergy -> {
                val chips = view.findViewById<LinearLayout>(R.id.rvAllergies)
                // The chips are rebuilt on each bind, because a recycled allergen row still holds
                // the previous row's chips.
                chips.removeAllViews()
                for (allergy in item.items) {
                    val chip = LayoutInflater.from(activity).inflate(R.layout.allery_item_with_text, chips, false)
                    chip.findViewById<TextView>(R.id.tvName).text = allergy.name
                    val icon = chip.findViewById<ImageView>(R.id.ivAllergy)
                    // An iconRes of -1 marks a chip that has no icon.
                    if (allergy.iconRes == -1) icon.visibility = View.GONE else icon.setImageResource(allergy.iconRes)
                    // The "More"/"Less" chips (no icon) answer with their name.
                    if (allergy.iconRes == -1) chip.setOnClickListener { itemClick.onItemClick(position, allergy.name) }
                    chips.addView(chip)
                }
            }
            is AllergyCaution -> view.findViewById<TextView>(R.id.tvTitle).text = item.text
            else -> view.findViewById<TextView>(R.id.tvTitle).text = (item as? Category)?.category_name
        }
    }
}
