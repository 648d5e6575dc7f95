package com.alrovik.ui.home

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.ViewDataBinding
import com.airbnb.lottie.LottieAnimationView
import com.alrovik.R
import com.alrovik.data.adapter.RestaurantMenuAdapter
import com.alrovik.data.adapter.RestaurantMenuCategoryAdapter
import com.alrovik.data.model.Allergy
import com.alrovik.data.model.AllergyCaution
import com.alrovik.data.model.AllergyItem
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.data.model.Category
import com.alrovik.data.model.Menu
import com.alrovik.data.model.OfferSimplify
import com.alrovik.data.model.Postcode
import com.alrovik.data.model.TimeSlots
import com.alrovik.ui.base.Application
import com.alrovik.utils.Validators
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class HomeFragment : Hilt_HomeFragment<ViewDataBinding, HomeViewModel>(), HomeNavigator {
    var restaurant: BusinessRestaurant? = null
    private var animationPostcode: LottieAnimationView? = null
    private var currentPostcode: Postcode? = null
    var etPostcode: EditText? = null
    private var ivBackArrow: ImageView? = null
    private var ivReservation: LinearLayout? = null
    private var llData: CoordinatorLayout? = null
    private var llDineIn: LinearLayout? = null
    private var llFilter: LinearLayout? = null
    private var llLoading: LinearLayout? = null
    private var llLocation: LinearLayout? = null
    private var llOffers: LinearLayout? = null
    private var llPostcode: LinearLayout? = null
    private var tvLocation: AppCompatTextView? = null
    private var tvSubText: TextView? = null
    val filtered = arrayListOf<Any>()
    private var allergies = ArrayList<AllergyItem>()
    private val mainAllergyItems = ArrayList<AllergyItem>()

    /**
     * Slots count as available only when today's slots are present; later days are not checked.
     */
    private fun isSlotsAvailable(timeSlots: TimeSlots): Boolean {
        return !Validators.isNullOrEmpty(timeSlots.today)
    }

    private fun showInvalidPostcodeDialog() {
        val dialog = AlertDialog.Builder(requireActivity()).create()
        // The window exists as soon as create() returns, which the transparent background below
        // relies on.
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_postcode_confirmation, null)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvInfo = view.findViewById<TextView>(R.id.tvInfo)
        val tvConfirm = view.findViewById<View>(R.id.tvConfirm)
        tvTitle.text = "Invalid Postcode"
        tvInfo.text = "Please enter valid postcode"
        tvConfirm.setOnClickListener { dialog.dismiss() }
        dialog.setView(view)
        // The dialog can be closed only through the confirm button.
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun displayAddress() {
        if (restaurant != null)
            // The postcode flow applies only when the restaurant delivers ("yes", any case) and a
            // postcode is saved in preferences; otherwise the location row is hidden and the sub
            // text shown.
            if (restaurant?.restaurant_delivery.equals("yes", true) && myPreferences.currentPostcode != null) {
                // With no current postcode the user must enter one: the filter and location rows
                // are hidden, the input is focused and back is disabled until a postcode is set.
                if (currentPostcode == null) {

                    llFilter!!.visibility = View.GONE
                    llLocation!!.visibility = View.GONE
                    if (tvSubText != null) tvSubText!!.visibility = View.GONE
                    llPostcode!!.visibility = View.VISIBLE
                    etPostcode!!.requestFocus()
                    ivBackArrow!!.isEnabled = false
                } else {
                    ivBackArrow!!.isEnabled = true
                    llLocation!!.visibility = View.VISIBLE
                    if (tvSubText != null)
                        tvSubText!!.visibility = View.GONE
                    llPostcode!!.visibility = View.GONE
                    llFilter!!.visibility = View.VISIBLE
                    animationPostcode!!.visibility = View.GONE
                    llLoading!!.visibility = View.GONE
                    llData!!.visibility = View.VISIBLE
                    updateMiniView()
                    if (offers.size > 0) {
                        llOffers!!.visibility = View.VISIBLE
                    } else {
                        llOffers!!.visibility = View.GONE
                    }
                    val address = StringBuilder()
                    if (!Validators.isNullOrEmpty(currentPostcode!!.street))
                        address.append(currentPostcode!!.street)
                            .append(",")
                    if (!Validators.isNullOrEmpty(currentPostcode!!.post_town))
                        address.append(currentPostcode!!.post_town)
                            .append(",")
                    // The street and town parts each end with a comma, so street "1 High St", town
                    // "Leeds", code "LS1" gives "1 High St,Leeds,LS1".
                    val strAddress = address.toString() + currentPostcode!!.post_code
                    // A null post_code with empty street and town becomes the text "null", which
                    // is treated as having no address.
                    if (strAddress.isNotEmpty() && !strAddress.equals("null", ignoreCase = false)) {
                        tvLocation!!.text = strAddress
                        tvLocation!!.isSelected = true
                    } else {
                        llLocation!!.visibility = View.GONE
                        if (tvSubText != null) {
                            tvSubText!!.visibility = View.VISIBLE
                        }
                    }
                }
            } else {
                llLocation!!.visibility = View.GONE
                if (tvSubText != null)
                    tvSubText!!.visibility = View.VISIBLE
            }
    }


    private fun fetchOffers(restaurantId: Int) {
        homeViewModel.executeGetAllOffer(restaurantId.toString())
    }

    private fun setUpAllAllergies() {
        allergies.clear()
        allergies.addAll(mainAllergyItems)
        // The "Less" toggle is appended only above 8 items, while the collapsed view adds "More"
        // above 7, so at exactly 8 items the list collapses but the expanded view offers no way
        // back.
        if (allergies.size > 8) {
            allergies.add(AllergyItem("Less", -1))
        }
    }

    private fun setUpLessAllergies() {
        allergies.clear()
        // With 8 or more items the list is cut to the first 6 plus a "More" entry, so 7 items are
        // shown; at exactly 7 or fewer all items are shown without a toggle.
        if (mainAllergyItems.size > 7) {
            // This replaces the list instance rather than filling it, so any adapter still holding
            // the previous list object will not see the change.
            allergies = ArrayList(mainAllergyItems.subList(0, 6))
            allergies.add(AllergyItem("More", -1))
        } else {
            allergies.addAll(mainAllergyItems)
        }
    }

    private fun initlizeAlergies() {
        allergies.clear()
        mainAllergyItems.clear()
        // Each tag is matched with contains, so the order of checks here fixes the display order
        // regardless of how the restaurant lists them.
        if (restaurant != null && restaurant?.allergies != null) {
            if (restaurant!!.allergies!!.contains("Halal")) {
                mainAllergyItems.add(AllergyItem("Halal", R.drawable.allergy_halal))
            }
            if (restaurant!!.allergies!!.contains("Vegan")) {
                mainAllergyItems.add(AllergyItem("Vegan", R.drawable.allergy_vegan))
            }
            if (restaurant!!.allergies!!.contains("Vegetarian")) {
                mainAllergyItems.add(AllergyItem("Vegetarian", R.drawable.allergy_vegetarian))
            }
            if (restaurant!!.allergies!!.contains("Nuts")) {
                mainAllergyItems.add(AllergyItem("Nuts", R.drawable.allergy_nuts))
            }
            if (restaurant!!.allergies!!.contains("Gluten")) {
                mainAllergyItems.add(AllergyItem("Gluten", R.drawable.allergy_gluten))
            }
            if (restaurant!!.allergies!!.contains("Dairy")) {
                mainAllergyItems.add(AllergyItem("Dairy", R.drawable.allergy_milk))
            }
            if (restaurant!!.allergies!!.contains("Crustaceans")) {
                mainAllergyItems.add(AllergyItem("Crustaceans", R.drawable.allergy_crab))
            }
            if (restaurant!!.allergies!!.contains("Molluscs")) {
                mainAllergyItems.add(AllergyItem("Molluscs", R.drawable.allergy_shell))
            }
            if (restaurant!!.allergies!!.contains("Fish")) {
                mainAllergyItems.add(AllergyItem("Fish", R.drawable.allergy_fish))
            }
            if (restaurant!!.allergies!!.contains("Sulphur dioxide")) {
                mainAllergyItems.add(AllergyItem("Sulphur dioxide", R.drawable.allergy_so2))
            }
            if (restaurant!!.allergies!!.contains("Eggs")) {
                mainAllergyItems.add(AllergyItem("Eggs", R.drawable.allergy_eggs))
            }
            if (restaurant!!.allergies!!.contains("Sulphites")) {
                // The source tag "Sulphites" is shown under the label "Sulphite"; every other
                // label matches its tag exactly.
                mainAllergyItems.add(AllergyItem("Sulphite", R.drawable.allergy_sulphite))
            }
        }
    }

    private fun updateViews() {
        // The reservation icon is shown first and then hidden unless the restaurant allows table
        // booking ("yes", any case).
        ivReservation!!.visibility = View.VISIBLE
        if (restaurant != null) {
            // The dine-in banner is shown only when the restaurant offers dine-in and a dine-in
            // session is not already open.
            if (restaurant!!.dine_in && !Application.isDineInOpen) {
                if (llDineIn != null) llDineIn!!.visibility = View.VISIBLE
            } else {
                if (llDineIn != null) llDineIn!!.visibility = View.GONE
            }
            if (restaurant!!.restaurant_booktable.equals(
                    "yes",
                    true
                )
            ) ivReservation!!.visibility = View.VISIBLE else ivReservation!!.visibility = View.GONE
        } else {
            if (llDineIn != null) llDineIn!!.visibility = View.GONE
            ivReservation!!.visibility = View.GONE
        }
    }

    var menuAdapter: RestaurantMenuAdapter? = null
    private var categoryAdapter: RestaurantMenuCategoryAdapter? = null

    private val restaurant_menu = ArrayList<Menu>()
    private val dinein_restaurant_menu = ArrayList<Menu>()
    private val categories = ArrayList<Category>()
    private val suggested = ArrayList<Menu>()
    private val feed = ArrayList<Any>()
    private val menucategoryArrayList = arrayListOf<Category>()
    private val offers = arrayListOf<OfferSimplify>()

    private fun setUpAdapters() {
        feed.clear()
        categories.clear()
        suggested.clear()
        menucategoryArrayList.clear()
        // The allergy block is always the first feed entry, even with no allergies; the caution
        // line follows only when at least one allergy exists.
        val allergyObject = Allergy(allergies)
        feed.add(allergyObject)
        if (allergies.size > 0) {
            feed.add(AllergyCaution("Please contact the restaurant directly if you require further information about allergens", R.drawable.ic_outline_info_24))
        }
        // Only one source feeds "Recommended": the dine-in menu while dine-in is open, otherwise
        // the regular menu.
        if (Application.isDineInOpen) {
            dinein_restaurant_menu.forEach {
                if (it.featured.equals("yes", true)) {
                    // Featured items are moved into the "Recommended" section by rewriting their
                    // category_id to 0 in place, which changes the shared Menu object and not a
                    // copy.
                    it.category_id = 0
                    suggested.add(it)
                }
            }
        } else {
            restaurant_menu.forEach {
                if (it.featured.equals("yes", true)) {
                    it.category_id = 0
                    suggested.add(it)
                }
            }
        }
        if (suggested.size > 0) {
            // "Recommended" uses id 0 in both the feed and the category strip so the two stay in
            // step when a category is picked.
            feed.add(Category("Recommended", 0))
            feed.addAll(suggested)
            categories.add(Category().apply {
                category_name = "Recommended"
                category_id = 0
            })
        }

        try {
            // A null restaurant or adapter throws here and is caught below, leaving the feed with
            // only the allergy and recommended entries.
            if (restaurant!!.restaurant_menus.isNotEmpty()) {
                for (i in 0 until restaurant!!.restaurant_menus.size) {
                    val category = Category()
                    category.category_name = restaurant!!.restaurant_menus[i].category_name
                    category.category_id = restaurant!!.restaurant_menus[i].id
                    categories.add(category)
                    feed.add(category)
                    restaurant!!.restaurant_menus[i].menu?.let {
                        feed.addAll(it)
                    }
                    // The category keeps its own reference to the menu list, which is also
                    // flattened into the feed right after the category header.
                    category.menuNew = restaurant!!.restaurant_menus[i].menu
                    menucategoryArrayList.add(category)
                }
                categoryAdapter!!.notifyDataSetChanged()
                menuAdapter!!.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // filtered is refilled from feed as a separate list, so filtering can shrink it later
            // without losing the full feed.
            filtered.clear()
            filtered.addAll(feed)
            menuAdapter!!.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
