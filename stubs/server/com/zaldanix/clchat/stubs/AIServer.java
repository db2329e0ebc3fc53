/**
 * Stand-in for the AI servers the app calls (OpenAI, DeepSeek, Gemini), which can't be reached
 * here. A loopback HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) for tests and the app's
 * start on this machine. start() sets the system properties clchat.url.openai, clchat.url.deepseek
 * and clchat.url.gemini, which the app's clients read as the base of their URLs.
 *
 * It answers, in the shapes the app parses:
 *  - POST /v1/chat/completions (OpenAI) and /chat/completions (DeepSeek)
 *  - POST /v1beta/models/{model}:generateContent?key=... (Gemini)
 *  - POST /v1/audio/speech (OpenAI text-to-speech)
 * A chat reply restates the last user message; token counts are counted from the texts (words and
 * punctuation marks). The speech reply is a real but silent mp3: MPEG-2 Layer III frames (16 kHz,
 * mono, 8 kbit/s, 36 ms each, all-zero side info and main data), as many as the input text takes to
 * read at about 15 characters a second at the requested speed.
 * Keys given to refuseKey are answered with the servers' invalid-key errors (invalid_api_key,
 * API_KEY_INVALID); Gemini keys given to exhaustKey are answered with RESOURCE_EXHAUSTED.
 */
