/*
 * An HTTP request for UrlLoader: method and URL, connect and read timeouts in milliseconds (0
 * leaves the platform's default), headers, and an optional body sent as JSON text.
 */
package com.lormeren.appengine.http;

import java.util.HashMap;
import java.util.Map;

public class Request {

    private final HttpMethod method;
    private final String url;
    private int connectTimeout;
    private int readTimeout;
    private Map<String, String> headers = new HashMap<>();
    private String bodyData;

    public Request(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getBodyData() {
        return bodyData;
    }

    public void setBodyData(String bodyData) {
        this.bodyData = bodyData;
    }
}
