/*
 * Stand-in for the Facebook Graph API's picture address (a server this project can't reach):
 * http://graph.facebook.com/<id>/picture answers with the current Profile's picture, as the test
 * or the example hands it over, and with 404 for any other id. stubs/hosts maps graph.facebook.com
 * to this machine; the server listens on 127.0.0.1, port 80, from the first profile set with a
 * picture.
 */
package com.facebook;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

final class GraphPictureServer {
    private static HttpServer server;

    private GraphPictureServer() {
    }

    static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        } catch (IOException e) {
            throw new FacebookException("The picture address can't be served: " + e.getMessage());
        }
        server.createContext("/", exchange -> {
            Profile profile = Profile.getCurrentProfile();
            String path = exchange.getRequestURI().getPath();
            byte[] picture = profile != null && path.equals("/" + profile.getId() + "/picture") ? profile.getPicture() : null;
            if (picture == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, picture.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(picture);
                }
            }
            exchange.close();
        });
        server.start();
    }
}
