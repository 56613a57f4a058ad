/*
 * The HTTP verbs a Request may use; UrlLoader sends the constant's name.
 */
package com.lormeren.appengine.http;

public enum HttpMethod {
    GET,
    POST
}
