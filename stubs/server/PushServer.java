/*
 * Stands in for the app's push server: RegisterTokenTask posts the form fields app_name,
 * package_name, device_token and app_id to http://push-server.example/admin_management/api/v1/jalvomex
 * (host push-server.example, port 80) and reads a JSON object back. This server records every
 * form it receives and answers {"success":1,...}. It also serves the picture a push message
 * names under "image_url" (GET IMAGE_PATH), as application/octet-stream: the app reads it with
 * URL.getContent(), which on a host JVM turns an image/* answer into an image producer instead of
 * the stream Android gives. A run points push-server.example at 127.0.0.1 (JVM
 * hosts file setting) and starts this server on port 80.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class PushServer {

    public static final String HOST = "push-server.example";
    public static final int DEFAULT_PORT = 80;
    public static final String REGISTER_PATH = "/admin_management/api/v1/jalvomex";
    public static final String IMAGE_PATH = "/push/image.png";

    private final int port;
    private HttpServer server;
    private final List<Map<String, String>> registrations =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private byte[] image;

    public PushServer() {
        this(DEFAULT_PORT);
    }

    /** port 0 takes a free port; getPort() tells which after start(). */
    public PushServer(int port) {
        this.port = port;
    }

    public synchronized void start() throws IOException {
        if (image == null) {
            image = defaultImage();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(REGISTER_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleRegister(exchange);
            }
        });
        server.createContext(IMAGE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "application/octet-stream", image);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /** The forms received on REGISTER_PATH, oldest first, each field name to value. */
    public List<Map<String, String>> getRegistrations() {
        synchronized (registrations) {
            return new ArrayList<Map<String, String>>(registrations);
        }
    }

    /** Address of the served picture, for a push message's "image_url". */
    public String imageUrl() {
        return "http://" + HOST + (getPort() == 80 ? "" : ":" + getPort()) + IMAGE_PATH;
    }

    /** Serves this file as the picture instead of the default one. */
    public void setImage(File file) throws IOException {
        image = Files.readAllBytes(file.toPath());
    }

    private void handleRegister(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            send(exchange, 405, "application/json", "{\"success\":0,\"message\":\"POST only\"}".getBytes("UTF-8"));
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String charset = "ISO-8859-1";
        if (contentType != null && contentType.toLowerCase().contains("charset=")) {
            charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
        }
        String body = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
        }
        registrations.add(form);
        String token = form.containsKey("device_token") ? form.get("device_token") : "";
        String json = "{\"success\":1,\"message\":\"Device registered\",\"device_token\":\""
                + token.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        send(exchange, 200, "application/json", json.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, read);
        }
        in.close();
        return buffer.toByteArray();
    }

    /** A 64 x 32 PNG, red above and blue below. */
    private static byte[] defaultImage() throws IOException {
        BufferedImage picture = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 64, 16);
        g.setColor(Color.BLUE);
        g.fillRect(0, 16, 64, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }
}
