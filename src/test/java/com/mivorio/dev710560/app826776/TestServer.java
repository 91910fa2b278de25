/*
 * Serves one fixed body over local HTTP so tests can download it. For slow paths it holds the
 * download open partway, coordinated by two latches: halfSent says the first part has gone out,
 * and release lets the rest follow.
 */
package com.mivorio.dev710560.app826776;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on 127.0.0.1 that answers every path with AUDIO as audio/mpeg, a path ending in
 * .html as text/html, and a path starting with /slow only up to 1 MiB until release is counted down.
 */
final class TestServer {

    /**
     * 3 << 20 = 3,145,728 bytes.
     */
    static final byte[] AUDIO = new byte[3 << 20];

    static {
        for (int i = 0; i < AUDIO.length; i++) {
            AUDIO[i] = (byte) (i * 31 + (i >> 12));
        }
    }

    final CountDownLatch halfSent = new CountDownLatch(1);
    final CountDownLatch release = new CountDownLatch(1);
    private final HttpServer server;

    TestServer() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
        // The declared length is always the full body, even on a slow path that stops after 1 <<
        // 20 bytes.
        exchange.sendResponseHeaders(200, AUDIO.length);
        try (OutputStream out = exchange.getResponseBody()) {
            int first = path.startsWith("/slow") ? 1 << 20 : AUDIO.length;
            out.write(AUDIO, 0, first);
            out.flush();
            halfSent.countDown();
            // If release is not counted down within 10 s, the body ends short of its declared
            // length.
            if (first < AUDIO.length && release.await(10, TimeUnit.SECONDS)) {
                out.write(AUDIO, first, AUDIO.length - first);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    void stop() {
        // Counting down first lets a handler waiting on a slow path finish at once, instead of
        // after its 10 s wait.
        release.countDown();
        server.stop(0);
    }
}
