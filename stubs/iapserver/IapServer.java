/*
 * Stand-in for the module's IAP server, which can't be had here: not the real server. It answers the
 * routes the module calls, in the {"code", "message", "result"} shape, from its state in memory, and
 * keeps its records as JSON text. Verification answers unpaid unless a test has called setPaid(true).
 * Run: java stubs/iapserver/IapServer.java [port]
 */
package iapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IapServer {

    /** The port of apiHost in src/main/resources/inapp.properties. */
    private static final int DEFAULT_PORT = 8480;

    /** A JSON object with no object inside; its strings may hold braces. */
    private static final Pattern FLAT_OBJECT = Pattern.compile("\\{(\"(\\\\.|[^\"\\\\])*\"|[^{}\"])*}");

    private final List<String> items = Arrays.asList(
            "{\"itemSeq\":1,\"marketItemId\":\"gem_100\",\"price\":0.99,\"currency\":\"USD\",\"active\":true}",
            "{\"itemSeq\":2,\"marketItemId\":\"gem_1200\",\"price\":9.99,\"currency\":\"USD\",\"active\":true}",
            "{\"itemSeq\":3,\"marketItemId\":\"starter_pack\",\"price\":5500,\"currency\":\"KRW\",\"active\":false}");

    private final List<String> openReservations = new ArrayList<>();

    private final List<String> purchases = new ArrayList<>();

    private final HttpServer server;

    private int lastPaymentSeq;

    private boolean paid;

    public static void main(String[] args) throws IOException {
        final IapServer server = new IapServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("IAP server stand-in listening on port " + server.getPort());
    }

    public IapServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/inapp/", this::handle);
        server.start();
    }

    /** For tests only: whether verification finds the purchases paid. */
    public synchronized void setPaid(boolean pays) {
        paid = pays;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        final List<String> listed = new ArrayList<>();
        Object result = null;
        String refusal = null;

        if (path.matches("/inapp/apps/\\d+/items")) {
            final boolean all = String.valueOf(exchange.getRequestURI().getQuery()).contains("isAllItem=true");
            for (String item : items) {
                if (all || item.contains("\"active\":true")) {
                    listed.add(item);
                }
            }
            result = listed;
        } else if (path.matches("/inapp/markets/\\w+/reserve")) {
            refusal = "No such item";
            for (String item : items) {
                if (field(item, "itemSeq").equals(field(body, "itemSeq"))) {
                    result = with(with(body, "paymentSeq", ++lastPaymentSeq), "marketItemId", field(item, "marketItemId"));
                    openReservations.add((String) result);
                }
            }
        } else if (!paid && path.matches("/inapp/markets/\\w+/verify(/multiple)?")) {
            refusal = "Not paid";
        } else if (path.matches("/inapp/markets/\\w+/verify")) {
            refusal = "No open reservation";
            result = verify(body);
        } else if (path.matches("/inapp/markets/\\w+/verify/multiple")) {
            final Matcher payments = FLAT_OBJECT.matcher(body.substring(body.indexOf("\"verfiyPaymentList\"")));
            while (payments.find()) {
                final String purchase = verify(payments.group());
                if (purchase != null) {
                    listed.add(purchase);
                }
            }
            result = "{\"verified\":" + listed + "}";
        } else if (path.equals("/inapp/purchases")) {
            for (String purchase : purchases) {
                if (Objects.equals(field(purchase, "userKey"), field(body, "userKey"))) {
                    listed.add(purchase);
                }
            }
            result = listed;
        } else if (path.equals("/inapp/log")) {
            System.out.println("LOG " + field(body, "logLevel") + " " + field(body, "body"));
        } else {
            refusal = "No such route";
        }

        final boolean refused = result == null && refusal != null;
        final byte[] response = ("{\"code\":" + (refused ? 1 : 0) + ",\"message\":\"" + (refused ? refusal : "OK")
                + "\",\"result\":" + result + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, response.length);
        exchange.getResponseBody().write(response);
        exchange.close();
    }

    /** Closes the user's open reservation with paymentSeq, else the oldest of the market item, or returns null. */
    private String verify(String payment) {
        final String key = field(payment, "paymentSeq") != null ? "paymentSeq" : "marketItemId";
        for (String reservation : openReservations) {
            if (Objects.equals(field(reservation, "userKey"), field(payment, "userKey"))
                    && field(reservation, key).equals(field(payment, key))) {
                openReservations.remove(reservation);
                final String purchase = with(reservation, "purchaseToken", field(payment, "purchaseToken"));
                purchases.add(purchase);
                return purchase;
            }
        }
        return null;
    }

    /** The value of a key of a flat object, a string's without its quotes, or null. */
    private static String field(String object, String key) {
        final Matcher value = Pattern.compile("\"" + key + "\":(\"((\\\\.|[^\"\\\\])*)\"|[^,}]*)").matcher(object);
        return !value.find() ? null : value.group(2) != null ? value.group(2) : value.group(1);
    }

    private static String with(String object, String key, Object value) {
        final Object json = value instanceof String ? "\"" + value + "\"" : value;
        return object.substring(0, object.lastIndexOf('}')) + ",\"" + key + "\":" + json + "}";
    }
}
