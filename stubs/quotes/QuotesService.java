/*
 * Stand-in for the quotes service at https://www.quotes-service.example, which can't be had here.
 * A small HTTP server (the JDK's com.sun.net.httpserver) that answers the app's /v7/Finance/
 * requests from the data files beside it, read again on each request, so that a changed price
 * shows at the app's next poll. The app is pointed at it with the system property quotes.service.
 *
 * Run on its own: java -cp target/classes quotes.QuotesService [port, default 8089] [data folder,
 * default stubs/quotes]
 */
package quotes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class QuotesService {
    private static final String PREFIX = "/v7/Finance/";
    private static final String TIME_PATTERN = "dd.MM.yyyy HH:mm:ss";

    private final HttpServer server;
    private final File dataDir;

    /**
     * Starts serving on 127.0.0.1 at port (0 picks a free one), from the files in dataDir:
     * commodities.csv, history.csv and currencies.csv.
     */
    public QuotesService(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    /**
     * The value for the quotes.service property, e.g. http://127.0.0.1:8089.
     */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : "stubs/quotes");
        System.out.println("Quotes service stand-in at " + new QuotesService(port, dir).getAddress());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestURI().getPath().substring(PREFIX.length());
            switch (method) {
                case "GetCommodities":
                    body = commodities(params.get("q"));
                    break;
                case "GetCommoditiesChartData":
                    body = chartData(params.get("name"), params.get("range"));
                    break;
                case "GetCurrencyPair":
                    body = currencyPairs(params.get("pairs"));
                    break;
                case "GetCurrencyPairPrevClose":
                    body = previousCloses(params.get("pairs"));
                    break;
                default:
                    status = 404;
                    body = "Unknown method " + method;
            }
        } catch (Exception ex) {
            status = 400;
            body = "Bad request: " + ex;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /**
     * The rows of a data file split at ';', without blank lines and '#' comments, keyed by their
     * first field in file order.
     */
    private Map<String, List<String[]>> read(String file) throws IOException {
        Map<String, List<String[]>> rows = new LinkedHashMap<>();
        for (String line : Files.readAllLines(new File(dataDir, file).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split(";");
            rows.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
        }
        return rows;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * {"r":[{"n","ch","u","e","rt","c","dr","o","p"}, ...]} for the known codes of q, in its order.
     * commodities.csv: code;contract;unit;exchange;time;price;open;previous close;day low;day high
     */
    private String commodities(String q) throws IOException {
        Map<String, List<String[]>> data = read("commodities.csv");
        List<String> items = new ArrayList<>();
        for (String code : q.split(",")) {
            List<String[]> rows = data.get(code);
            if (rows == null) continue;
            String[] f = rows.get(0);
            String change = new BigDecimal(f[5]).subtract(new BigDecimal(f[7])).toPlainString();
            items.add("{\"n\":" + quote(code) + ",\"ch\":" + quote(f[1]) + ",\"u\":" + quote(f[2])
                    + ",\"e\":" + quote(f[3]) + ",\"rt\":" + quote(f[4]) + ",\"c\":" + quote(change)
                    + ",\"dr\":" + quote(f[8] + " - " + f[9]) + ",\"o\":" + quote(f[6])
                    + ",\"p\":" + quote(f[5]) + "}");
        }
        return "{\"r\":[" + String.join(",", items) + "]}";
    }

    /**
     * {"rows":[{"l","v"}, ...]}: the code's history (history.csv: code;UTC time;value, oldest
     * first) within range before its newest entry; "all" gives every entry.
     */
    private String chartData(String code, String range) throws IOException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<String[]> rows = read("history.csv").getOrDefault(code, new ArrayList<>());
        Date from = new Date(Long.MIN_VALUE);
        if (!range.equals("all") && !rows.isEmpty()) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTime(format.parse(rows.get(rows.size() - 1)[1]));
            switch (range) {
                case "day": calendar.add(Calendar.DAY_OF_MONTH, -1); break;
                case "week": calendar.add(Calendar.DAY_OF_MONTH, -7); break;
                case "6month": calendar.add(Calendar.MONTH, -6); break;
                case "year": calendar.add(Calendar.YEAR, -1); break;
                case "5year": calendar.add(Calendar.YEAR, -5); break;
                case "10year": calendar.add(Calendar.YEAR, -10); break;
                default: throw new IllegalArgumentException("unknown range " + range);
            }
            from = calendar.getTime();
        }
        List<String> items = new ArrayList<>();
        for (String[] f : rows) {
            if (!format.parse(f[1]).before(from)) {
                items.add("{\"l\":" + quote(f[1]) + ",\"v\":" + quote(f[2]) + "}");
            }
        }
        return "{\"rows\":[" + String.join(",", items) + "]}";
    }

    /**
     * The rate of each known pair of pairs (e.g. USDEUR,NOKEUR), from the per-currency rates against
     * USD in currencies.csv (code;rate;previous close), column 1 for the rate, 2 for the close.
     */
    private Map<String, BigDecimal> pairRates(String pairs, int column) throws IOException {
        Map<String, List<String[]>> data = read("currencies.csv");
        Map<String, BigDecimal> rates = new LinkedHashMap<>();
        for (String pair : pairs.split(",")) {
            if (pair.length() != 6) continue;
            List<String[]> base = data.get(pair.substring(0, 3));
            List<String[]> to = data.get(pair.substring(3));
            if (base == null || to == null) continue;
            rates.put(pair, new BigDecimal(to.get(0)[column]).divide(new BigDecimal(base.get(0)[column]), 4, RoundingMode.HALF_UP));
        }
        return rates;
    }

    /**
     * {"query":{"results":{"rate":[{"Name":"USD/EUR","Rate":"0.9212","Time":"22:04"}, ...]}}},
     * "rate" a single object when one pair is asked.
     */
    private String currencyPairs(String pairs) throws IOException {
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = time.format(new Date());
        List<String> items = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> rate : pairRates(pairs, 1).entrySet()) {
            String name = rate.getKey().substring(0, 3) + "/" + rate.getKey().substring(3);
            items.add("{\"Name\":" + quote(name) + ",\"Rate\":" + quote(rate.getValue().toPlainString())
                    + ",\"Time\":" + quote(now) + "}");
        }
        String rate = pairs.split(",").length == 1 && items.size() == 1
                ? items.get(0) : "[" + String.join(",", items) + "]";
        return "{\"query\":{\"results\":{\"rate\":" + rate + "}}}";
    }

    /**
     * [{"Name":"USDEUR","Close":0.9187}, ...]
     */
    private String previousCloses(String pairs) throws IOException {
        List<String> items = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> close : pairRates(pairs, 2).entrySet()) {
            items.add("{\"Name\":" + quote(close.getKey()) + ",\"Close\":" + close.getValue().toPlainString() + "}");
        }
        return "[" + String.join(",", items) + "]";
    }
}
