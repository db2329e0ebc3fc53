package com.zaldanix.clchat.chatgpt;

import com.zaldanix.clchat.helpers.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat request: the model, the conversation so far and the reply limit. Messages marked Ignore
 * stay in the list (the share feature shows them) but are left out of the request.
 */
public class Completion {
    private static final String TAG = "Completion";

    public String Model = null;
    public List<Message> Messages = new ArrayList<>();
    public int MaxTokens = 0;

    public Completion(String model) {
        Model = model;
    }

    public void addMessage(Message message) {
        Messages.add(message);
    }

    /**
     * The body for the OpenAI and DeepSeek chat completions API. o1 models take
     * max_completion_tokens instead of max_tokens.
     */
    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", Model);

            JSONArray jsonMessages = new JSONArray();
            for (Message message : Messages) {
                if (isSent(message)) jsonMessages.put(message.toJSON(Model));
            }
            json.put("messages", jsonMessages);

            if (Model != null && Model.startsWith("o1")) json.put("max_completion_tokens", MaxTokens);
            else json.put("max_tokens", MaxTokens);
        } catch (JSONException e) {
            Log.e(TAG, "toJSON()", e);
        }

        return json.toString();
    }

    /**
     * The body for Gemini's generateContent.
     */
    public JSONObject toJSONGemini() {
        JSONObject json = new JSONObject();
        try {
            JSONArray jsonContents = new JSONArray();
            for (Message message : Messages) {
                if (isSent(message)) jsonContents.put(message.toJSONGemini());
            }
            json.put("contents", jsonContents);

            JSONObject jsonConfig = new JSONObject();
            jsonConfig.put("maxOutputTokens", MaxTokens);
            json.put("generationConfig", jsonConfig);
        } catch (JSONException e) {
            Log.e(TAG, "toJSONGemini()", e);
        }

        return json;
    }

    // Ignored messages (trimmed history) and empty ones (e.g. a blank system command) are not sent
    private static boolean isSent(Message message) {
        return !message.Ignore && message.Content != null && message.Content.length() > 0;
    }
}
