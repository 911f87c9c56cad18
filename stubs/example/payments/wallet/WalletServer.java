package example.payments.wallet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the wallet server (stubs/): the payment sessions of the corporate systems, kept in
 * memory, served over HTTPS on 127.0.0.1:443. The hosts file stubs/hosts points the payment code's
 * host names here; the key store that the build makes for those names (the trust store setting)
 * is the server's key.
 */
public class WalletServer {
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private static final AtomicInteger nextSessionId = new AtomicInteger(1);
    private static HttpsServer server;

    private static class Session {
        final String token = UUID.randomUUID().toString();
        volatile String status = "open";
    }

    /** Starts the server once; the key store is the one the trust store settings name. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", WalletServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "wallet-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String method = exchange.getRequestMethod();
        String token = exchange.getRequestHeaders().getFirst("TOKEN");
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);

            if (path.length == 3 && path[1].equals("api") && path[2].equals("sessions") && method.equals("POST")) {
                createSession(exchange, request);
            } else if (path.length == 4 && path[1].equals("api") && path[2].equals("sessions")) {
                Session session = sessions.get(Integer.parseInt(path[3]));
                if (session == null) {
                    answer(exchange, 404, error("session not found"));
                } else if (!session.token.equals(token)) {
                    answer(exchange, 401, error("wrong token"));
                } else if (method.equals("GET")) {
                    answer(exchange, 200, new JSONObject().put("status", session.status));
                } else if (method.equals("PUT")) {
                    session.status = request.getString("status");
                    answer(exchange, 200, new JSONObject().put("status", session.status));
                } else {
                    answer(exchange, 405, error("method not allowed"));
                }
            } else if (path.length == 4 && path[1].equals("provider") && path[2].equals("notifications")
                    && method.equals("POST")) {
                receiveReceipt(exchange, request, token);
            } else {
                answer(exchange, 404, error("not found"));
            }
        } catch (JSONException | NumberFormatException e) {
            answer(exchange, 400, error("bad request: " + e.getMessage()));
        }
    }

    private static void createSession(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        int sessionId = nextSessionId.getAndIncrement();
        Session session = new Session();
        sessions.put(sessionId, session);

        JSONObject response = new JSONObject();
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            response.put(key, request.get(key));
        }
        String now = java.time.Instant.now().toString();
        response.put("sessionId", sessionId).put("token", session.token).put("status", session.status)
                .put("created", now).put("updated", now);
        answer(exchange, 201, response);
    }

    /** A provider's receipt: its developer payload must name a session, and TOKEN be that session's. */
    private static void receiveReceipt(HttpExchange exchange, JSONObject request, String token)
            throws IOException, JSONException {
        JSONObject purchase = new JSONObject(request.getString("data"));
        request.getString("signature");
        JSONObject payload = new JSONObject(purchase.getString("developerPayload"));
        Session session = sessions.get(payload.getInt("sessionId"));
        if (session == null) {
            answer(exchange, 404, error("session not found"));
        } else if (!session.token.equals(token) || !session.token.equals(payload.getString("token"))) {
            answer(exchange, 401, error("wrong token"));
        } else {
            session.status = "done";
            answer(exchange, 200, new JSONObject().put("status", session.status));
        }
    }

    private static JSONObject error(String message) {
        return new JSONObject(java.util.Collections.singletonMap("error", message));
    }

    private static void answer(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
