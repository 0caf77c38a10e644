/*
 * Stand-in for the solution server that Storage.transmitSolution posts to (the real one can't be
 * had here). Run: java -cp target/classes solutionserver.SolutionServer [port]   (default 8642, on loopback)
 * It prints each solution it receives and answers 200.
 */
package solutionserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SolutionServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        start(port, System.out);
        System.out.println("Solution server listening on http://localhost:" + port + "/solution");
    }

    /** Starts the server on loopback; each solution received is printed to out. */
    public static HttpServer start(int port, PrintStream out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/solution", exchange -> {
            Map<String, String> form = new HashMap<>();
            try (InputStream in = exchange.getRequestBody()) {
                for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            String solution = form.getOrDefault("solution", "");
            out.println("solution: app=" + form.get("app") + " level=" + form.get("level") + " score=" + form.get("score")
                    + " field length=" + solution.length());
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
        server.start();
        return server;
    }
}
