package com.alrovik.data.model

/** One allergen chip; iconRes -1 for the "More"/"Less" chips, which have no icon. */
data class AllergyItem(val name: String, val iconRes: Int)

/** The allergen row at the top of the menu. */
data class Allergy(val items: ArrayList<AllergyItem>)

/**
 * An allergy caution: the text shown and its icon resource.
 */
data class AllergyCaution(val text: String, val iconRes: Int)
