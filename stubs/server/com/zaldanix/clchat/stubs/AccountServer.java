/**
 * Stand-in for the app's account service (AppAccountHelper), test-only: a loopback HTTP server on
 * 127.0.0.1 with a free port that keeps users in memory, keyed by e-mail. POST /account/getUser
 * answers a known e-mail with the right password with the user (and its public id), 404 "not
 * found" otherwise; POST /account/updateUser stores the user, giving it a public id when it has
 * none (an existing e-mail is only updated with its own password). start() points the app at it
 * through the system property clchat.url.account.
 */
package com.zaldanix.clchat.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AccountServer {
    private final HttpServer m_server;
    private final Map<String, JSONObject> m_users = new HashMap<>();

    private AccountServer() throws IOException {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/account/", this::onRequest);
    }

    public static AccountServer start() throws IOException {
        AccountServer server = new AccountServer();
        server.m_server.start();
        System.setProperty("clchat.url.account", "http://127.0.0.1:" + server.m_server.getAddress().getPort() + "/account/");
        return server;
    }

    public void stop() {
        m_server.stop(0);
    }

    private void onRequest(HttpExchange exchange) throws IOException {
        int iCode;
        String sBody;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String sEmail = request.optString("Email");
            String sPassword = request.optString("Password");
            synchronized (m_users) {
                JSONObject known = m_users.get(sEmail);
                boolean bPasswordOK = known != null && known.optString("Password").equals(sPassword);
                if (exchange.getRequestURI().getPath().endsWith("/getUser")) {
                    iCode = bPasswordOK ? 200 : 404;
                    sBody = bPasswordOK ? answer(known) : "{\"error\":\"not found\"}";
                } else if (exchange.getRequestURI().getPath().endsWith("/updateUser")) {
                    if (sEmail.isEmpty() || (known != null && !bPasswordOK)) {
                        iCode = 403;
                        sBody = "{\"error\":\"not allowed\"}";
                    } else {
                        JSONObject user = new JSONObject(request.toString());
                        if (user.optString("PublicID").isEmpty()) {
                            user.put("PublicID", known != null ? known.optString("PublicID") : UUID.randomUUID().toString());
                        }
                        m_users.put(sEmail, user);
                        iCode = 200;
                        sBody = answer(user);
                    }
                } else {
                    iCode = 404;
                    sBody = "{\"error\":\"no such call\"}";
                }
            }
        } catch (Exception e) {
            iCode = 400;
            sBody = "{\"error\":" + JSONObject.quote(e.toString()) + "}";
        }
        byte[] bBody = sBody.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(iCode, bBody.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bBody);
        }
    }

    /** The user as the service sends it back: everything but the password. */
    private static String answer(JSONObject user) throws Exception {
        JSONObject json = new JSONObject(user.toString());
        json.remove("Password");
        return json.toString();
    }
}
