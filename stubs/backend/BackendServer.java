/*
 * Stand-in for the app's backend, the server of com.bralerix.request.RequestManager.Api (setting
 * api_base_url), which can't be had here. A small HTTP server on this machine answers each call of
 * the Api in the shapes of the app's model classes, computed from the request and from data.json
 * in its folder, and serves the placeholder files under files/ that the answers link to. A link
 * "files/..." of data.json is answered as an address on this server, the one the client asked.
 * Started by AppStartTest; alone (from the project root, stubs/backend and port 8080 by default):
 *   mvn -B compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.args="stubs/backend 8080"
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer implements HttpHandler {
    private final File folder;
    private final AtomicInteger eventsReceived = new AtomicInteger();

    private BackendServer(File folder) {
        this.folder = folder;
    }

    /**
     * Starts the server of this folder on this machine; port 0 takes a free one.
     */
    public static HttpServer start(File folder, int port) throws IOException {
        return serve(new BackendServer(folder), port);
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args.length > 0 ? args[0] : "stubs/backend"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Backend stand-in at " + address(server));
    }

    /** Serves every path with the handler, on this machine. */
    public static HttpServer serve(HttpHandler handler, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    /** The address to set for the server: http://localhost:port/. */
    public static String address(HttpServer server) {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(exchange, new File(folder, path.substring(1)));
                return;
            }
            JsonElement data = answer(path.substring(1), query(exchange), exchange, read(new File(folder, "data.json")));
            if (data == null) {
                JsonObject error = new JsonObject();
                error.addProperty("errorCode", 404);
                error.addProperty("errorMsg", "Not found: " + path);
                send(exchange, 404, error);
                return;
            }
            JsonObject result = new JsonObject();
            result.addProperty("errorCode", 0);
            if (!data.isJsonNull()) {
                result.add("data", resolveLinks(data, baseUrl(exchange)));
            }
            send(exchange, 200, result);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * The data of the call at path, JsonNull for "none", or null when there is no such call or
     * item.
     */
    private JsonElement answer(String path, Map<String, String> query, HttpExchange exchange, JsonObject data)
            throws IOException {
        if (path.startsWith("themes/")) {
            return find(data.getAsJsonArray("themes"), "key", path.substring("themes/".length()));
        }
        if (path.startsWith("layouts/")) {
            return data.getAsJsonObject("layouts").get(path.substring("layouts/".length()));
        }
        switch (path) {
            case "themes":
                return query.get("category") == null ? data.get("themes")
                        : filter(data.getAsJsonArray("themes"), "category", query.get("category"));
            case "emojis":
                return data.get("emojis");
            case "gif/tags":
                return wrap("tagList", data.get("gifTags"));
            case "gif/search":
                return wrap("resources", searchGifs(data.getAsJsonArray("gifs"), query.get("q"), "1".equals(query.get("shuffle"))));
            case "sticker/groups":
                return wrap("groups", data.get("stickerGroups"));
            case "ads/config":
                JsonArray ads = new JsonArray();
                for (JsonElement ad : data.getAsJsonArray("ads")) {
                    if (ad.getAsJsonObject().getAsJsonArray("placements").contains(new JsonPrimitive(query.get("placement")))) {
                        ads.add(ad);
                    }
                }
                return wrap("ads", ads);
            case "gdpr/config":
                return data.get("gdpr");
            case "config/report":
                return data.get("report");
            case "config/update":
                JsonObject update = data.getAsJsonObject("update");
                return isNewer(update.get("versionCode").getAsString(), query.get("ver")) ? update : JsonNull.INSTANCE;
            case "currency/rate":
                return rate(data.getAsJsonObject("currency"), query.get("from"));
            case "currency/symbols":
                return data.getAsJsonObject("currency").get("symbols");
            case "weather/forecast":
                return forecast(data.getAsJsonObject("weather"));
            case "recommend/configs":
                JsonObject configs = data.getAsJsonObject("recommend");
                return isNewer(configs.get("v").getAsString(), query.get("v")) ? configs : JsonNull.INSTANCE;
            case "recommend/events":
                JsonArray events = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                        StandardCharsets.UTF_8)).getAsJsonArray();
                System.out.println("Backend stand-in: " + events.size() + " recommendation events, "
                        + eventsReceived.addAndGet(events.size()) + " in all");
                JsonObject stored = new JsonObject();
                stored.addProperty("result", true);
                return stored;
            default:
                return null;
        }
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static JsonElement find(JsonArray items, String field, String value) {
        JsonArray found = filter(items, field, value);
        return found.size() == 0 ? null : found.get(0);
    }

    private static JsonArray filter(JsonArray items, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            JsonElement own = item.getAsJsonObject().get(field);
            if (own != null && own.getAsString().equalsIgnoreCase(value)) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * The GIFs with a tag that is the query or one of its words, shuffled when asked; each
     * rendition gets the size of its file.
     */
    private JsonArray searchGifs(JsonArray gifs, String query, boolean shuffle) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<String> words = Arrays.asList(q.split("\\s+"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : gifs) {
            JsonObject gif = element.getAsJsonObject().deepCopy();
            for (JsonElement tag : gif.remove("tags").getAsJsonArray()) {
                String name = tag.getAsString().toLowerCase(Locale.ROOT);
                if (name.equals(q) || words.contains(name)) {
                    for (String rendition : new String[] {"gif", "tinyGif", "mp4"}) {
                        JsonObject file = gif.getAsJsonObject(rendition);
                        if (file != null) {
                            file.addProperty("fileSize", new File(folder, file.get("url").getAsString()).length());
                        }
                    }
                    found.add(gif);
                    break;
                }
            }
        }
        if (shuffle) {
            Collections.shuffle(found);
        }
        JsonArray answer = new JsonArray();
        for (JsonObject gif : found) {
            answer.add(gif);
        }
        return answer;
    }

    /**
     * The rate of the currency from (its id or its symbol) into the currency "to" of the table,
     * from each one's rate against the same unit; null for a currency the table lacks.
     */
    private static JsonElement rate(JsonObject currency, String from) {
        String id = from;
        for (JsonElement symbol : currency.getAsJsonArray("symbols")) {
            JsonObject known = symbol.getAsJsonObject();
            if (known.has("symbol") && known.get("symbol").getAsString().equals(from)) {
                id = known.get("id").getAsString();
            }
        }
        JsonObject rates = currency.getAsJsonObject("rates");
        String to = currency.get("to").getAsString();
        if (id == null || !rates.has(id.toUpperCase(Locale.ROOT))) {
            return null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("from", from);
        answer.addProperty("to", to);
        answer.addProperty("val", rates.get(to).getAsDouble() / rates.get(id.toUpperCase(Locale.ROOT)).getAsDouble());
        return answer;
    }

    /** The forecast of the data for any place, its days from today on. */
    private static JsonObject forecast(JsonObject weather) {
        JsonObject answer = new JsonObject();
        answer.add("cityName", weather.get("cityName"));
        JsonArray days = new JsonArray();
        LocalDate day = LocalDate.now();
        for (JsonElement element : weather.getAsJsonArray("days")) {
            JsonObject forecast = element.getAsJsonObject().deepCopy();
            forecast.addProperty("date", day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
            days.add(forecast);
            day = day.plusDays(1);
        }
        answer.add("dailyForecasts", days);
        return answer;
    }

    /** Whether the version offered is above the one held (none held: any is). */
    public static boolean isNewer(String offered, String held) {
        return held == null || held.isEmpty() || Long.parseLong(offered) > Long.parseLong(held);
    }

    /** The value with each "files/..." link made an address on base. */
    private static JsonElement resolveLinks(JsonElement value, String base) {
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().startsWith("files/")) {
            return new JsonPrimitive(base + value.getAsString());
        }
        if (value.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : value.getAsJsonArray()) {
                array.add(resolveLinks(item, base));
            }
            return array;
        }
        if (value.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                object.add(entry.getKey(), resolveLinks(entry.getValue(), base));
            }
            return object;
        }
        return value;
    }

    /** This server as the client asked it: http://host:port/. */
    public static String baseUrl(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
    }

    public static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    public static JsonObject read(File file) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The file, or 404 when there is none. */
    public static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
