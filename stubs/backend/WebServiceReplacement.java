/*
 * Replacement of SyncSmart's web service, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the calls ServerCommunication makes and keeps its accounts in memory.
 * start() points the app at it through the syncapp.base_url system property. Mails are not
 * sent: a reset password is printed to the server's log instead.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceReplacement {

    /** One account: its password, its key and the contacts last sent to it. */
    public static class Account {
        public String password;
        public final String apikey = UUID.randomUUID().toString();
        public JSONArray contacts = new JSONArray();

        Account(String password) {
            this.password = password;
        }
    }

    private static WebServiceReplacement running;

    /** Accounts by email. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final HttpServer server;

    private WebServiceReplacement() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server the first time and points the app at it. */
    public static synchronized WebServiceReplacement start() throws IOException {
        if (running == null) {
            running = new WebServiceReplacement();
            System.setProperty("syncapp.base_url",
                    "http://127.0.0.1:" + running.server.getAddress().getPort() + "/");
        }
        return running;
    }

    /** Creates an account, as POST auth/account does. */
    public Account register(String email, String password) {
        Account account = new Account(password);
        return accounts.putIfAbsent(email, account) == null ? account : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String apikey = query != null && query.startsWith("apikey=") ? query.substring(7) : "";
        int status = 200;
        String reply = "200";
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String email = json.optString("email");
            Account account = accounts.get(email);
            switch (call) {
                case "POST /auth/account":
                    account = register(email, json.getString("password"));
                    if (account == null) {
                        status = 409;
                    } else {
                        reply = new JSONObject().put("apikey", account.apikey).toString();
                    }
                    break;
                case "POST /auth/login":
                    if (account == null || !account.password.equals(json.optString("password"))) {
                        status = 401;
                    } else {
                        reply = new JSONObject().put("apikey", account.apikey).toString();
                    }
                    break;
                case "PATCH /auth/account":
                    if (account == null) {
                        status = 404;
                    } else {
                        account.password = UUID.randomUUID().toString().substring(0, 8);
                        System.out.println("New password for " + email + ": " + account.password);
                    }
                    break;
                case "PUT /auth/account":
                    if (account == null || !account.apikey.equals(apikey)) {
                        status = 403;
                    } else {
                        account.password = json.getString("password");
                    }
                    break;
                case "POST /api/v1/contact":
                case "GET /api/v1/contact":
                    account = byKey(apikey);
                    if (account == null) {
                        status = 403;
                    } else if (call.startsWith("POST")) {
                        account.contacts = json.getJSONArray("data");
                    } else {
                        reply = account.contacts.toString();
                    }
                    break;
                default:
                    status = 404;
            }
        } catch (JSONException e) {
            status = 400;
        }
        if (status != 200) {
            reply = "";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Account byKey(String apikey) {
        for (Account account : accounts.values()) {
            if (account.apikey.equals(apikey)) {
                return account;
            }
        }
        return null;
    }
}
