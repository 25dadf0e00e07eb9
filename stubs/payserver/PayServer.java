package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the wallet SDK's pay server, a billing service that can't be had here: a small HTTP
 * server on 127.0.0.1 at a free port. Callers register a Handler per path; it gets the method,
 * the path and the query and form parameters, and answers a status, a content type and bytes.
 * A path without a handler answers 404. The handlers of the SDK's requests live in their own
 * files beside this one.
 */
public class PayServer {

    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    public static class Request {
        public final String method;

        public final String path;

        /** The query's and the url-encoded form body's parameters. */
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }
    }

    public static class Response {
        final int status;

        final String contentType;

        final byte[] body;

        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public Response(int status, String contentType, String body) throws IOException {
            this(status, contentType + "; charset=UTF-8", body.getBytes("UTF-8"));
        }
    }

    private final HttpServer server;

    private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

    private final List<Request> requests = new CopyOnWriteArrayList<Request>();

    private PayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static PayServer start() throws IOException {
        PayServer payServer = new PayServer();
        payServer.server.start();
        return payServer;
    }

    /** "http://127.0.0.1:<port>", without a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Every request received so far, in order. */
    public List<Request> getRequests() {
        return Collections.unmodifiableList(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new LinkedHashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), params);
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params);
            requests.add(request);
            Handler handler = handlers.get(request.path);
            Response response = handler != null ? handler.handle(request)
                    : new Response(404, "text/plain", "no handler for " + request.path);
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            response.headers.forEach(exchange.getResponseHeaders()::set);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(response.body);
            out.close();
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
            throw e;
        } finally {
            exchange.close();
        }
    }

    private static void parse(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
