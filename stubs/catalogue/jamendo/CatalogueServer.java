/*
 * Stand-in for Jamendo's search service (GET /solr/jamcom?q=...&start=...&fq=field:(-term)) and its
 * track download service (GET /download/track/{id}/mp32), answering from the catalogue file
 * catalogue.tsv and the audio files in audio/ of the folder it is given.
 * By hand: java stubs/catalogue/jamendo/CatalogueServer.java PORT [FOLDER]
 */
package jamendo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogueServer {

    private static final Pattern EXCLUSION = Pattern.compile("(\\w+):\\(-(\\w+)\\)");
    private static final Pattern TRACK = Pattern.compile("/download/track/([^/]+)/mp32");

    private final Path folder;
    private final List<Map<String, String>> tracks = new ArrayList<>();
    private final HttpServer server;

    public CatalogueServer(Path folder, int port) throws IOException {
        this.folder = folder;
        List<String> lines = Files.readAllLines(folder.resolve("catalogue.tsv"));
        String[] header = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t");
            Map<String, String> track = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                track.put(header[i], values[i]);
            }
            tracks.add(track);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/solr/jamcom", this::search);
        server.createContext("/download/track/", this::download);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Tracks whose name, artist or album hold every word (run of letters and digits) of q, less those that fq excludes. */
    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            // Repeated parameters overwrite one another here, so only the last fq is kept, while
            // Solr applies every fq it is given.
            params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        String[] words = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        Matcher exclusion = EXCLUSION.matcher(params.getOrDefault("fq", ""));
        // find() runs once, so only the first field:(-term) in fq is honoured and any other clause
        // is ignored, whereas Solr parses and applies the whole filter query.
        boolean excluding = exclusion.find();
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> track : tracks) {
            String text = (track.get("name") + " " + track.get("artist_name") + " " + track.get("album_name")).toLowerCase(Locale.ROOT);
            boolean matches = Arrays.stream(words).allMatch(text::contains);
            if (matches && excluding) {
                matches = !Arrays.asList(track.getOrDefault(exclusion.group(1), "").split("-")).contains(exclusion.group(2));
            }
            if (matches) {
                found.add(track);
            }
        }
        int start = Integer.parseInt(params.getOrDefault("start", "0"));
        StringBuilder docs = new StringBuilder();
        for (Map<String, String> track : found.subList(Math.min(start, found.size()), found.size())) {
            docs.append(docs.length() == 0 ? "{" : ",{");
            int field = 0;
            for (Map.Entry<String, String> entry : track.entrySet()) {
                docs.append(field++ == 0 ? "" : ",").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            docs.append('}');
        }
        // The body carries only the response object and no responseHeader, which Solr includes by
        // default.
        send(exchange, 200, ("{\"response\":{\"numFound\":" + found.size() + ",\"start\":" + start + ",\"docs\":[" + docs + "]}}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The audio bytes of the track whose id the path names; 404 for an unknown id. */
    private void download(HttpExchange exchange) throws IOException {
        Matcher path = TRACK.matcher(exchange.getRequestURI().getPath());
        Path audio = path.matches() ? folder.resolve("audio").resolve(path.group(1) + ".mp3") : null;
        boolean known = audio != null && tracks.stream().anyMatch(t -> t.get("id").equals(path.group(1)));
        send(exchange, known ? 200 : 404, known ? Files.readAllBytes(audio) : new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static String json(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        CatalogueServer server = new CatalogueServer(Paths.get(args.length > 1 ? args[1] : "stubs/catalogue"), Integer.parseInt(args[0]));
        System.out.println("Catalogue stand-in on http://127.0.0.1:" + server.port());
    }
}