package com.zaldanix.clchat.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AIServer {
    /** One request as received: the path, the key it carried (Bearer token or ?key=) and the body. */
    public static class Request {
        public final String Path;
        public final String Key;
        public final String Body;

        Request(String sPath, String sKey, String sBody) {
            Path = sPath;
            Key = sKey;
            Body = sBody;
        }
    }

    private static final String[] PROPERTIES = { "clchat.url.openai", "clchat.url.deepseek", "clchat.url.gemini" };

    private static final Pattern TOKEN = Pattern.compile("\\w+|[^\\w\\s]");

    private static AIServer Running = null;

    private final HttpServer m_cServer;
    private final List<Request> m_aRequests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> m_aRefusedKeys = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> m_aExhaustedKeys = Collections.synchronizedSet(new HashSet<>());

    private AIServer(HttpServer server) {
        m_cServer = server;
        m_cServer.createContext("/", this::handle);
        m_cServer.start();
    }

    /** Binds a free port on 127.0.0.1 and points the properties at it. */
    public static synchronized AIServer start() throws IOException {
        if (Running != null) Running.stop();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Running = new AIServer(server);
        for (String sProperty : PROPERTIES) System.setProperty(sProperty, "http://127.0.0.1:" + server.getAddress().getPort());
        return Running;
    }

    public synchronized void stop() {
        m_cServer.stop(0);
        if (Running == this) Running = null;
    }

    /** Answers this key (OpenAI/DeepSeek Bearer token or Gemini key) as invalid. */
    public void refuseKey(String sKey) {
        m_aRefusedKeys.add(sKey);
    }

    /** Answers this Gemini key as out of quota. */
    public void exhaustKey(String sKey) {
        m_aExhaustedKeys.add(sKey);
    }

    public List<Request> getRequests() {
        synchronized (m_aRequests) {
            return new ArrayList<>(m_aRequests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int iCode = 200;
        String sAnswer;
        byte[] aAnswer = null;
        try {
            String sPath = exchange.getRequestURI().getPath();
            String sBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String sKey = exchange.getRequestHeaders().getFirst("Authorization");
            if (sKey != null && sKey.startsWith("Bearer ")) sKey = sKey.substring(7);
            String sQuery = exchange.getRequestURI().getQuery();
            if (sQuery != null && sQuery.startsWith("key=")) sKey = sQuery.substring(4);
            m_aRequests.add(new Request(sPath, sKey, sBody));

            JSONObject json = new JSONObject(sBody);
            if (sPath.endsWith(":generateContent")) {
                if (m_aRefusedKeys.contains(sKey)) {
                    iCode = 400;
                    sAnswer = geminiError(400, "API key not valid. Please pass a valid API key.", "INVALID_ARGUMENT", "API_KEY_INVALID");
                } else if (m_aExhaustedKeys.contains(sKey)) {
                    iCode = 429;
                    sAnswer = geminiError(429, "Resource has been exhausted (e.g. check quota).", "RESOURCE_EXHAUSTED", null);
                } else {
                    sAnswer = answerGemini(json);
                }
            } else if (m_aRefusedKeys.contains(sKey)) {
                iCode = 401;
                sAnswer = new JSONObject().put("error", new JSONObject()
                        .put("message", "Incorrect API key provided: " + sKey)
                        .put("type", "invalid_request_error")
                        .put("code", "invalid_api_key")).toString();
            } else if (sPath.endsWith("/chat/completions")) {
                sAnswer = answerChat(json);
            } else if (sPath.endsWith("/audio/speech")) {
                sAnswer = null;
                aAnswer = speech(json.getString("input"), json.optDouble("speed", 1.0));
            } else {
                iCode = 404;
                sAnswer = "{\"error\":{\"message\":\"Unknown path " + sPath + "\",\"type\":\"invalid_request_error\",\"code\":\"unknown_url\"}}";
            }
        } catch (Exception e) {
            iCode = 400;
            sAnswer = "{\"error\":{\"message\":" + JSONObject.quote(e.toString()) + ",\"type\":\"invalid_request_error\",\"code\":\"bad_request\"}}";
        }

        if (aAnswer == null) {
            aAnswer = sAnswer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        }
        exchange.sendResponseHeaders(iCode, aAnswer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(aAnswer);
        }
    }

    // OpenAI/DeepSeek chat completion: restates the last user message
    private static String answerChat(JSONObject json) throws Exception {
        JSONArray aMessages = json.getJSONArray("messages");
        int iPromptTokens = 0;
        String sLast = "";
        for (int i = 0; i < aMessages.length(); i++) {
            JSONObject message = aMessages.getJSONObject(i);
            String sContent = message.optString("content");
            iPromptTokens += countTokens(sContent);
            if (message.optString("role").equals("user")) sLast = sContent;
        }
        String sReply = reply(sLast);
        int iCompletionTokens = countTokens(sReply);

        return new JSONObject()
                .put("object", "chat.completion")
                .put("model", json.optString("model"))
                .put("choices", new JSONArray().put(new JSONObject()
                        .put("index", 0)
                        .put("message", new JSONObject().put("role", "assistant").put("content", sReply))
                        .put("finish_reason", "stop")))
                .put("usage", new JSONObject()
                        .put("prompt_tokens", iPromptTokens)
                        .put("completion_tokens", iCompletionTokens)
                        .put("total_tokens", iPromptTokens + iCompletionTokens)).toString();
    }

    // Gemini generateContent: restates the last user part
    private static String answerGemini(JSONObject json) throws Exception {
        JSONArray aContents = json.getJSONArray("contents");
        int iPromptTokens = 0;
        String sLast = "";
        for (int i = 0; i < aContents.length(); i++) {
            JSONObject content = aContents.getJSONObject(i);
            JSONArray aParts = content.getJSONArray("parts");
            for (int j = 0; j < aParts.length(); j++) {
                String sText = aParts.getJSONObject(j).optString("text");
                iPromptTokens += countTokens(sText);
                if (content.optString("role").equals("user")) sLast = sText;
            }
        }
        String sReply = reply(sLast);
        int iCompletionTokens = countTokens(sReply);

        return new JSONObject()
                .put("candidates", new JSONArray().put(new JSONObject()
                        .put("content", new JSONObject()
                                .put("role", "model")
                                .put("parts", new JSONArray().put(new JSONObject().put("text", sReply))))
                        .put("finishReason", "STOP")))
                .put("usageMetadata", new JSONObject()
                        .put("promptTokenCount", iPromptTokens)
                        .put("candidatesTokenCount", iCompletionTokens)
                        .put("totalTokenCount", iPromptTokens + iCompletionTokens)).toString();
    }

    private static String geminiError(int iCode, String sMessage, String sStatus, String sReason) throws Exception {
        JSONObject error = new JSONObject().put("code", iCode).put("message", sMessage).put("status", sStatus);
        if (sReason != null) {
            error.put("details", new JSONArray().put(new JSONObject()
                    .put("@type", "type.googleapis.com/google.rpc.ErrorInfo")
                    .put("reason", sReason)
                    .put("domain", "googleapis.com")));
        }
        return new JSONObject().put("error", error).toString();
    }

    private static String reply(String sLast) {
        return "You said: " + sLast;
    }

    private static int countTokens(String sText) {
        int iCount = 0;
        Matcher matcher = TOKEN.matcher(sText);
        while (matcher.find()) iCount++;
        return iCount;
    }

    // Silent mp3 as long as the text takes to read at ~15 characters a second times the speed
    private static byte[] speech(String sText, double dSpeed) {
        int iFrames = Math.max(1, (int) Math.round(sText.length() / (15.0 * dSpeed) / 0.036));
        byte[] aData = new byte[iFrames * 36];
        for (int i = 0; i < iFrames; i++) {
            // MPEG-2, Layer III, no CRC | 8 kbit/s, 16 kHz, no padding | mono
            aData[i * 36] = (byte) 0xFF;
            aData[i * 36 + 1] = (byte) 0xF3;
            aData[i * 36 + 2] = (byte) 0x18;
            aData[i * 36 + 3] = (byte) 0xC0;
        }
        return aData;
    }
}
