/*
 * What UrlLoader hands back: the HTTP status (0 when no answer came), the body text (null when
 * there was none) and, when the request failed before an answer, the error.
 */
package com.lormeren.appengine.http;

public class Response {

    public interface Caller {
        void onResponse(Response response);
    }

    public enum ResponseErrorStatus {
        TIMEOUT,
        GENERIC_ERROR
    }

    public static class ResponseError {
        private final ResponseErrorStatus status;
        private final String msg;

        public ResponseError(ResponseErrorStatus status, String msg) {
            this.status = status;
            this.msg = msg;
        }

        public ResponseErrorStatus getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }
    }

    private final int httpStatus;
    private final String body;
    private final ResponseError error;

    public Response(int httpStatus, String body, ResponseError error) {
        this.httpStatus = httpStatus;
        this.body = body;
        this.error = error;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getBody() {
        return body;
    }

    public ResponseError getError() {
        return error;
    }
}
