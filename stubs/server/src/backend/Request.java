// Backend stand-in: one request, with its query and form parameters (the first of a repeated
// key wins; a bare name is an empty value).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public final String method;
    public final String path;
    public final String host;
    public final Map<String, String> params = new LinkedHashMap<String, String>();

    Request(HttpExchange exchange) throws Exception {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        String h = exchange.getRequestHeaders().getFirst("Host");
        host = h == null ? "127.0.0.1" : h;
        parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(method)) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            parse(new String(out.toByteArray(), "UTF-8"));
        }
    }

    private void parse(String raw) throws Exception {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!params.containsKey(key)) {
                params.put(key, value);
            }
        }
    }

    /** Raw values that are not valid URL encoding are kept as sent. */
    private static String decode(String s) throws Exception {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public String get(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }
}
