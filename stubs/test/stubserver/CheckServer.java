package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's HSEQ server, which can't be had here: keeps checks and their rows in
 * memory and answers the app's JSON POSTs on a loopback port.
 * /check: a check without id gets one; a row without id is checked in (new id, check_in now,
 * status "in"), a row with an id is checked out (check_out now, status "out").
 * /check/delete: removes the row. Both answer {id, inout_id, check_in, check_out}.
 * /checks: every check as {check, inouts}, rows newest first.
 */
public class CheckServer
{
    private final HttpServer server;
    private final Map<String, JsonObject> checks = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> rows = new LinkedHashMap<>();
    private int nextId = 1;

    public CheckServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url()
    {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        int status = 200;
        String answer;
        try {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/check"))
                answer = upload(body).toString();
            else if (path.equals("/check/delete"))
                answer = delete(body).toString();
            else if (path.equals("/checks"))
                answer = list().toString();
            else
                throw new IllegalArgumentException("no route " + path);
        } catch (RuntimeException e) {
            status = 400;
            answer = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public synchronized JsonObject upload(JsonObject body)
    {
        JsonObject check = body.getAsJsonObject("check");
        String id = text(check, "id");
        if (id == null)
            id = String.valueOf(nextId++);
        check.addProperty("id", id);
        List<JsonObject> checkRows = rows.computeIfAbsent(id, k -> new ArrayList<>());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject row;
        if (text(body.getAsJsonObject("inout"), "id") == null) {
            row = new JsonObject();
            row.addProperty("id", String.valueOf(nextId++));
            row.addProperty("check_in", now);
            checkRows.add(row);
            check.addProperty("status", "in");
        } else {
            row = find(checkRows, body);
            row.addProperty("check_out", now);
            check.addProperty("status", "out");
        }
        checks.put(id, check);
        return answer(id, row);
    }

    private synchronized JsonObject delete(JsonObject body)
    {
        String id = text(body.getAsJsonObject("check"), "id");
        JsonObject row = find(rows.getOrDefault(id, new ArrayList<>()), body);
        rows.get(id).remove(row);
        return answer(id, row);
    }

    public synchronized JsonArray list()
    {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> e : checks.entrySet()) {
            List<JsonObject> checkRows = rows.get(e.getKey());
            JsonArray newestFirst = new JsonArray();
            for (int i = checkRows.size() - 1; i >= 0; i--)
                newestFirst.add(checkRows.get(i).deepCopy());
            JsonObject item = new JsonObject();
            item.add("check", e.getValue().deepCopy());
            item.add("inouts", newestFirst);
            list.add(item);
        }
        return list;
    }

    private static JsonObject find(List<JsonObject> checkRows, JsonObject body)
    {
        String inoutId = text(body.getAsJsonObject("inout"), "id");
        for (JsonObject row : checkRows)
            if (row.get("id").getAsString().equals(inoutId))
                return row;
        throw new IllegalArgumentException("no row " + inoutId);
    }

    private static JsonObject answer(String id, JsonObject row)
    {
        JsonObject answer = row.deepCopy();
        answer.remove("id");
        answer.addProperty("id", id);
        answer.add("inout_id", row.get("id"));
        return answer;
    }

    private static String text(JsonObject o, String name)
    {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
