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
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.lifecycleScope
import com.alrovik.R
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.data.model.CartItem
import com.alrovik.ui.base.Application
import com.alrovik.ui.base.BaseFragment
import com.alrovik.utils.toNonNullString
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
open class HomeFragment : BaseFragment<ViewDataBinding,HomeViewModel>(),  HomeNavigator {


    var restaurant: BusinessRestaurant?=null
    private var selectedOrderType: String? = null


    var etPostcode: EditText? = null
    private var ivClosePostcode: ImageView? = null
    var llCustomDelivery :LinearLayout?=null
    var llCustomPickup: LinearLayout? = null
    private var ivCustomPickup:ImageView?=null
    private var ivCustomDelivery:ImageView?=null
    private var tvCustomPickup:TextView?=null
    private var tvCustomDelivery:TextView?=null
    private var tvCustomSubPickup:TextView?=null
    private var tvCustomSubDelivery:TextView?=null
    private var llTopCustomDelivery:LinearLayout?=null
    /**
     * Asks whether to drop the cart items `data` that are not offered for `orderType`. Confirm
     * removes them. Cancel leaves the cart and the current order type unchanged.
     */
    fun showOtherRestaurantCartWarning(data: List<CartItem>?, orderType: String) {
        try {

            val alertDialog = AlertDialog.Builder(requireActivity()).create()
            // A transparent window lets the inflated layout's own background show as the dialog's
            // shape. create() has already built the window, so the !! does not fail here.
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_remove_card, null)

            val tvMessage = dialogView.findViewById<TextView>(R.id.tvMessage)
            val tvCancel = dialogView.findViewById<TextView>(R.id.tvCancel)
            val tvConfirm = dialogView.findViewById<TextView>(R.id.tvConfirm)
            // Any order type other than "delivery", in any case, makes the opposite "delivery".
            var oppositeDeliveryType ="delivery"
            if(orderType.equals("delivery",ignoreCase = true))
            {
                oppositeDeliveryType ="pickup"
            }
            // Joins the item names with the list brackets stripped, so ["Naan", "Dal"] reads
            // "Naan, Dal". A null list gives the text "null".
            tvMessage.text ="\"${data?.map { toNonNullString(it.menu_name) }.toString().replace("[","").replace("]","")} are currently unavailable in the $orderType. Would you like to remove this item and proceed, or remain in the $oppositeDeliveryType section with your current selection?\""
            tvConfirm.setOnClickListener {
                    try {
                        // The removal runs on the IO dispatcher, scoped to the view lifecycle, so
                        // it is cancelled if the view is destroyed before it finishes.
                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                            removeUnavailableCartItems(data, orderType,this@HomeFragment)
                        }
                        // Dismisses at once, without waiting for the removal coroutine.
                        alertDialog.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            tvCancel.setOnClickListener {
                 alertDialog.dismiss()
            }
            alertDialog.setView(dialogView)
            // The dialog is not cancelable, so it closes only through Confirm or Cancel.
            alertDialog.setCancelable(false)
            alertDialog.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

   /**
    * State 0 shows pickup as unavailable and disables its tab. State 1 selects pickup, records it
    * and loads its menus. State 2 shows it unselected. Any other value changes nothing. Any
    * failure, including an unbound view, is caught and printed.
    */
   fun pickupType(state:Int)
    {
        try {
            when (state) {
                0   -> {
                    // Each state picks a background by theme: "theme2", "theme3", or the default
                    // radio style for any other value.
                    if(Application.currentTheme=="theme2")
                    llCustomPickup!!.setBackgroundResource(R.drawable.round_corner_10_dp)
                    else if(Application.currentTheme=="theme3")
                    llCustomPickup!!.setBackgroundResource(R.drawable.tab_bg_unselected)
                    else
                        llCustomPickup!!.setBackgroundResource(R.drawable.round_corner_right_radio_normal)
                    ivCustomPickup!!.setImageResource(R.drawable.icon_pickup)
                    tvCustomPickup!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
                    tvCustomSubPickup!!.visibility = View.VISIBLE
                    // Only state 0 touches isEnabled, so states 1 and 2 leave the tab's enabled
                    // flag as it was.
                    llCustomPickup!!.isEnabled = false
                }
                1   -> {
                    selectedOrderType = "pickup"
                    // The menus are fetched before the tab is restyled, so the request starts even
                    // if a later view update throws.
                    fetchCategoryAndMenus("pickup")
                    if(Application.currentTheme=="theme2")
                    llCustomPickup!!.setBackgroundResource(R.drawable.round_corner_right_radio_selected_10_dp)
                    else if(Application.currentTheme=="theme3")
                        llCustomPickup!!.setBackgroundResource(R.drawable.tab_bg_selected)

                    else
                        llCustomPickup!!.setBackgroundResource(R.drawable.round_corner_right_radio_selected)
                    ivCustomPickup!!.setImageResource(R.drawable.icon_pickup_white)
                    tvCustomPickup!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                    tvCustomSubPickup!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                    tvCustomSubPickup!!.visibility = View.VISIBLE
                    // A null restaurant or estimate prints "null Min". An estimate of 20 prints
                    // "20 Min".
                    tvCustomSubPickup!!.text = "${restaurant?.pickup_estimate_time} Min"
                }
                2   -> {
                    if (Application.currentTheme == "theme2")
                        llCustomPickup!!.setBackgroundResource(R.drawable.round_corner_10_dp)
                    else if (Application.currentTheme == "theme3")
                        llCustomPickup!!.setBackgroundResource(R.drawable.tab_bg_unselected)
                    else
                        llCustomPickup!!.setBackgroundResource(R.drawable.round_corner_right_radio_normal)

                    ivCustomPickup!!.setImageResource(R.drawable.icon_pickup)
                    tvCustomSubPickup!!.visibility = View.VISIBLE
                    // State 2 also fills in the estimate, so an unselected tab still shows the
                    // wait time.
                    tvCustomSubPickup!!.text = "${restaurant?.pickup_estimate_time} Min"
                    tvCustomPickup!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
                    tvCustomSubPickup!!.setTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.black
                        )
                    )
                }
            }
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * This mirrors pickupType for the delivery tab and uses the same state values. Unlike
     * pickupType, it has no try/catch, so a null view reference throws to the caller.
     */
    fun deliveryType(state:Int)
    {

        when (state) {
            0    -> {
                if(Application.currentTheme=="theme2")
                llCustomDelivery!!.setBackgroundResource(R.drawable.round_corner_10_dp)
                else if(Application.currentTheme=="theme3")
                    llCustomDelivery!!.setBackgroundResource(R.drawable.tab_bg_unselected)

                else
                    llCustomDelivery!!.setBackgroundResource(R.drawable.round_corner_left_radio_normal)

                ivCustomDelivery!!.setImageResource(R.drawable.icon_delivery)
                tvCustomDelivery!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
                tvCustomSubDelivery!!.visibility = View.VISIBLE
                llCustomDelivery!!.isEnabled = false
                // Build-specific check on the delivery option visibility
                if ("lotus_garden".equals("spice_corner", ignoreCase = true)) {
                    llCustomDelivery!!.visibility = View.GONE
                    llTopCustomDelivery!!.visibility = View.GONE
                }
            }
            1    -> {
                // The order type is recorded before the styling and the menu fetch. If a later
                // view call throws, selectedOrderType is already "delivery".
                selectedOrderType = "delivery"
                if(Application.currentTheme=="theme2")
                llCustomDelivery!!.setBackgroundResource(R.drawable.round_corner_right_radio_selected_10_dp)
                else if(Application.currentTheme=="theme3")
                    llCustomDelivery!!.setBackgroundResource(R.drawable.tab_bg_selected)

                else
                    llCustomDelivery!!.setBackgroundResource(R.drawable.round_corner_left_radio_selected)

                ivCustomDelivery!!.setImageResource(R.drawable.icon_delivery_white)
                tvCustomDelivery!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                fetchCategoryAndMenus("delivery")
                tvCustomSubDelivery!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                tvCustomSubDelivery!!.visibility = View.VISIBLE
                // The delivery tab uses estimate_time, not pickup_estimate_time. A null value
                // prints "null Min".
                tvCustomSubDelivery!!.text = "${restaurant?.estimate_time} Min"
                if ("lotus_garden".equals("spice_corner", ignoreCase = true)) {
                    llCustomDelivery!!.visibility = View.VISIBLE
                    llTopCustomDelivery!!.visibility = View.VISIBLE
                }
            }
            2    -> {
                if (Application.currentTheme == "theme2")
                    llCustomDelivery!!.setBackgroundResource(R.drawable.round_corner_10_dp)
                else if (Application.currentTheme == "theme3")
                    llCustomDelivery!!.setBackgroundResource(R.drawable.tab_bg_unselected)

                else
                    llCustomDelivery!!.setBackgroundResource(R.drawable.round_corner_left_radio_normal)

                ivCustomDelivery!!.setImageResource(R.drawable.icon_delivery)
                tvCustomDelivery!!.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
                tvCustomSubDelivery!!.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.black
                    )
                )
                tvCustomSubDelivery!!.visibility = View.VISIBLE
                if ("lotus_garden".equals("spice_corner", ignoreCase = true)) {
                    llCustomDelivery!!.visibility = View.VISIBLE
                    llTopCustomDelivery!!.visibility = View.VISIBLE
                }
            }
        }
    }
    /**
     * Clears the postcode field and hides its clear icon. Both views must be bound, or the !!
     * throws.
     */
    override fun ivCloseSearchPostcode() {
       etPostcode!!.setText(null)
        ivClosePostcode!!.visibility =View.GONE
    }


}
