/*
 * The outcomes LoadMetrics records for one load: success or a kind of failure.
 */
package com.lormeren.appengine.http;

public enum LoadStatus {
    SUCCESS,
    TIMEOUT,
    ERROR,
    EMPTY_RESPONSE_BODY_ERROR,
    DESERIALIZING_ERROR,
    NULL_RESPONSE_BODY_ERROR
}
