// Backend stand-in: a small working replacement of the app's own backend, which can't be had
// here, written from the app's callers. It listens on 127.0.0.1 at the port of the app's setting
// socialmatic_base_url; the *_url strings are its paths under /ws/. Data is kept in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
    public static final String NOAUTH = "authtoken or userID or deviceID o triple containing authtoken-userID-deviceID not found";

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** A handler for a signed-in user's calls. */
    public interface UserHandler {
        Reply handle(Request request, Store.UserRow user) throws Exception;
    }

    public static class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** The data; replaced whole to start afresh. */
    public volatile Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Gson gson = new GsonBuilder().create();
    private final HttpServer server;

    public Backend(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        AccountApi.register(this);
        ProfileApi.register(this);
        PhotoApi.register(this);
        FlowApi.register(this);
        SocialApi.register(this);
        MessageApi.register(this);
        NotificationApi.register(this);
        EventApi.register(this);
        OfferApi.register(this);
        SearchApi.register(this);
    }

    /** The port of a base URL such as http://127.0.0.1:8765/ws/. */
    public static int portOf(String baseUrl) {
        return URI.create(baseUrl).getPort();
    }

    public void route(String resource, Handler handler) {
        routes.put("/ws/" + resource, handler);
    }

    public Backend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8765).start();
    }

    // ------------------------------------------------------------------ replies

    public static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    public static Reply reply(int status, Object body) {
        return new Reply(status, body);
    }

    public static Reply ok() {
        return reply(200, obj("Response", "Request OK", "message", "Request OK"));
    }

    public static Reply ko(int status, String message) {
        return reply(status, obj("Response", "Request KO", "message", message));
    }

    public static Reply noAuth() {
        return ko(401, NOAUTH);
    }

    /** The user of a valid authtoken + userID pair; deviceID is only a hint. */
    public Store.UserRow auth(Request request) {
        Store.Session session = store.sessions.get(request.get("authtoken"));
        if (session == null || !String.valueOf(session.userId).equals(request.get("userID").trim())) {
            return null;
        }
        return store.users.get(session.userId);
    }

    /** Runs the handler for the user of a valid authtoken + userID pair; anyone else gets noAuth. */
    public Handler signedIn(UserHandler handler) {
        return r -> {
            Store.UserRow user = auth(r);
            if (user == null) {
                return noAuth();
            }
            return handler.handle(r, user);
        };
    }

    public String newToken() {
        return Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(store.nextId());
    }

    /** Stores a Base64 JPEG sent by the app and gives back its URL on this server. */
    public String storeImage(Request request, String base64) {
        long id = store.nextId();
        store.images.put(id, Base64.getMimeDecoder().decode(base64.replaceAll("\\s", "")));
        return "http://" + request.host + "/img/" + id + ".jpg";
    }

    // ------------------------------------------------------------------ transport

    private void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                serveImage(exchange, path);
                return;
            }
            Reply reply;
            Handler handler = routes.get(path);
            if (handler == null) {
                reply = ko(404, "unknown resource " + path);
            } else {
                Request request = new Request(exchange);
                synchronized (this) {
                    reply = handler.handle(request);
                }
            }
            send(exchange, reply.status, "application/json; charset=utf-8", gson.toJson(reply.body).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 400, "application/json; charset=utf-8",
                        gson.toJson(obj("Response", "Request KO", "message", String.valueOf(e))).getBytes("UTF-8"));
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    private void serveImage(HttpExchange exchange, String path) throws Exception {
        if (path.startsWith("/img/map/")) {
            send(exchange, 200, "image/png", mapTile());
            return;
        }
        byte[] bytes = null;
        try {
            synchronized (this) {
                bytes = store.images.get(Long.parseLong(path.replaceAll("^/img/(?:.*/)?(\\d+)\\.\\w+$", "$1")));
            }
        } catch (NumberFormatException e) {
            bytes = null;
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        } else {
            send(exchange, 200, "image/jpeg", bytes);
        }
    }

    /** A small map picture: land with a pin in the middle. */
    private static byte[] mapTile() throws Exception {
        java.awt.image.BufferedImage tile = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = tile.createGraphics();
        g.setColor(new java.awt.Color(0xC8E6C9));
        g.fillRect(0, 0, 300, 300);
        g.setColor(new java.awt.Color(0xE53935));
        g.fillOval(140, 140, 20, 20);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(tile, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
