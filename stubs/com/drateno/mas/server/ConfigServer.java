package com.drateno.mas.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK's config server, which can't be had here. It answers POST /v1/init, whose
 * JSON body names the "app_key", with the config file it holds for that key (<dir>/<app_key>.json)
 * and 404 for a key it does not know. POST /v1/debug/info answers {"ip": the caller's address,
 * "is_lasted": whether the "sdk_version" sent is the newest SDK version it holds, the one line of
 * <dir>/sdk-version.txt}. It listens on the loopback address only.
 *
 * Run: java stubs/com/drateno/mas/server/ConfigServer.java [port] [config dir]
 */
public class ConfigServer {
    private static final Pattern APP_KEY = Pattern.compile("\"app_key\"\\s*:\\s*\"([A-Za-z0-9_-]+)\"");
    private static final Pattern SDK_VERSION = Pattern.compile("\"sdk_version\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final Path configDir;

    public ConfigServer(int port, Path configDir) throws IOException {
        this.configDir = configDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/init", this::handleInit);
        server.createContext("/v1/debug/info", this::handleDebugInfo);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handleInit(HttpExchange exchange) throws IOException {
        Matcher matcher = APP_KEY.matcher(readBody(exchange.getRequestBody()));
        Path config = matcher.find() ? configDir.resolve(matcher.group(1) + ".json") : null;
        if (config != null && Files.isRegularFile(config)) {
            reply(exchange, 200, Files.readAllBytes(config));
        } else {
            reply(exchange, 404, "{\"error\":\"unknown app key\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleDebugInfo(HttpExchange exchange) throws IOException {
        Matcher matcher = SDK_VERSION.matcher(readBody(exchange.getRequestBody()));
        Path newest = configDir.resolve("sdk-version.txt");
        boolean lasted = matcher.find() && Files.isRegularFile(newest)
                && new String(Files.readAllBytes(newest), StandardCharsets.UTF_8).trim().equals(matcher.group(1));
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        reply(exchange, 200, ("{\"ip\":\"" + ip + "\",\"is_lasted\":" + lasted + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/config");
        new ConfigServer(port, dir).start();
        System.out.println("config server stand-in on http://127.0.0.1:" + port + " serving " + dir.toAbsolutePath());
    }
}
