package com.alrovik.common.indicator

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.R
import com.alrovik.data.model.OrderTimelineStatus

class IndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var rvIndicator: RecyclerView
    private var adapter: RecyclerView.Adapter<*>? = null

    /**
     * These defaults apply when the XML leaves the attributes unset, and activeItem is not pushed
     * to the adapter until currentItem is set.
     */
    private var activeItem: Int = 2
    private var totalItems: Int = 3
    private val names: ArrayList<String> = ArrayList()
    private var showText = false
    private var styleType = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView, 0, 0)
        activeItem = typedArray.getInt(R.styleable.IndicatorView_active_item, 2)
        showText = typedArray.getBoolean(R.styleable.IndicatorView_show_texts, true)
        totalItems = typedArray.getInt(R.styleable.IndicatorView_total_items, 3)
        styleType = typedArray.getInt(R.styleable.IndicatorView_style_type, 0)

        // The typed array must be recycled after all values are read, and before that point no
        // field can be read from it.
        typedArray.recycle()

        LayoutInflater.from(context).inflate(R.layout.indicator_view, this, true)

        rvIndicator = findViewById(R.id.rvIndicators)

        setupAdapter()
    }

    private fun setupAdapter() {
        adapter = if (styleType == 1) {

            // At construction names is still empty, so this adapter starts with no rows until
            // texts supplies data.
            val pairs = names.map { it to "Subtitle" }
            FoodgoIndicatorAdapter(pairs)
        } else {
            IndicatorRecyclerAdapter(names)
        }

        rvIndicator.layoutManager = if (styleType == 1) {
            LinearLayoutManager(context)
        } else {
            // The grid puts every step in one row by using one column per item.
            GridLayoutManager(context, totalItems)
        }

        rvIndicator.adapter = adapter
    }

    var texts: List<Any> = emptyList()
        set(list) {
        field = list
        names.clear()
        // Only a list whose first element is an OrderTimelineStatus takes the style-1 path; other
        // elements are filtered out either way.
        if (styleType == 1 && list.firstOrNull() is OrderTimelineStatus) {
            val items = list.filterIsInstance<OrderTimelineStatus>()
            val pairs = items.map { it.title to (it.subtitle ?: "") }
            adapter = FoodgoIndicatorAdapter(pairs)
            totalItems = items.size
        } else {
            // Non-OrderTimelineStatus entries are dropped, so a list of other types leaves names
            // empty and totalItems zero.
            names.addAll(list.filterIsInstance<OrderTimelineStatus>().map { it.title })
            totalItems = names.size

            // The span count follows the new item count, and is at least one, the fewest that
            // GridLayoutManager takes.
            rvIndicator.layoutManager = GridLayoutManager(context, totalItems.coerceAtLeast(1))
            adapter = IndicatorRecyclerAdapter(names)
        }

        rvIndicator.adapter = adapter
        }

    var currentItem: Int
        get() = activeItem
        set(value) {
        // The new position is passed to whichever adapter is current, then a full refresh redraws
        // every row with it.
        activeItem = value
        when (adapter) {
            is IndicatorRecyclerAdapter -> {
                (adapter as IndicatorRecyclerAdapter).activePosition = activeItem
            }

            is FoodgoIndicatorAdapter -> {
                (adapter as FoodgoIndicatorAdapter).activePosition = activeItem
            }
        }
        adapter?.notifyDataSetChanged()
        }
}
