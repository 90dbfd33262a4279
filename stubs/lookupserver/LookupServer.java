// Stand-in for the caller-ID lookup server, which cannot be reached from here: a small HTTP
// server on 127.0.0.1 that answers from directory.txt beside it. The app is pointed at it through
// the "server_url" setting (Utils.saveToUserDefault).
//   GET /whosthat/batchsearch?...&e164=%2B<digits>  -> {"status":{"code":0},"data":[...]}
//   GET /whosthat/lookup?cc=<code>&number=<national> -> {"name","address","e164","carrier","tag"} or 404
// Run alone: java -cp <classes> lookupserver.LookupServer [port]
package lookupserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LookupServer {
    private final Map<String, String[]> directory = new HashMap<>();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    public LookupServer() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                LookupServer.class.getResourceAsStream("directory.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("#") && line.trim().length() > 0) {
                    String[] fields = line.split("\t");
                    directory.put(fields[0], fields);
                }
            }
        }
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL for "server_url". */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/whosthat/batchsearch", exchange -> {
            requests.incrementAndGet();
            answerSearch(exchange);
        });
        server.createContext("/whosthat/lookup", exchange -> {
            requests.incrementAndGet();
            answerLookup(exchange);
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many lookups it has answered. */
    public int requestCount() {
        return requests.get();
    }

    private void answerSearch(HttpExchange exchange) throws IOException {
        String[] entry = directory.get(query(exchange).get("e164"));
        JsonArray data = new JsonArray();
        if (entry != null) {
            JsonObject item = new JsonObject();
            item.addProperty("title", entry[1]);
            item.addProperty("carrier", entry[3]);
            item.addProperty("tag", entry[2]);
            item.addProperty("loc", entry[4]);
            item.addProperty("e164", entry[0]);
            data.add(item);
        }
        JsonObject status = new JsonObject();
        status.addProperty("code", 0);
        JsonObject body = new JsonObject();
        body.add("status", status);
        body.add("data", data);
        send(exchange, 200, body.toString());
    }

    private void answerLookup(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        String[] entry = directory.get("+" + params.get("cc") + params.get("number"));
        if (entry == null) {
            send(exchange, 404, "{}");
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("name", entry[1]);
        body.addProperty("address", entry[4]);
        body.addProperty("e164", entry[0]);
        body.addProperty("carrier", entry[3]);
        body.addProperty("tag", entry[2]);
        send(exchange, 200, body.toString());
    }

    private Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        String url = new LookupServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Lookup server stand-in at " + url);
    }
}
