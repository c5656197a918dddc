/*
 * Stand-in for the game's global score server, for this machine only: it listens on localhost,
 * keeps the submitted scores in memory and answers the list best first. Start it with
 *   java stubs/ScoreServer.java [port]        (port 8765 if none is given)
 * On any path: POST a body of three lines (name, country, score) adds one entry; GET answers
 * every entry, best first, one a line as name, country and score separated by tabs.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {
    private static final List<String[]> ENTRIES = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("Score server listening on http://localhost:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        StringBuilder answer = new StringBuilder();
        synchronized (ENTRIES) {
            if ("POST".equals(exchange.getRequestMethod())) {
                String[] lines = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n");
                try {
                    int score = Integer.parseInt(lines[2].trim());
                    int place = 0;
                    while (place < ENTRIES.size() && Integer.parseInt(ENTRIES.get(place)[2]) >= score) {
                        place++;
                    }
                    ENTRIES.add(place, new String[] {lines[0].trim(), lines[1].trim(), Integer.toString(score)});
                } catch (RuntimeException badEntry) {
                    status = 400;
                }
            } else {
                for (String[] entry : ENTRIES) {
                    answer.append(String.join("\t", entry)).append('\n');
                }
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
