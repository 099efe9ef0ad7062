// Stand-in for the shop's API (the server behind api.asp), which can't be reached from here: a small
// working replacement on this machine's loopback for the two operations that the app calls.
// op=notify records a device's registration; op=profilpic stores an uploaded picture under its user
// id and serves it back at /img/<id>.png. The JDK's HTTP server serves, okhttp3 reads the query and
// the multipart.
package shopapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ShopApi {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** Device id to {notifid, appver}, as each device last registered. */
    public final Map<String, String[]> registrations = new ConcurrentHashMap<>();
    /** User id to the PNG that was last uploaded for it. */
    public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final String base;

    public ShopApi() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/api/api.asp", this::api);
        server.createContext("/img/", this::image);
        server.start();
    }

    /** The address that takes the place of api.asp. */
    public String url() {
        return base + "/api/api.asp";
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        HttpUrl query = HttpUrl.get(base + exchange.getRequestURI());
        String answer = "{\"success\":0}";
        if ("notify".equals(query.queryParameter("op"))) {
            registrations.put(String.valueOf(query.queryParameter("deviceid")), new String[] {query.queryParameter("notifid"), query.queryParameter("appver")});
            answer = "{\"success\":1}";
        } else if ("profilpic".equals(query.queryParameter("op"))) {
            Map<String, byte[]> form = parts(exchange);
            byte[] blob = form.get("blob");
            String id = text(form.get("id"));
            if (blob != null && blob.length > 0 && !id.isEmpty() && !text(form.get("token")).isEmpty()) {
                pictures.put(id, blob);
                String img = base + "/img/" + URLEncoder.encode(id, "UTF-8") + ".png";
                answer = "{\"success\":1,\"data\":{\"img\":" + JSONObject.quote(img) + "}}";
            }
        }
        reply(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring("/img/".length());
        byte[] png = file.endsWith(".png") ? pictures.get(URLDecoder.decode(file.substring(0, file.length() - 4), "UTF-8")) : null;
        if (png == null) {
            reply(exchange, 404, "text/plain", new byte[0]);
        } else {
            reply(exchange, 200, "image/png", png);
        }
    }

    private static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        MediaType type = MediaType.parse(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (type == null || type.parameter("boundary") == null) {
            return parts;
        }
        try (MultipartReader reader = new MultipartReader(ResponseBody.create(exchange.getRequestBody().readAllBytes(), type))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                Matcher name = PART_NAME.matcher(String.valueOf(part.headers().get("Content-Disposition")));
                if (name.find()) {
                    parts.put(name.group(1), part.body().readByteArray());
                }
            }
        }
        return parts;
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
