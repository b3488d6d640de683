/*
 * STAND-IN for Popping Mania's online leaderboard server, which is not part
 * of this project. It keeps submitted names and scores in memory only.
 *
 *   java stubs/LeaderboardServer.java [port]      (default port 8765)
 *
 * GET /scores                       answers the list
 * GET /scores?name=NAME&score=N     adds the entry, then answers the list
 *
 * The list is "YES", then one "name,score" line for each of the ten best
 * entries, best first. A request it can't read is answered with a message.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LeaderboardServer {

    static class Entry {
        final String name;
        final int score;

        Entry(String name, int score) {
            this.name = name;
            this.score = score;
        }
    }

    private static final List<Entry> entries = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/scores", LeaderboardServer::answer);
        server.start();
        System.out.println("Leaderboard stand-in listening on http://localhost:" + port + "/scores");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String name = null;
            String score = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] parts = pair.split("=", 2);
                String value = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
                if (parts[0].equals("name")) {
                    name = value;
                } else if (parts[0].equals("score")) {
                    score = value;
                }
            }
            if (name != null || score != null) {
                if (name == null || name.trim().isEmpty() || name.contains(",")) {
                    throw new IllegalArgumentException("Invalid name");
                }
                synchronized (entries) {
                    entries.add(new Entry(name.trim(), Integer.parseInt(score)));
                }
            }
            reply = list();
        } catch (RuntimeException e) {
            reply = e instanceof NumberFormatException ? "Invalid score" : e.getMessage();
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String list() {
        StringBuilder list = new StringBuilder("YES\n");
        synchronized (entries) {
            entries.sort((a, b) -> Integer.compare(b.score, a.score));
            for (int i = 0; i < entries.size() && i < 10; i++) {
                list.append(entries.get(i).name).append(',').append(entries.get(i).score).append('\n');
            }
        }
        return list.toString();
    }
}
