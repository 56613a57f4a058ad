/*
 * Chooses a reader by HTTP status: codes below 400 get InputAbstractStreamReader, while 400 and
 * above get ErrorAbstractStreamReader.
 */
package com.lormeren.appengine.http.streamreader;

import java.io.IOException;
import java.net.HttpURLConnection;

public class StreamReaderFactory {
    public static IStreamReader create(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode() < 400 ?
                new InputAbstractStreamReader(connection) :
                new ErrorAbstractStreamReader(connection);
    }
}
