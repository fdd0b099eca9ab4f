// Stand-in for the servers the app talks to: the app's own server over http on 127.0.0.1:8089 (AppServer) and the fixed-URL web services over https on 127.0.0.1:443 (WebServices), with the Java API tests and the start use.
package standin;

import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    public static final int HTTP_PORT = 8089;
    public static final int HTTPS_PORT = 443;
    private static final Pattern FIELD_NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");

    /** One request the server received. */
    public static final class Received {
        public final String path;
        public final Map<String, String> params;

        Received(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    public final AppServer app = new AppServer();
    private final WebServices web = new WebServices();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer http;
    private HttpsServer https;

    private StandInServer() throws IOException {
    }

    /**
     * Starts both servers. The https certificate is read from the PKCS12 file named by the system
     * property standin.keystore (password changeit).
     */
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        server.http.createContext("/", exchange -> server.serve(exchange, false));
        server.http.setExecutor(server.executor);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/tls/server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        // SunJSSE fails while Conscrypt is the first provider (it probes curves through it), so
        // the server uses Conscrypt whenever it is installed.
        SSLContext tls = SSLContext.getInstance("TLS", Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
        tls.init(factory.getKeyManagers(), null, null);
        server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.https.createContext("/", exchange -> server.serve(exchange, true));
        server.https.setExecutor(server.executor);

        server.http.start();
        server.https.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    /** Every request received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The last request to a path (such as "/user/login"), or null. */
    public Received lastReceived(String path) {
        List<Received> all = received();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** A push as the app's listener gets it: "message" and, in "team", the request-status JSON. */
    public Bundle pushBundle(int rideId, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("team", app.statusJson(rideId));
        return bundle;
    }

    /** A small picture in a colour of its own for each id. */
    static byte[] picture(int id) {
        // The Graph API answers /picture with a redirect to the stored photo, but here the bytes
        // are returned at once as a flat 48 by 48 PNG. Its hue follows only the low eight bits of
        // the id, so ids 256 apart share a colour.
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((id & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static Map<String, String> decodeForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return into;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return into;
    }

    /** Splits a multipart/form-data body: text parts into params, file parts into files. */
    private static void decodeMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher field = FIELD_NAME.matcher(head);
            String name = field.find() ? field.group(1) : "";
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name, bytes);
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private void serve(HttpExchange exchange, boolean secure) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = decodeForm(exchange.getRequestURI().getRawQuery(), new LinkedHashMap<>());
            Map<String, byte[]> files = new LinkedHashMap<>();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                decodeMultipart(body, type.replaceAll(".*boundary=", ""), params, files);
            } else {
                decodeForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Object reply = secure ? web.handle(host, path, params) : app.handle(path, params, files);
            // recorded once handled, so that a test that sees it may change the server's state
            received.add(new Received(path, params));
            byte[] out;
            if (reply == null) {
                out = Json.write(Json.obj("error", "not found")).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(404, out.length);
            } else {
                boolean image = reply instanceof byte[];
                out = image ? (byte[]) reply
                        : (reply instanceof String ? (String) reply : Json.write(reply)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", image ? "image/png" : "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, out.length);
            }
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            byte[] out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
        }
    }
}
