package server;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's ranking server, which is not rebuilt: it listens on
 * this machine, keeps what is sent to it in memory and ranks it.
 *
 * GET /rank?n=NAME&k=1&v=POINTS adds championship points to the player's total;
 * k=2&v=MS offers a time-trial time, kept when it is the player's best. The
 * answer: the player's total points, the player's place in both lists, then
 * a line "list;place;value;name;day of the month" per row (list 0 points, 1 times).
 * GET /rank?g=1 answers the two best times as ghosts, "name;time" a line.
 */
public final class RankServer {

    private final Map<String, Long> points = new HashMap<String, Long>();
    private final Map<String, Long> times = new HashMap<String, Long>();
    private final Map<String, String> dates = new HashMap<String, String>();

    public static HttpServer start(int port) throws Exception {
        final RankServer ranks = new RankServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/rank", exchange -> ranks.answer(exchange));
        http.start();
        return http;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("ranking server stand-in on http://localhost:" + port + "/rank");
    }

    private synchronized void answer(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        StringBuilder out = new StringBuilder();
        if (query.containsKey("g")) {
            List<String> byTime = ranked(times, true);
            for (int i = 0; i < byTime.size() && i < 2; i++) {
                out.append(byTime.get(i)).append(';').append(times.get(byTime.get(i))).append('\n');
            }
        } else {
            String name = query.get("n");
            long value = Long.parseLong(query.get("v"));
            if (query.get("k").equals("1")) {
                points.put(name, (points.containsKey(name) ? points.get(name) : 0L) + value);
            } else if (value > 0 && (!times.containsKey(name) || value < times.get(name))) {
                times.put(name, value);
            }
            dates.put(name, new SimpleDateFormat("dd").format(new Date()));
            List<String> byTime = ranked(times, true);
            List<String> byPoints = ranked(points, false);
            out.append(points.containsKey(name) ? points.get(name) : 0L).append('\n');
            out.append(byPoints.indexOf(name) + 1).append(' ').append(byTime.indexOf(name) + 1).append('\n');
            list(out, 0, byPoints, points);
            list(out, 1, byTime, times);
        }
        byte[] body = out.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(body);
        stream.close();
    }

    private static List<String> ranked(final Map<String, Long> values, final boolean lowFirst) {
        List<String> names = new ArrayList<String>(values.keySet());
        names.sort((a, b) -> lowFirst ? values.get(a).compareTo(values.get(b)) : values.get(b).compareTo(values.get(a)));
        return names;
    }

    private void list(StringBuilder out, int tab, List<String> names, Map<String, Long> values) {
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            out.append(tab).append(';').append(i + 1).append(';').append(values.get(name)).append(';')
                .append(name).append(';').append(dates.get(name)).append('\n');
        }
    }
}
