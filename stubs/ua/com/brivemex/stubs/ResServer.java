package ua.com.brivemex.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stands in for the app's remote resource server (res_info.json, games list, covers list, ROM
 * files). Serves the files of a directory (default stubs/res-server/) over HTTP GET on 127.0.0.1;
 * BuildHelper.DEFAULT_RES_INFO_URL is pointed at baseUrl() + "res_info.json".
 * Run: java ua.com.brivemex.stubs.ResServer [dir] [port] (prints the base url, runs until killed).
 */
public final class ResServer {
    private final HttpServer server;

    private ResServer(File dir, int port) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (!"GET".equals(exchange.getRequestMethod()) || !file.getCanonicalPath().startsWith(root) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public static ResServer start(File dir) throws IOException {
        return new ResServer(dir, 0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/res-server");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        System.out.println(new ResServer(dir, port).baseUrl());
    }
}
