package com.alrovik.data.remote

/** Where the restaurant server is: the system property alrovik.base_url (tests set it to the stub). */
object ApiConfig {
    const val PROPERTY = "alrovik.base_url"

    val baseUrl: String
        get() = System.getProperty(PROPERTY, "http://localhost:8080/").let { if (it.endsWith("/")) it else "$it/" }
}
