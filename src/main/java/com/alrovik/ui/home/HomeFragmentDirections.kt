/*
 * Builds the NavDirections for each navigation action that leaves the home screen, ready to pass
 * to navigate(). Actions without arguments use ActionOnlyNavDirections. The rest wrap the action
 * id and a bundleOf bundle in NavAction, and their keys must match the names the destination reads
 * its arguments by. The checkout factory puts every argument into the bundle, nulls and zeros
 * included, so that bundle always carries the full key set. A non-null restaurant must be
 * Parcelable or Serializable, or bundleOf throws.
 */
package com.alrovik.ui.home

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.alrovik.R
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.ui.base.NavAction

/**
 * The private constructor stops instances from being made; only the companion's factories are
 * used.
 */
class HomeFragmentDirections private constructor() {
    companion object {
        /**
         * A null orderType is still stored, as a null entry under its key.
         */
        fun actionHomeToCart(orderType: String?): NavDirections =
            NavAction(R.id.action_home_to_cart, bundleOf("orderType" to orderType))

        fun actionHomeToRewards(): NavDirections = ActionOnlyNavDirections(R.id.action_home_to_rewards)

        /**
         * Uses the same keys as actionHomeToOrderTrackorder; only the action id, and therefore the
         * destination, differs.
         */
        fun actionHomeToOrderOrderreceipt(orderId: String, shouldRate: Boolean): NavDirections =
            NavAction(R.id.action_home_to_order_orderreceipt, bundleOf("orderId" to orderId, "shouldRate" to shouldRate))

        fun actionHomeToOrderTrackorder(orderId: String, shouldRate: Boolean): NavDirections =
            NavAction(R.id.action_home_to_order_trackorder, bundleOf("orderId" to orderId, "shouldRate" to shouldRate))

        fun actionHomeToResclose(message: String, shouldGoBack: Boolean): NavDirections =
            NavAction(R.id.action_home_to_resclose, bundleOf("message" to message, "shouldGoBack" to shouldGoBack))

        /**
         * isDineIn travels as a boolean next to the menu string.
         */
        fun actionHomeToMenu(menu: String, isDineIn: Boolean): NavDirections =
            NavAction(R.id.action_home_to_menu, bundleOf("menu" to menu, "isDineIn" to isDineIn))

        fun actionHomeToDineinScan(): NavDirections = ActionOnlyNavDirections(R.id.action_home_to_dinein_scan)

        fun actionHomeToProfileEdit(): NavDirections = ActionOnlyNavDirections(R.id.action_home_to_profile_edit)

        fun actionHomeToLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_home_to_login)

        /**
         * The restaurant id is the only argument this action carries.
         */
        fun actionHomeToReservation(restaurantId: String): NavDirections =
            NavAction(R.id.action_home_to_reservation, bundleOf("restaurantId" to restaurantId))

        /** Checkout, with every argument the checkout screen takes (null or 0 where unused). */
        fun actionHomeFragmentToCheckoutFragment(
            restaurant: BusinessRestaurant?, item: String?, orderId: String?, orderType: String,
            scheduleId: String?, tableId: String?, tableNumber: String?, headerCount: Int, dataCount: Int,
            messageString: String?, dialog: Boolean, scheduleTime: String?, groupName: String?, slotId: String?,
            bothField: String?, multiOrderData: String?, restaurantName: String?, restaurantLogo: String?,
            arrivalTime: String?, notes: String?, dateSlot: String?, orderScheduleTime: String?,
            groupPreOrder: String?, reloadCheckout: String?, showSubDesc: String?, showSubPrice: String?,
            multiGroupId: String?, groupCount: Int, bar: Boolean, building: String?, classNumber: String?,
            orderNotes: String?, instructions: String?, orderDate: String?
        ): NavDirections = NavAction(
            R.id.action_homeFragment_to_checkoutFragment, bundleOf(
                "restaurant" to restaurant, "item" to item, "orderId" to orderId, "orderType" to orderType,
                "scheduleId" to scheduleId, "tableId" to tableId, "tableNumber" to tableNumber,
                "headerCount" to headerCount, "dataCount" to dataCount, "messageString" to messageString,
                "dialog" to dialog, "scheduleTime" to scheduleTime, "groupName" to groupName, "slotId" to slotId,
                "bothField" to bothField, "multiOrderData" to multiOrderData, "restaurantName" to restaurantName,
                "restaurantLogo" to restaurantLogo, "arrivalTime" to arrivalTime, "notes" to notes,
                "dateSlot" to dateSlot, "orderScheduleTime" to orderScheduleTime, "groupPreOrder" to groupPreOrder,
                "reloadCheckout" to reloadCheckout, "showSubDesc" to showSubDesc, "showSubPrice" to showSubPrice,
                "multiGroupId" to multiGroupId, "groupCount" to groupCount, "bar" to bar, "building" to building,
                "classNumber" to classNumber, "orderNotes" to orderNotes, "instructions" to instructions,
                "orderDate" to orderDate
            )
        )
    }
}
