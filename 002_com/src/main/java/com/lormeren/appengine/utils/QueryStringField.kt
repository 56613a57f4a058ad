/*
 * Appends key=value (URL-encoded) to a URL's query string, starting it with '?' when the URL has
 * none yet. Example: ("https://a/b", "platform", "ANDROID") gives "https://a/b?platform=ANDROID".
 */
package com.lormeren.appengine.utils

import java.net.URLEncoder

fun appendQueryStringField(url: String, key: String, value: String): String? {
    val separator = if (url.contains("?")) "&" else "?"
    return url + separator + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
}
