/*
 * Stand-in for the report server that HttpReportProvider posts to, for local runs only; JDK only.
 * Run: java stubs/ReportServer.java PORT
 * It accepts POST /report, prints the type, context and decoded Base64 payload of the JSON report
 * and answers 200. A body it cannot read gets 400.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportServer {
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|null)");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/report", ReportServer::handle);
        server.start();
        System.out.println("Report server listening on 127.0.0.1:" + port + "/report");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            status = print(body) ? 200 : 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /**
     * Reads the flat JSON object that the provider writes; false when type or payload is missing
     * or the payload is not Base64.
     */
    private static boolean print(String body) {
        String type = null, context = null, payload = null;
        Matcher matcher = FIELD.matcher(body);
        while (matcher.find()) {
            String value = matcher.group(2) == null ? null : unescape(matcher.group(2));
            switch (matcher.group(1)) {
                case "type" -> type = value;
                case "context" -> context = value;
                case "payload" -> payload = value;
                default -> { }
            }
        }
        if (type == null || payload == null) {
            return false;
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8);
            System.out.println("type=" + type + ", context=" + context + "\n" + decoded + "\n---");
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = text.charAt(++i);
            switch (e) {
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 'u' -> {
                    out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                    i += 4;
                }
                default -> out.append(e);
            }
        }
        return out.toString();
    }
}
