/*
 * Holds site-wide settings; wallet_available stays the server's string.
 */
package com.alrovik.data.model

data class SiteSettings(var wallet_available: String? = null)
