/*
 * Stand-in for the decay-data server www.decaydata.example, which can't be had here. It answers
 * the app's three queries from decay-data.txt beside it:
 *   /cgi-bin/getdecaylib.pl                       the libraries, as a JSON array of {"id","name"}
 *   /cgi-bin/getdecay.pl?Z=..&A=..&M=..&CDBi=id   an HTML page: the nuclide's decay data in each library
 *   /cgi-bin/getdecay.pl?...&B1=chain             the decay chain of mass number A, as JSON for index.html
 * Run from the project's root: java stubs/DecayServer.java PORT. It listens on 127.0.0.1; the app
 * reaches it through the JVM's http.proxyHost/http.proxyPort, Chromium through --proxy-server.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DecayServer {
    record Decay(String mode, String ratio, int z, int a, int m) {}

    record Nuclide(List<String> libs, int z, int a, int m, String halfLife, List<Decay> decays) {}

    static final Map<String, String> libraries = new LinkedHashMap<>();
    static final Map<Integer, String> symbols = new HashMap<>();
    static final List<Nuclide> nuclides = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/decay-data.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (line.startsWith("#") || f.length < 3) continue;
            if (f[0].equals("lib")) {
                libraries.put(f[1], f[2]);
                continue;
            }
            int z = Integer.parseInt(f[2]), a = Integer.parseInt(f[3]);
            symbols.put(z, f[1]);
            List<Decay> decays = new ArrayList<>();
            for (int i = 6; i < f.length; i++) {
                String[] d = f[i].split(":");
                int m = d.length > 2 ? Integer.parseInt(d[2]) : 0;
                switch (d[0]) {
                    case "B-" -> decays.add(new Decay(d[0], d[1], z + 1, a, m));
                    case "B+", "EC" -> decays.add(new Decay(d[0], d[1], z - 1, a, m));
                    case "A" -> decays.add(new Decay(d[0], d[1], z - 2, a - 4, m));
                    default -> decays.add(new Decay(d[0], d[1], z, a, m));
                }
            }
            nuclides.add(new Nuclide(List.of(f[0].split(",")), z, a, Integer.parseInt(f[4]), f[5], decays));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/cgi-bin/getdecaylib.pl", ex -> send(ex, 200, "application/json",
                libraries.entrySet().stream()
                        .map(e -> "{\"id\":\"" + e.getKey() + "\",\"name\":\"" + e.getValue() + "\"}")
                        .collect(Collectors.joining(",", "[", "]"))));
        server.createContext("/cgi-bin/getdecay.pl", DecayServer::decay);
        server.start();
        System.out.println("Stand-in decay-data server on 127.0.0.1:" + args[0]);
    }

    static String name(int z, int a, int m) {
        return symbols.getOrDefault(z, "Z" + z) + "-" + a + (m > 0 ? "m" : "");
    }

    static void decay(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = p.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        List<String> libs = q.entrySet().stream().filter(e -> e.getKey().matches("CDB\\d+"))
                .map(Map.Entry::getValue).toList();
        boolean chain = "chain".equals(q.get("B1"));
        int z, a, m;
        try {
            a = Integer.parseInt(q.getOrDefault("A", ""));
            z = chain ? 0 : Integer.parseInt(q.getOrDefault("Z", ""));
            m = chain ? 0 : Integer.parseInt(q.getOrDefault("M", ""));
        } catch (NumberFormatException e) {
            send(ex, 400, "text/html", "<html><body><p>Z, A and M must be numbers.</p></body></html>");
            return;
        }
        if (chain) {
            send(ex, 200, "application/json", libs.stream()
                    .map(lib -> "{\"name\":\"" + libraryName(lib) + "\",\"nuclides\":[" + nuclides.stream()
                            .filter(n -> n.a() == a && n.libs().contains(lib)).map(DecayServer::json)
                            .collect(Collectors.joining(",")) + "]}")
                    .collect(Collectors.joining(",", "{\"A\":" + a + ",\"libraries\":[", "]}")));
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h2>Decay data of Z=" + z + ", A=" + a + ", M=" + m + "</h2>");
        if (libs.isEmpty()) html.append("<p>No library was chosen.</p>");
        for (String lib : libs) {
            html.append("<h3>").append(libraryName(lib)).append("</h3>");
            Nuclide n = nuclides.stream().filter(x -> x.z() == z && x.a() == a && x.m() == m && x.libs().contains(lib))
                    .findFirst().orElse(null);
            if (n == null) {
                html.append("<p>This library has no data for this nuclide.</p>");
                continue;
            }
            html.append("<p>").append(name(z, a, m)).append(", half-life: ").append(n.halfLife()).append("</p>");
            if (n.decays().isEmpty()) continue;
            html.append("<table border=\"1\"><tr><th>Decay mode</th><th>Branching ratio (%)</th><th>Daughter</th></tr>");
            for (Decay d : n.decays()) {
                html.append("<tr><td>").append(d.mode()).append("</td><td>").append(d.ratio()).append("</td><td>")
                        .append(name(d.z(), d.a(), d.m())).append("</td></tr>");
            }
            html.append("</table>");
        }
        send(ex, 200, "text/html", html.append("</body></html>").toString());
    }

    static String libraryName(String id) {
        return libraries.getOrDefault(id, "Unknown library " + id);
    }

    // A nuclide of the chain with its half-life and its decay modes to its daughters.
    static String json(Nuclide n) {
        return "{\"name\":\"" + name(n.z(), n.a(), n.m()) + "\",\"halflife\":\"" + n.halfLife() + "\",\"decays\":["
                + n.decays().stream().map(d -> "{\"mode\":\"" + d.mode() + "\",\"ratio\":\"" + d.ratio()
                        + "\",\"daughter\":\"" + name(d.z(), d.a(), d.m()) + "\"}").collect(Collectors.joining(",")) + "]}";
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
