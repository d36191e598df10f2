/*
 * Stands in for the music download server that ImageFragment's MusicDownloader fetches from
 * (http://downloads.example/vm/lovesongs/<file>): serves the files of one folder under
 * /vm/lovesongs/<file> with their length, their names one a line at /vm/lovesongs/ (the list
 * ImageFragment's MusicListLoader reads), 404 for anything else. The app's URL carries no port, so
 * the run points downloads.example at 127.0.0.1 (jdk.net.hosts.file) and starts this on port 80.
 * Usage: java server.MusicServer <port> <folder>, or new MusicServer(port, folder).start() / stop().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class MusicServer {
    public static final String PREFIX = "/vm/lovesongs/";

    private final HttpServer server;
    private final File folder;

    public MusicServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** The port bound, useful when 0 was asked for. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
        if (name.isEmpty()) {
            // The folder itself: the names of the tracks offered, one a line.
            StringBuilder list = new StringBuilder();
            for (String track : folder.list()) {
                list.append(track).append('\n');
            }
            byte[] body = list.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            return;
        }
        File file = new File(folder, name);
        String root = folder.getCanonicalPath() + File.separator;
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        InputStream in = new FileInputStream(file);
        OutputStream out = exchange.getResponseBody();
        try {
            byte[] data = new byte[8192];
            int count;
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
        } finally {
            in.close();
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        MusicServer musicServer = new MusicServer(Integer.parseInt(args[0]), new File(args[1]));
        musicServer.start();
        System.out.println("Serving " + args[1] + " at http://127.0.0.1:" + musicServer.getPort() + PREFIX);
    }
}
