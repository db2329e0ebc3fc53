/*
 * Sends the same four-message conversation through the static ChatGPT, DeepSeek and Gemini clients
 * to a loopback AIServer, and checks the reply text, the token counts, the request path, the key
 * and the exact body sent. Each test starts its own server and clears Gemini's user key both
 * before and after, so a key set in one test never carries into another. assertReply holds the
 * checks shared by the success cases; the error cases use the server's refuseKey and exhaustKey to
 * make it answer with a key error.
 */
package com.zaldanix.clchat.chatgpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaldanix.clchat.stubs.AIServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A conversation sent to each AI family as TopicFragment sends it, answered by the loopback AIServer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AISourcesTest {
    private AIServer Server;

    @Before
    public void setUp() throws Exception {
        Server = AIServer.start();
        // With no user key, Gemini uses its app keys, which the exhausted-key test depends on.
        Gemini.setUserAPIKey(null);
    }

    @After
    public void tearDown() {
        Gemini.setUserAPIKey(null);
        Server.stop();
    }

    // System command, one answered exchange, and the new question, as TopicFragment builds them
    private static Completion conversation(String model) {
        // The MaxTokens value goes into the completion before any message is added.
        Completion completion = new Completion(model);
        completion.MaxTokens = 600;
        completion.addMessage(new Message(Message.RoleType.System, "Answer briefly."));
        completion.addMessage(new Message(Message.RoleType.User, "Hi."));
        completion.addMessage(new Message(Message.RoleType.Assistant, "Hello!"));
        completion.addMessage(new Message(Message.RoleType.User, "What is the capital of France?"));
        return completion;
    }

    // The reply restates the question; tokens are counted from the texts
    private void assertReply(CompletionResult result, BaseAI.ServerError error, String path) throws Exception {
        assertFalse(error.HasError);
        assertEquals("You said: What is the capital of France?", result.getMessage().Content);
        assertEquals(Message.RoleType.Assistant, result.getMessage().getRoleType());
        // 14 prompt tokens plus 10 completion tokens make the 24 total asserted next.
        assertEquals(14, result.getPromptTokens());
        assertEquals(10, result.getCompletionTokens());
        assertEquals(24, result.getTotalTokens());
        List<AIServer.Request> requests = Server.getRequests();
        // Exactly one request, so a successful call makes no retry.
        assertEquals(1, requests.size());
        assertTrue(requests.get(0).Path, requests.get(0).Path.endsWith(path));
        // The recorded body equals getSentString, so the string the result reports is what
        // actually went out.
        assertEquals(result.getSentString(), requests.get(0).Body);
    }

    @Test
    public void chatGPTReplies() throws Exception {
        BaseAI.ServerError error = new BaseAI.ServerError();
        CompletionResult result = ChatGPT.getCompletions(conversation("gpt-4o-mini"), error, 10000);
        assertReply(result, error, "/v1/chat/completions");
        // The key the server saw must be the one ChatGPT.getAPIKey returns.
        assertEquals(ChatGPT.getAPIKey(), Server.getRequests().get(0).Key);
        assertEquals("gpt-4o-mini", new JSONObject(result.getSentString()).getString("model"));
    }

    @Test
    public void deepSeekReplies() throws Exception {
        BaseAI.ServerError error = new BaseAI.ServerError();
        CompletionResult result = DeepSeek.getCompletions(conversation("deepseek-chat"), error, 10000);
        // DeepSeek's path ends in /chat/completions with no /v1 prefix.
        assertReply(result, error, "/chat/completions");
        assertEquals("deepseek-chat", new JSONObject(result.getSentString()).getString("model"));
    }

    @Test
    public void geminiReplies() throws Exception {
        BaseAI.ServerError error = new BaseAI.ServerError();
        CompletionResult result = Gemini.getCompletions(conversation("gemini-2.0-flash"), error, 10000);
        // For Gemini, the model name is part of the path rather than a body field.
        assertReply(result, error, "/v1beta/models/gemini-2.0-flash:generateContent");
        assertEquals(Gemini.getAPIKey(), Server.getRequests().get(0).Key);
    }

    // TopicFragment shows the invalid-key text for ErrorCode invalid_api_key / API_KEY_INVALID
    @Test
    public void refusedKeyFillsServerError() {
        // A refused key makes the client return null and fill ServerError with the server's error
        // code.
        Server.refuseKey(ChatGPT.getAPIKey());
        BaseAI.ServerError error = new BaseAI.ServerError();
        assertNull(ChatGPT.getCompletions(conversation("gpt-4o-mini"), error, 10000));
        assertTrue(error.HasError);
        assertEquals("invalid_api_key", error.ErrorCode);

        // The same ServerError is reused, so the second call has to set HasError and ErrorCode
        // again.
        Gemini.setUserAPIKey("user-key");
        Server.refuseKey("user-key");
        assertNull(Gemini.getCompletions(conversation("gemini-2.0-flash"), error, 10000));
        assertTrue(error.HasError);
        assertEquals("API_KEY_INVALID", error.ErrorCode);
    }

    // An exhausted app key moves Gemini to the next one; with all exhausted, RESOURCE_EXHAUSTED (J19)
    @Test
    public void geminiExhaustedKeyMovesToNextKey() {
        // The key in use before exhausting it; the first request below must carry it.
        String sFirstKey = Gemini.getAPIKey();
        Server.exhaustKey(sFirstKey);
        BaseAI.ServerError error = new BaseAI.ServerError();
        assertEquals("You said: What is the capital of France?", Gemini.getCompletions(conversation("gemini-2.0-flash"), error, 10000).getMessage().Content);
        List<AIServer.Request> requests = Server.getRequests();
        // Two requests: the exhausted key's attempt, then the retry with a different key that
        // succeeds.
        assertEquals(2, requests.size());
        assertEquals(sFirstKey, requests.get(0).Key);
        assertNotEquals(sFirstKey, requests.get(1).Key);

        // All four app keys are now exhausted, the first one twice, leaving Gemini no key to move
        // to.
        for (String sKey : new String[] { Gemini.getAPIKey1(), Gemini.getAPIKey2(), Gemini.getAPIKey3(), Gemini.getAPIKey4() }) Server.exhaustKey(sKey);
        assertNull(Gemini.getCompletions(conversation("gemini-2.0-flash"), error, 10000));
        assertTrue(error.HasError);
        assertEquals("RESOURCE_EXHAUSTED", error.ErrorCode);
    }

    // verifyMaxTokensForPrompt trims history by marking messages Ignore
    @Test
    public void ignoredHistoryIsNotSent() throws Exception {
        Completion completion = conversation("deepseek-chat");
        // Messages 1 and 2 are "Hi." and "Hello!", which leaves the system command and the new
        // question.
        completion.Messages.get(1).Ignore = true;
        completion.Messages.get(2).Ignore = true;
        DeepSeek.getCompletions(completion, new BaseAI.ServerError(), 10000);
        Gemini.getCompletions(completion, new BaseAI.ServerError(), 10000);
        List<AIServer.Request> requests = Server.getRequests();
        // Both bodies hold 2 entries where the conversation has 4 messages, one for each message
        // not ignored.
        assertEquals(2, new JSONObject(requests.get(0).Body).getJSONArray("messages").length());
        assertEquals(2, new JSONObject(requests.get(1).Body).getJSONArray("contents").length());
        // Only the DeepSeek body is checked for the absence of the ignored reply.
        assertFalse(requests.get(0).Body.contains("Hello!"));
    }
}
