/*
 * The three states a Resource can report for a request.
 */
package com.alrovik.data.local.data_source

enum class Status { SUCCESS, ERROR, LOADING }
