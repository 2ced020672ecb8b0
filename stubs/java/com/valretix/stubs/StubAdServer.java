package com.valretix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad server, which is an ad service and is not rebuilt: an HTTP server on
 * 127.0.0.1 at a free port that answers GET /config with the body its caller hands it, and answers
 * 200 to GET /report while keeping each report's parameters for its caller to read.
 */
public class StubAdServer {

    private HttpServer mServer;
    private List<String> mReports = new CopyOnWriteArrayList<>();

    public StubAdServer(final String config) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange, config);
            }
        });
        mServer.createContext("/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mReports.add(exchange.getRequestURI().getQuery());
                respond(exchange, "");
            }
        });
        mServer.start();
    }

    private static void respond(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // What ClientProperties.sServerUrl is set to
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    // The query string of each report so far
    public List<String> getReports() {
        return mReports;
    }

    public void stop() {
        mServer.stop(0);
    }
}
