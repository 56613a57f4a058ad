package com.lormeren.smartads.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads tags and server parameters written as query strings.
 */
public class URLHelper {

    /**
     * "a=1&b=x%20y" gives {a=1, b=x y}. A pair without '=' maps its name to an empty value; the
     * first '=' splits name from value; a later pair with the same name replaces the earlier.
     */
    public static Map<String, String> decodeQueryString(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int index = pair.indexOf('=');
            String name = index >= 0 ? pair.substring(0, index) : pair;
            String value = index >= 0 ? pair.substring(index + 1) : "";
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
