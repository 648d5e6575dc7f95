package com.alrovik.ui.home

import android.view.View
import android.widget.LinearLayout
import androidx.databinding.ViewDataBinding
import com.alrovik.common.CommonFunctions
import com.alrovik.data.adapter.OffersAdapter
import com.alrovik.data.model.AllOffers
import com.alrovik.data.model.BusinessRestaurant
import com.alrovik.data.model.DayOffer
import com.alrovik.data.model.DayPriceOffer
import com.alrovik.data.model.DayProductOffer
import com.alrovik.data.model.Offer
import com.alrovik.data.model.OfferSimplify
import com.alrovik.data.model.PriceOffer
import com.alrovik.data.model.ProductOffer
import com.alrovik.ui.base.Application
import com.alrovik.ui.base.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

@AndroidEntryPoint
class HomeFragment : BaseFragment<ViewDataBinding, HomeViewModel>(), HomeNavigator {

    var restaurant: BusinessRestaurant? = null

    private var offersAdapter: OffersAdapter? = null
    private var allOffers: AllOffers? = null
    private var llOffers: LinearLayout? = null
    private val offers = ArrayList<OfferSimplify>()
    private var date: String? = null

    /**
     * Builds the list of offer summaries for the home screen and shows or hides the offers panel.
     */
    fun setUpOffers() {
        try {
            // The list is cleared first so that repeated calls rebuild it rather than add
            // duplicate entries.
            offers.clear()
            val dayFormat = SimpleDateFormat("EEEE")
            val format = SimpleDateFormat("yyyy-MM-dd")
            // The weekday name comes from the default locale, so the matches against day fields
            // below only succeed when those fields use the same language. Case is ignored in the
            // comparison.
            val dayOfTheWeek: String = dayFormat.format(Date())
            var productDate: Date? = null
            try {
                // Formatting today and parsing it back sets the time to midnight, so the range
                // checks below compare whole days. For example, 14:30 on a given day becomes 00:00
                // that day, so an offer whose offer_to is that same day does not count as "after".
                val formattedDate = format.format(Date())
                productDate = format.parse(formattedDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // restaurant and allOffers must be set before this runs. If either is null, the outer
            // catch swallows the exception, offers stays cleared and the adapter is not notified.
            if (restaurant!!.reward_option.equals("yes", true)) {
                offers.add(
                    OfferSimplify(
                        "Earn loyalty points",
                        "Earn loyalty points on your order"
                    )
                )
            }
            // If invite_amount is null, String.format writes the text "null" into the message.
            if (myPreferences.referral != null) {
                if (myPreferences.referral?.referral_option.equals("yes", true)) {
                    offers.add(
                        OfferSimplify(
                            "Recommend a friend", String.format(
                                "Receive %s reward points when you recommend a friend and they place an order with us",
                                myPreferences.referral?.invite_amount
                            )
                        )
                    )
                }
            }
            // Only an exact "no" (ignoring case) returns early here, and it leaves llOffers
            // visibility as it was. Any value other than "yes" or "no" adds no loyalty entry but
            // still goes on to list the other offers.
            if (restaurant!!.reward_option.equals("no", true)) {
                offersAdapter!!.notifyDataSetChanged()
                return
            }
            if (allOffers!!.day_offers != null) {
                for (dayOffer: DayOffer in allOffers!!.day_offers!!) {
                    if (!dayOfTheWeek.equals(dayOffer.day, true) || dayOffer.status) {
                        break
                    }
                    val titleBuilder = StringBuilder()
                    val subTitleBuilder = StringBuilder()
                    titleBuilder.append("Earn ")
                    // Type "1" shows a percentage, for example "Earn 10% OFF on your next
                    // purchase". Any other type shows a flat amount, for example "Earn Flat " +
                    // symbol + "5 OFF ...".
                    if (dayOffer.day_offer_type.equals("1", true)) {
                        titleBuilder.append(dayOffer.offer_amount)
                        titleBuilder.append("%")
                    } else {
                        titleBuilder.append("Flat ")
                            .append(Application.currencySymbol)
                        titleBuilder.append(dayOffer.offer_amount)
                    }
                    titleBuilder.append(" OFF on your next purchase")
                    // Order-type qualifiers are always appended in the same order: delivery,
                    // pickup, then dine-in.
                    subTitleBuilder.append("Offer applicable on minimum purchase of ")
                        .append(Application.currencySymbol)
                        .append(Application.format(dayOffer.purchase_price))
                    if (dayOffer.delivery_type) subTitleBuilder.append(
                        " and delivery orders"
                    )
                    if (dayOffer.pickup_type) subTitleBuilder.append(
                        " and pickup orders"
                    )
                    if (dayOffer.dinein_type) subTitleBuilder.append(
                        " and dine-in orders"
                    )
                    val title: String = titleBuilder.toString()
                    val subTitle: String = subTitleBuilder.toString()
                    val offerSimplify = OfferSimplify(title, subTitle)
                    offers.add(offerSimplify)
                }
            }
            if (allOffers!!.day_product_offers != null) {
                for (dayProductOffer: DayProductOffer in allOffers!!.day_product_offers!!) {
                    if (!dayOfTheWeek.equals(dayProductOffer.day_product, true) || dayProductOffer.status) {
                        break
                    }
                    val titleBuilder = StringBuilder()
                    val subTitleBuilder = StringBuilder()
                    titleBuilder.append("Get ").append(dayProductOffer.offer_qty)
                        .append(" FREE ")
                        .append(findMenuItemById(dayProductOffer.offer_id)?.menu_name)
                    subTitleBuilder.append("Offer applicable on minimum purchase of ")
                        .append(dayProductOffer.product_qty)
                        .append(" ")
                        .append(
                            findMenuItemById(dayProductOffer.menu_id)
                                ?.menu_name
                        )
                    if (dayProductOffer.delivery_type) subTitleBuilder.append(
                        " and delivery orders"
                    )
                    if (dayProductOffer.pickup_type) subTitleBuilder.append(
                        " and pickup orders"
                    )
                    if (dayProductOffer.dinein_type) subTitleBuilder.append(
                        " and dine-in orders"
                    )
                    val title: String = titleBuilder.toString()
                    val subTitle: String = subTitleBuilder.toString()
                    val offerSimplify = OfferSimplify(title, subTitle)
                    offers.add(offerSimplify)
                }
            }
            if (allOffers!!.day_price_offers != null) {
                for (dayPriceOffer: DayPriceOffer in allOffers!!.day_price_offers!!) {
                    if (!dayOfTheWeek.equals(dayPriceOffer.day, true) || dayPriceOffer.status) {
                        break
                    }
                    val titleBuilder = StringBuilder()
                    val subTitleBuilder = StringBuilder()
                    titleBuilder.append("Get ").append(dayPriceOffer.offer_qty)
                        .append(" FREE ")
                        .append(findMenuItemById(dayPriceOffer.offer_id)!!.menu_name)
                    subTitleBuilder.append("Offer applicable on minimum purchase of ")
                        .append(Application.currencySymbol)
                        .append(Application.format(dayPriceOffer.purchase_price))
                    if (dayPriceOffer.delivery_type) subTitleBuilder.append(
                        " and delivery orders"
                    )
                    if (dayPriceOffer.pickup_type) subTitleBuilder.append(
                        " and pickup orders"
                    )
                    if (dayPriceOffer.dinein_type) subTitleBuilder.append(
                        " and dine-in orders"
                    )
                    val title: String = titleBuilder.toString()
                    val subTitle: String = subTitleBuilder.toString()
                    val offerSimplify = OfferSimplify(title, subTitle)
                    offers.add(offerSimplify)
                }
            }
            if (allOffers!!.offers != null) {
                for (offer: Offer in allOffers!!.offers!!) {
                    var offerFrom: Date? = null
                    var offerTo: Date? = null
                    try {
                        offerFrom = format.parse(offer.offer_from)
                        offerTo = format.parse(offer.offer_to)
                        if (productDate!!.after(offerTo)) {
                            break
                        }
                        if (productDate.before(offerFrom)) {
                            break
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    val titleBuilder = StringBuilder()
                    val subTitleBuilder = StringBuilder()
                    // A single Offer can add two entries: a first-user entry, when the offer flag
                    // is "y" and the user's flag is "yes", and a normal entry.
                    val isFirstUser: Boolean = offer.first_user.equals("y", true)
                    if ((isFirstUser && myPreferences.loggedInUserDetails != null && myPreferences.loggedInUserDetails?.first_user != null) && myPreferences.loggedInUserDetails?.first_user.equals(
                            "yes",
                            true
                        )
                    ) {
                        // "#.##" drops trailing zeros and keeps at most two decimals, so 10.0
                        // gives "10" and 12.5 gives "12.5".
                        titleBuilder.append("Get ")
                            .append(DecimalFormat("#.##").format(offer.free_percentage))
                            .append("%").append(" OFF ").append(" on your next purchase")
                        subTitleBuilder.append("Offer applicable on minimum purchase of ")
                            .append(Application.currencySymbol)
                            .append(Application.format(offer.free_price))
                        if (offer.delivery_type) subTitleBuilder.append(
                            " and delivery orders"
                        )
                        if (offer.pickup_type) subTitleBuilder.append(
                            " and pickup orders"
                        )
                        if (offer.dinein_type) subTitleBuilder.append(
                            " and dine-in orders"
                        )
                        subTitleBuilder.append(" and for first user only")
                        subTitleBuilder.append(" and Valid till ")
                            .append(
                                CommonFunctions.formatDate(offer.offer_to, "dd-MM-yyyy")
                            )
                        val title: String = titleBuilder.toString()
                        val subTitle: String = subTitleBuilder.toString()
                        val offerSimplify = OfferSimplify(title, subTitle)
                        offers.add(offerSimplify)
                    }
                    if (offer.normal.equals("y", true)) {
                        // The builders are reset so the normal entry does not carry over the
                        // first-user text built just above.
                        titleBuilder.setLength(0)
                        subTitleBuilder.setLength(0)
                        titleBuilder.append("Get ")
                            .append(DecimalFormat("#.##").format(offer.normal_percentage))
                            .append("%").append(" OFF ").append(" on your next purchase")
                        subTitleBuilder.append("Offer applicable on minimum purchase of ")
                            .append(Application.currencySymbol)
                            .append(Application.format(offer.normal_price))
                        if (offer.delivery_type) subTitleBuilder.append(
                            " and delivery orders"
                        )
                        if (offer.pickup_type) subTitleBuilder.append(
                            " and pickup orders"
                        )
                        if (offer.dinein_type) subTitleBuilder.append(
                            " and dine-in orders"
                        )
                        subTitleBuilder.append(" and Valid till ")
                            .append(
                                CommonFunctions.formatDate(offer.offer_to, "dd-MM-yyyy")
                            )
                        val title: String = titleBuilder.toString()
                        val subTitle: String = subTitleBuilder.toString()
                        val offerSimplify = OfferSimplify(title, subTitle)
                        offers.add(offerSimplify)
                    }
                }
            }
            if (allOffers!!.product_offers != null) {
                for (productOffer: ProductOffer in allOffers!!.product_offers!!) {
                    var offerFrom: Date? = null
                    var offerTo: Date? = null
                    try {
                        offerFrom = format.parse(productOffer.offer_from)
                        offerTo = format.parse(productOffer.offer_to)
                        if (productDate!!.after(offerTo)) {
                            break
                        }
                        if (productDate.before(offerFrom)) {
                            break
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    if (!productOffer.status) {
                        break
                    }
                    val titleBuilder = StringBuilder()
                    val subTitleBuilder = StringBuilder()
                    titleBuilder.append("Get ").append(productOffer.offer_qty).append(" FREE ")
                        .append(findMenuItemById(productOffer.offer_id)?.menu_name)
                    subTitleBuilder.append("Offer applicable on minimum purchase of ")
                        .append(productOffer.product_qty)
                        .append(" ")
                        .append(
                            findMenuItemById(productOffer.menu_id)?.menu_name
                        )
                    if (productOffer.delivery_type) subTitleBuilder.append(
                        " and delivery orders"
                    )
                    if (productOffer.pickup_type) subTitleBuilder.append(
                        " and pickup orders"
                    )
                    if (productOffer.dinein_type) subTitleBuilder.append(
                        " and dine-in orders"
                    )
                    val title: String = titleBuilder.toString()
                    val subTitle: String = subTitleBuilder.toString()
                    val offerSimplify = OfferSimplify(title, subTitle)
                    offers.add(offerSimplify)
                }
            }
            if (allOffers!!.price_offers != null) {
                for (priceOffer: PriceOffer in allOffers!!.price_offers!!) {
                    var offerFrom: Date? = null
                    var offerTo: Date? = null
                    try {
                        offerFrom = format.parse(priceOffer.offer_from)
                        offerTo = format.parse(priceOffer.offer_to)
                        if (productDate!!.after(offerTo)) {
                            break
                        }
                        if (productDate.before(offerFrom)) {
                            break
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    if (!priceOffer.status) {
                        break
                    }
                    val titleBuilder = StringBuilder()
                    val subTitleBuilder = StringBuilder()
                    titleBuilder.append("Get ").append(priceOffer.offer_qty).append(" FREE ")
                        .append(findMenuItemById(priceOffer.offer_id)?.menu_name)
                    subTitleBuilder.append("Offer applicable on minimum purchase of ")
                        .append(Application.currencySymbol)
                        .append(Application.format(priceOffer.purchase_price))
                    if (priceOffer.delivery_type) subTitleBuilder.append(
                        " and delivery orders"
                    )
                    if (priceOffer.pickup_type) subTitleBuilder.append(
                        " and pickup orders"
                    )
                    if (priceOffer.dinein_type) subTitleBuilder.append(
                        " and dine-in orders"
                    )
                    val title: String = titleBuilder.toString()
                    val subTitle: String = subTitleBuilder.toString()
                    val offerSimplify = OfferSimplify(title, subTitle)
                    offers.add(offerSimplify)
                }
            }
            // When the list is empty the panel is hidden and the adapter is not notified.
            if (offers.size > 0) {
                llOffers!!.visibility = View.VISIBLE
                offersAdapter!!.notifyDataSetChanged()
            } else {
                llOffers!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            // Any failure stops the rest of the build, and entries added before it stay in offers.
            e.printStackTrace()
        }
    }

}
