/*
 * Stand-in, on 127.0.0.1, for the two servers that the app talks to and that can't be had here.
 * - The site of the post links that the download dialog takes: for each file in the media folder,
 *   GET /p/<file name>/ is a post page whose og:image (a picture) or og:video (a video) names
 *   /media/<file name>, which it serves too; a file that is neither gets a page with no media.
 *   Anything else is 404.
 * - The update server: POST /update with the form field pkg_name answers
 *   {"error":"false","data":{"pkg_name","version_code","update_required","extra_info"}} from the
 *   packages file (a line a package: name version_code update_required extra_info), read anew on
 *   each request, and {"error":"true"} for a package it doesn't know.
 * Start: java stubs/server/stubserver/StubServer.java MEDIA_FOLDER PACKAGES_FILE [PORT]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Pattern PAGE = Pattern.compile("/p/([^/]+)/?");
    private static final Pattern MEDIA = Pattern.compile("/media/([^/]+)");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 2 ? Integer.parseInt(args[2]) : 8080, new File(args[0]), new File(args[1]));
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Port 0 takes any free port; the server tells which. */
    public static HttpServer start(int port, File mediaFolder, File packagesFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, mediaFolder, packagesFile);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File mediaFolder, File packagesFile) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST") && path.equals("/update")) {
            String packageName = formField(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), "pkg_name");
            String json = "{\"error\":\"true\"}";
            for (String line : Files.readAllLines(packagesFile.toPath())) {
                String[] fields = line.trim().split("\\s+", 4);
                if (fields.length >= 3 && fields[0].equals(packageName)) {
                    json = String.format("{\"error\":\"false\",\"data\":{\"pkg_name\":\"%s\",\"version_code\":\"%s\","
                            + "\"update_required\":\"%s\",\"extra_info\":\"%s\"}}", fields[0], fields[1], fields[2],
                            fields.length > 3 ? fields[3] : "");
                }
            }
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher page = PAGE.matcher(path);
        Matcher media = MEDIA.matcher(path);
        if (page.matches() && new File(mediaFolder, page.group(1)).isFile()) {
            String name = page.group(1);
            String property = isVideo(name) ? "og:video" : isPicture(name) ? "og:image" : null;
            String meta = property == null ? "" : "<meta property=\"" + property + "\" content=\"http://"
                    + exchange.getRequestHeaders().getFirst("Host") + "/media/" + name + "\" />";
            String html = "<html><head><title>" + name + "</title>" + meta + "</head><body>" + name + "</body></html>";
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (media.matches() && new File(mediaFolder, media.group(1)).isFile()) {
            String name = media.group(1);
            send(exchange, 200, isVideo(name) ? "video/mp4" : "image/" + name.substring(name.lastIndexOf('.') + 1),
                    Files.readAllBytes(new File(mediaFolder, name).toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean isVideo(String name) {
        return name.matches("(?i).+\\.(mp4|3gp|webm|mkv|mov)");
    }

    private static boolean isPicture(String name) {
        return name.matches("(?i).+\\.(jpe?g|png|gif|webp)");
    }

    private static String formField(String body, String name) throws IOException {
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && URLDecoder.decode(parts[0], "UTF-8").equals(name)) {
                return URLDecoder.decode(parts[1], "UTF-8");
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
