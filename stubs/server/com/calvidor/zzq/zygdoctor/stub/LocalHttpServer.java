/*
 * Base of the HTTP stand-ins (hospital, chat, push): a JDK HTTP server on 127.0.0.1 with a free
 * port, started in-process by the start and the tests.
 */
package com.calvidor.zzq.zygdoctor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public abstract class LocalHttpServer<S extends LocalHttpServer<S>> {
    private final HttpServer server;

    protected LocalHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;

    @SuppressWarnings("unchecked")
    public S start() {
        server.start();
        return (S) this;
    }

    public void stop() {
        server.stop(0);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
