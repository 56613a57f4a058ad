// Stand-in for the project's configuration, remote attributes and privacy server (the hosts that
// EnvironmentManager reads from the app's environment file). It listens on 127.0.0.1, on the port
// given to start (0: any free port). A request whose path and query contain a fragment given to
// serve is answered 200 with that text or file; any other GET is answered 404. Every POST is kept
// (path and body) and answered 200, with the served text when its path matches one.
package com.lormeren.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    private final Map<String, Object> served = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    private final List<String[]> posted = Collections.synchronizedList(new ArrayList<String[]>());
    private HttpServer server;

    public StandInServer serve(String pathFragment, String text) {
        served.put(pathFragment, text);
        return this;
    }

    public StandInServer serve(String pathFragment, File file) {
        served.put(pathFragment, file);
        return this;
    }

    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The bodies posted so far, each as {path and query, body}. */
    public List<String[]> getPosted() {
        synchronized (posted) {
            return new ArrayList<>(posted);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestURI().toString();
        byte[] requestBody = read(exchange.getRequestBody());
        boolean post = "POST".equalsIgnoreCase(exchange.getRequestMethod());
        if (post) {
            posted.add(new String[] {target, new String(requestBody, "UTF-8")});
        }

        byte[] content = null;
        synchronized (served) {
            for (Map.Entry<String, Object> entry : served.entrySet()) {
                if (target.contains(entry.getKey())) {
                    Object value = entry.getValue();
                    content = value instanceof File ? Files.readAllBytes(((File) value).toPath()) : ((String) value).getBytes("UTF-8");
                    break;
                }
            }
        }
        int status = content != null || post ? 200 : 404;
        if (content == null) {
            content = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }
}
