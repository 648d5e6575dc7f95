package com.alrovik.utils

import com.alrovik.R
import com.alrovik.data.model.PaymentMethod

/** The logo of a payment method: the card's brand for card payments, else the method's own. */
fun paymentMethodLogo(method: PaymentMethod): Int = when (method.type?.lowercase()) {
    "stripe" -> when (method.card_brand?.lowercase()) {
        "visa" -> R.drawable.ic_card_visa
        "mastercard" -> R.drawable.ic_card_master
        "amex", "american express" -> R.drawable.ic_card_american
        else -> R.drawable.ic_card
    }
    "paypal" -> R.drawable.ic_card_paypal
    "cod" -> R.drawable.icon_cod
    "wallet" -> R.drawable.icon_wallet
    "credit" -> R.drawable.ic_credit
    else -> R.drawable.ic_card
}
