// Stand-in for the Facebook SDK's HTTP method (com.facebook.HttpMethod).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
