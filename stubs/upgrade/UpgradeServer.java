/*
 * Stand-in for the upgrade server of com.vivo.upgrade.library (setting server_url of the
 * preferences vivo_upgrade_prefs), which can't be had here. A small HTTP server on this machine:
 * upgrade/check offers the package of data.json in its folder when its versionCode is above the
 * verCode asked (else no upgrade), with the size and md5 of its file; upgrade/report takes the
 * events; files/... serves the packages.
 * Started by AppStartTest; alone (from the project root, stubs/upgrade and a free port by default;
 * it prints the address to set as server_url):
 *   mvn -B compile exec:java -Dexec.mainClass=upgrade.UpgradeServer -Dexec.args="stubs/upgrade 8081"
 */
package upgrade;

import backend.BackendServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vivo.upgrade.library.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class UpgradeServer implements HttpHandler {
    private final File folder;

    private UpgradeServer(File folder) {
        this.folder = folder;
    }

    /**
     * Starts the server of this folder on this machine; port 0 takes a free one.
     */
    public static HttpServer start(File folder, int port) throws IOException {
        return BackendServer.serve(new UpgradeServer(folder), port);
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args.length > 0 ? args[0] : "stubs/upgrade"),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Upgrade stand-in at " + BackendServer.address(server));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = BackendServer.query(exchange);
            JsonObject answer = new JsonObject();
            answer.addProperty("retcode", 0);
            if (path.startsWith("/files/")) {
                BackendServer.sendFile(exchange, new File(folder, path.substring(1)));
                return;
            } else if (path.equals("/upgrade/check")) {
                JsonObject offer = offer(query.get("pkgName"), query.get("verCode"), BackendServer.baseUrl(exchange));
                answer.addProperty("message", offer == null ? "no upgrade" : "upgrade");
                answer.add("data", offer);
            } else if (path.equals("/upgrade/report")) {
                System.out.println("Upgrade stand-in: event " + query.get("eventId") + " of " + query.get("pkgName")
                        + " version " + query.get("newVerCode"));
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            BackendServer.send(exchange, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The package's newest version when it is above the one held, or null. */
    private JsonObject offer(String packageName, String versionCode, String base) throws IOException {
        for (JsonElement element : BackendServer.read(new File(folder, "data.json")).getAsJsonArray("packages")) {
            JsonObject pack = element.getAsJsonObject();
            if (pack.get("pkgName").getAsString().equals(packageName)
                    && BackendServer.isNewer(pack.get("versionCode").getAsString(), versionCode)) {
                String link = pack.remove("file").getAsString();
                File file = new File(folder, link);
                pack.addProperty("downloadUrl", base + link);
                pack.addProperty("apkSize", file.length());
                pack.addProperty("apkMd5", Md5Util.fileMd5(file));
                return pack;
            }
        }
        return null;
    }
}
