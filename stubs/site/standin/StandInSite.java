/*
 * Stand-in for the two deck web sites that the app scrapes, www.hearthstonetopdecks.com and
 * www.hearthpwn.com, which can't be reached here. One HTTP server answers for both by the
 * request's host name, so the app's own addresses reach it when the JVM's http.proxyHost and
 * http.proxyPort point at it. Every page is rendered from ../decks.tsv by host, path and
 * parameters, in the markup that the app's scrapers read; card images are the placeholders
 * ../small.png and ../full.png, served on any host at any path ending in ".png" (a path with
 * "/small/" gets the small one). A page that the data doesn't give is a 404.
 *
 * Run from the project's root: java stubs/site/standin/StandInSite.java [port]
 */
package standin;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInSite {
    static final String TOPDECKS = "www.hearthstonetopdecks.com";
    static final String HEARTHPWN = "www.hearthpwn.com";
    static final int PAGE_SIZE = 10;
    static final Path FOLDER = Path.of("stubs", "site");

    record Deck(int id, String site, String category, String heroClass, String name, String format,
                String season, int cost, String rating, List<String> cards) {}

    private final Map<String, String> cards = new LinkedHashMap<>();
    private final List<Deck> decks = new ArrayList<>();
    private final HttpServer server;

    /** Starts the server on 127.0.0.1 at the port given, or at a free one for 0. */
    public static StandInSite start(int port) throws IOException {
        return new StandInSite(port);
    }

    private StandInSite(int port) throws IOException {
        for (String line : Files.readAllLines(FOLDER.resolve("decks.tsv"))) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("card")) {
                cards.put(f[1], f[2]);
            } else if (f[0].equals("deck")) {
                decks.add(new Deck(decks.size() + 1, f[1], f[2], f[3], f[4], f[5], f[6], Integer.parseInt(f[7]), f[8],
                        f[9].isEmpty() ? List.of() : Arrays.asList(f[9].split(","))));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInSite site = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in deck sites on 127.0.0.1:" + site.port()
                + " (reached through the JVM proxy settings http.proxyHost=127.0.0.1, http.proxyPort=" + site.port() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }

        byte[] body = null;
        String type = "text/html; charset=utf-8";
        if (path.endsWith(".png")) {
            body = Files.readAllBytes(FOLDER.resolve(path.contains("/small/") ? "small.png" : "full.png"));
            type = "image/png";
        } else {
            String html = host.equals(TOPDECKS) ? topdecks(path, params)
                    : host.equals(HEARTHPWN) ? hearthpwn(path, params) : null;
            if (html != null) {
                body = ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * Deck lists at /deck-category/.../TYPE and /deck-class/CLASS, then /page/N; search by
     * st (words of the name), t_id (type), f_id (format) and nc_id[] (a card).
     */
    private String topdecks(String path, Map<String, String> params) {
        int page = 1;
        Matcher paged = Pattern.compile("(.*)/page/(\\d+)/?").matcher(path);
        if (paged.matches()) {
            path = paged.group(1);
            page = Integer.parseInt(paged.group(2));
        }
        String[] segments = path.replaceAll("/+$", "").split("/");
        if (segments.length < 3 || !segments[1].matches("deck-(category|class)")) {
            return null;
        }
        boolean classPage = segments[1].equals("deck-class");
        String slug = segments[segments.length - 1];

        List<Deck> found = new ArrayList<>();
        boolean known = false;
        for (Deck d : decks) {
            if (d.site.equals("topdecks") && slug.equals(classPage ? slug(d.heroClass) : d.category)) {
                known = true;
                if (has(d, params.get("st"), params.get("nc_id[]"))
                        && empty(params.get("t_id"), d.category)
                        && empty(params.get("f_id"), d.format.toLowerCase())) {
                    found.add(d);
                }
            }
        }
        List<Deck> rows = page(found, page);
        if (!known || rows == null) {
            return null;
        }

        StringBuilder html = new StringBuilder("<h1 class=\"page-title\">" + title(slug) + " Decks</h1>");
        Set<String> types = new LinkedHashSet<>();
        for (Deck d : decks) {
            if (d.site.equals("topdecks")) {
                types.add(d.category);
            }
        }
        html.append("<select id=\"type-sort\"><option value=\"\">All Types</option>");
        for (String t : types) {
            html.append(option(t, title(t)));
        }
        html.append("</select><select id=\"format-type-sort\"><option value=\"\">All Formats</option>")
                .append(option("standard", "Standard")).append(option("wild", "Wild"))
                .append("</select><select id=\"neutral-card-sort\">").append(cardOptions()).append("</select>");

        html.append("<table><thead><tr><th>Deck</th>").append(classPage ? "" : "<th>Class</th>")
                .append("<th>Format</th><th>Score</th><th><img src=\"/images/dust.png\" alt=\"Cost\"></th></tr></thead><tbody>");
        String site = "http://" + TOPDECKS;
        for (Deck d : rows) {
            html.append("<tr><td><h4><a href=\"").append(site).append("/decks/").append(slug(d.name)).append("/\">")
                    .append(d.name).append("</a></h4>")
                    .append(link(site + "/deck-category/style/" + d.category, title(d.category)))
                    .append(link(site + "/deck-class/" + slug(d.heroClass), d.heroClass))
                    .append(link(site + "/season/" + slug(d.season), d.season)).append("</td>")
                    .append(classPage ? "" : "<td>" + d.heroClass + "</td>")
                    .append("<td>").append(d.format).append("</td><td>").append(d.rating)
                    .append("</td><td>").append(d.cost).append("</td></tr>");
        }
        return html.append("</tbody></table>").toString();
    }

    /**
     * Deck lists at /decks by filter-deck-type, filter-search (words of the name),
     * filter-contains-card, filter-show-standard=y, filter-dust-cost-min and -max, and page;
     * card pages at /cards/ID-NAME.
     */
    private String hearthpwn(String path, Map<String, String> params) {
        Matcher card = Pattern.compile("/cards/(\\d+)-[^/]*").matcher(path);
        if (card.matches()) {
            String name = cards.get(card.group(1));
            return name == null ? null : "<h2>" + name + "</h2><img class=\"hscard-static\" src=\"http://127.0.0.1:"
                    + port() + "/images/full/" + slug(name) + ".png\">";
        }
        if (!path.equals("/decks")) {
            return null;
        }

        List<Deck> found = new ArrayList<>();
        for (Deck d : decks) {
            if (d.site.equals("hearthpwn")
                    && has(d, params.get("filter-search"), params.get("filter-contains-card"))
                    && empty(params.get("filter-deck-type"), d.category)
                    && (!"y".equals(params.get("filter-show-standard")) || d.format.equals("Standard"))
                    && d.cost >= Integer.parseInt(params.getOrDefault("filter-dust-cost-min", "0"))
                    && d.cost <= Integer.parseInt(params.getOrDefault("filter-dust-cost-max", "" + Integer.MAX_VALUE))) {
                found.add(d);
            }
        }
        List<Deck> rows = page(found, Integer.parseInt(params.getOrDefault("page", "1")));
        if (rows == null) {
            return null;
        }

        StringBuilder html = new StringBuilder("<select id=\"filter-contains-card\">").append(cardOptions())
                .append("</select><table><thead><tr><th>Deck Name</th><th>Deck Type</th><th>Class</th><th>Rating</th>")
                .append("<th>Cost</th><th>Updated</th><th>Format</th></tr></thead><tbody>");
        for (Deck d : rows) {
            html.append("<tr><td>").append(link("/decks/" + d.id + "-" + slug(d.name), d.name))
                    .append("</td><td>").append(title(d.category)).append("</td><td>").append(d.heroClass)
                    .append("</td><td>").append(d.rating).append("</td><td>").append(d.cost)
                    .append("</td><td>").append(d.season).append("</td><td>")
                    .append(d.format.equals("Standard") ? "<span class=\"is-std\">Standard</span>" : "Wild")
                    .append("</td></tr>");
        }
        if (rows.isEmpty()) {
            html.append("<tr><td>No results were found</td><td></td><td></td><td></td><td></td><td></td><td></td></tr>");
        }
        return html.append("</tbody></table>").toString();
    }

    /** The given page of the decks found; null past the last page (page 1 always exists). */
    private static List<Deck> page(List<Deck> found, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || page > 1 && from >= found.size()) {
            return null;
        }
        return found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
    }

    /** Whether the deck's name holds every word given and the deck holds the card given, if any. */
    private static boolean has(Deck d, String words, String cardId) {
        for (String word : words == null ? new String[0] : words.trim().split("\\s+")) {
            if (!d.name.toLowerCase().contains(word.toLowerCase())) {
                return false;
            }
        }
        return empty(cardId, null) || d.cards.contains(cardId);
    }

    /** Whether a filter is unset or empty, or else equals the value. */
    private static boolean empty(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals(value);
    }

    private String cardOptions() {
        StringBuilder options = new StringBuilder();
        cards.forEach((id, name) -> options.append(option(id, name)));
        return options.toString();
    }

    private static String option(String value, String text) {
        return "<option value=\"" + value + "\">" + text + "</option>";
    }

    private static String link(String href, String text) {
        return "<a href=\"" + href + "\">" + text + "</a> ";
    }

    private static String slug(String text) {
        return text.toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    /** "demon-hunter" gives "Demon-Hunter". */
    private static String title(String slug) {
        StringBuilder title = new StringBuilder();
        for (String part : slug.split("-")) {
            title.append(title.length() > 0 ? "-" : "").append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return title.toString();
    }
}
