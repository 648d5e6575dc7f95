package com.alrovik.data.model

/** Loyalty-point settings (stored whole by Splash; no screen here reads a field yet). */
data class RewardPoint(var redeem_points: Int? = null, var redeem_percentage: Double? = null)
