/*
 * Stand-in for the update server (UpdateHelper.UPDATE_URL), which can't be reached here.
 * Usage: java stubs/updateserver/stub/UpdateServer.java <port> <offered version> <apk file>
 * A POST carrying {"version":"x"} is answered in the form UpdateHelper.handleRspInfo reads: code.i "0" and a list
 * offering the version and a link to the file when x is older than the offered version, code.i "1" and an empty list
 * otherwise. A GET for the file's name serves the file. Reach it through the JVM's proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=<port>).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

    private static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        start(args);
        System.out.println("update server stand-in on 127.0.0.1:" + args[0] + " offering " + args[1]);
    }

    public static HttpServer start(String[] args) throws IOException {
        final String offered = args[1];
        final File apk = new File(args[2]);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("/" + apk.getName())) {
                send(exchange, Files.readAllBytes(apk.toPath()));
                return;
            }
            Matcher m = VERSION.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String asked = m.find() ? m.group(1) : "";
            String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/" + apk.getName();
            boolean newer = compare(asked, offered) < 0;
            String list = newer ? "[{\"title\":\"Version " + offered + "\",\"content\":\"Version " + offered
                    + " replaces " + asked + ".\",\"downloadUrl\":\"" + url + "\"}]" : "[]";
            send(exchange, ("{\"res\":[{\"h\":[{\"code.i\":\"" + (newer ? "0" : "1") + "\"}]},{\"b\":" + list + "}]}")
                    .getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    /** Compares dotted versions number by number; a part that isn't a number counts as 0. */
    static int compare(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int c = Integer.compare(part(pa, i), part(pb, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
