package apphost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's web host https://app-host.example (AutoUpdateManager, CloudSyncManager):
 * GET /version.json and /db.php?action=version answer {versionCode, versionName, apkUrl, changelog}
 * with the version given at start; GET /db.php?action=get&player_id=ID answers the profile stored
 * for ID, or {"error": ...} when there is none; POST /db.php?action=save&player_id=ID stores the
 * posted profile JSON; GET /LanteLix.apk is the update file (not a real APK) and /changelog.html the
 * changelog. Profiles are kept in memory only. Plain JDK, no build needed:
 *
 *     java stubs/app-host/apphost/AppHost.java PORT VERSION_CODE [VERSION_NAME]
 *
 * then run the app with -Dlantelix.host=http://127.0.0.1:PORT (see Constants.appHost()).
 */
public class AppHost {
    public static final String CHANGELOG = "- Stand-in host: the version its starter chose";

    /** Profile JSON by player_id, as posted. */
    public final Map<String, String> profiles = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final int versionCode;
    private final String versionName;

    public static void main(String[] args) throws IOException {
        int code = Integer.parseInt(args[1]);
        AppHost host = start(Integer.parseInt(args[0]), code, args.length > 2 ? args[2] : String.valueOf(code));
        System.out.println("App host stand-in on http://127.0.0.1:" + host.port() + "/ (versionCode " + code + ")");
    }

    /** Starts the stand-in on 127.0.0.1:port (0: a free port). */
    public static AppHost start(int port, int versionCode, String versionName) throws IOException {
        return new AppHost(port, versionCode, versionName);
    }

    private AppHost(int port, int versionCode, String versionName) throws IOException {
        this.versionCode = versionCode;
        this.versionName = versionName;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String action = query.getOrDefault("action", "");
        String playerId = query.get("player_id");
        if (path.equals("/version.json") || (path.equals("/db.php") && action.equals("version"))) {
            String apkUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/LanteLix.apk";
            send(exchange, 200, "application/json; charset=utf-8", "{\"versionCode\": " + versionCode + ", \"versionName\": \"" + versionName
                    + "\", \"apkUrl\": \"" + apkUrl + "\", \"changelog\": \"" + CHANGELOG + "\"}");
        } else if (path.equals("/db.php") && action.equals("get") && playerId != null) {
            String profile = profiles.get(playerId);
            send(exchange, 200, "application/json; charset=utf-8", profile != null ? profile : "{\"error\": \"no profile for " + playerId + "\"}");
        } else if (path.equals("/db.php") && action.equals("save") && playerId != null && exchange.getRequestMethod().equals("POST")) {
            profiles.put(playerId, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(exchange, 200, "application/json; charset=utf-8", "{\"status\": \"saved\"}");
        } else if (path.equals("/LanteLix.apk")) {
            send(exchange, 200, "application/vnd.android.package-archive", "stand-in update file, not an APK signed like the app\n");
        } else if (path.equals("/changelog.html")) {
            send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><body><h1>LanteLix " + versionName + "</h1><p>" + CHANGELOG + "</p></body></html>\n");
        } else {
            send(exchange, 404, "application/json; charset=utf-8", "{\"error\": \"not found\"}");
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
