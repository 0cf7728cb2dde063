/*
 * Stand-in for the two servers the app talks to and that can't be had here: the account API
 * (https://netshield.example/api/) and the blog feed (http://blog.acmevpn.example/feed/).
 * Accounts come from stubs/accounts.csv, the feed is stubs/feed.xml; paths are relative to the
 * project root. Start it with: java stubs/StubServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class StubServer {
    private static final Path DATA = Paths.get("stubs");
    // columns of accounts.csv
    private static final int EMAIL = 0, PASSWORD = 1, DNS1 = 2, DNS2 = 3, STATUS = 4, SERVICE_END = 5, HASH = 6, SERVICE_IP = 7;

    private final HttpServer server;
    private final List<String[]> accounts = new ArrayList<>();

    public StubServer(int port) throws IOException {
        List<String> lines = Files.readAllLines(DATA.resolve("accounts.csv"));
        for (String line : lines.subList(1, lines.size())) {
            accounts.add(line.split(",", -1));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/auth/", this::auth);
        server.createContext("/api/ipupdater/", this::ipUpdate);
        server.createContext("/feed/", this::feed);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // GET /api/auth/<email>/<password>/
    private void auth(HttpExchange exchange) throws IOException {
        String[] parts = pathParts(exchange, "/api/auth/");
        String[] account = parts.length == 2 ? find(EMAIL, parts[0]) : null;
        if (account == null || !account[PASSWORD].equals(parts[1])) {
            send(exchange, "application/json", "{\"login\":0}");
            return;
        }
        send(exchange, "application/json", String.format(
                "{\"login\":1,\"dns1\":\"%s\",\"dns2\":\"%s\",\"c_service_status\":%s,\"c_ip\":\"%s\","
                        + "\"current_ip\":\"%s\",\"c_hash_updater\":\"%s\",\"c_service_end\":\"%s\"}",
                account[DNS1], account[DNS2], account[STATUS], account[SERVICE_IP],
                callerIp(exchange), account[HASH], account[SERVICE_END]));
    }

    // GET /api/ipupdater/<hash>: the caller's address becomes the account's service IP
    private void ipUpdate(HttpExchange exchange) throws IOException {
        String[] parts = pathParts(exchange, "/api/ipupdater/");
        String[] account = parts.length == 1 ? find(HASH, parts[0]) : null;
        if (account == null) {
            send(exchange, "application/json", "{\"ip_updated\":0}");
            return;
        }
        synchronized (accounts) {
            account[SERVICE_IP] = callerIp(exchange);
        }
        send(exchange, "application/json", String.format(
                "{\"ip_updated\":1,\"c_service_status\":%s,\"current_ip\":\"%s\",\"c_ip\":\"%s\"}",
                account[STATUS], callerIp(exchange), account[SERVICE_IP]));
    }

    // GET /feed/
    private void feed(HttpExchange exchange) throws IOException {
        send(exchange, "application/rss+xml; charset=UTF-8", Files.readString(DATA.resolve("feed.xml")));
    }

    private String[] find(int column, String value) {
        synchronized (accounts) {
            for (String[] account : accounts) {
                if (account[column].equals(value)) {
                    return account;
                }
            }
        }
        return null;
    }

    private static String[] pathParts(HttpExchange exchange, String prefix) {
        String rest = exchange.getRequestURI().getRawPath().substring(prefix.length());
        String[] parts = rest.isEmpty() ? new String[0] : rest.split("/");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
        }
        return parts;
    }

    private static String callerIp(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(Integer.parseInt(args[0]));
        System.out.println("Stub account API at http://127.0.0.1:" + stub.port() + "/api/, feed at /feed/");
    }
}
