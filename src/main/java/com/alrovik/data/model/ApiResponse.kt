package com.alrovik.data.model

/** The server's envelope: {"status": true|false, "message": "...", "data": ...}. */
data class ApiResponse<T>(
    val status: Boolean = false,
    val message: String? = null,
    val data: T? = null,
)
