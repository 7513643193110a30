/*
 * Stand-in for the upload server (upload.php), which can't be had here: a small working replacement
 * on the JDK's own HTTP server. It takes a multipart/form-data POST to /upload.php, stores the
 * `userfile` part under its file name in a folder, and answers 200 naming what it stored; a request
 * without that part gets 400.
 *
 * Run: java stubs/UploadServer.java <port> <folder>   (it listens on 127.0.0.1)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UploadServer {

    private static final Pattern USERFILE =
            Pattern.compile("Content-Disposition: form-data; name=\"userfile\"; filename=\"([^\"/]+)\"[^\\n]*\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("upload server on http://127.0.0.1:" + server.getAddress().getPort() + "/upload.php");
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Path folder) throws IOException {
        Files.createDirectories(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upload.php", exchange -> {
            try {
                store(exchange, folder);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void store(HttpExchange exchange, Path folder) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Matcher part = USERFILE.matcher(body);
        if (!"POST".equals(exchange.getRequestMethod()) || at < 0 || !part.find()) {
            answer(exchange, 400, "no userfile part");
            return;
        }
        int end = body.indexOf("\r\n--" + type.substring(at + "boundary=".length()), part.end());
        if (end < 0) {
            answer(exchange, 400, "userfile part not closed");
            return;
        }
        Files.write(folder.resolve(part.group(1)), body.substring(part.end(), end).getBytes(StandardCharsets.ISO_8859_1));
        answer(exchange, 200, "stored " + part.group(1));
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
