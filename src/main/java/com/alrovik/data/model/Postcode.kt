/*
 * Holds the address fields that getPostcode returns for one postcode.
 */
package com.alrovik.data.model

data class Postcode(
    var post_code: String? = null,
    var street: String? = null,
    var post_town: String? = null,
)
