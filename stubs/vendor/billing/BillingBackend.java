// Stand-in for the vendor's billing backend, which cannot be had here: a small HTTP server on
// loopback that tests start. "product" answers {"product_list": products}, or {} while products is
// null; "purchase" records each report and refuses it (HTTP 403) unless a test's own call set
// acceptPurchases. A report without purchase_data.receipt or identification is a bad request.
package vendor.billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingBackend {

    public volatile JSONObject products;
    public volatile boolean acceptPurchases;
    public final List<JSONObject> reports = new ArrayList<>();
    private final HttpServer server;

    public BillingBackend() throws IOException {
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    /** The address of path on this server. */
    public String url(final String path) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + this.server.getAddress().getPort() + path;
    }

    public void stop() {
        this.server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        int status = 200;
        String reply;
        try {
            if (path.endsWith("/product")) {
                final JSONObject list = this.products;
                reply = list == null ? "{}" : new JSONObject().put("product_list", list).toString();
            } else if (path.endsWith("/purchase")) {
                final JSONObject report = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                report.getJSONObject("purchase_data").getString("receipt");
                report.getJSONObject("identification");
                synchronized (this.reports) {
                    this.reports.add(report);
                }
                status = this.acceptPurchases ? 200 : 403;
                reply = this.acceptPurchases ? "{\"status\":\"accepted\"}" : "{\"error\":\"refused\"}";
            } else {
                status = 404;
                reply = "{\"error\":\"no such endpoint\"}";
            }
        } catch (final JSONException e) {
            status = 400;
            reply = "{\"error\":\"bad request\"}";
        }
        final byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
