/*
 * The same as appendQueryStringField(url, key, value), called on the URL.
 */
package com.lormeren.appengine.utils

fun String.appendQueryStringField(key: String, value: String): String? = appendQueryStringField(this, key, value)
