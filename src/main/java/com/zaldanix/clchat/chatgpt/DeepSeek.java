/*
 * Posts chat completion requests to DeepSeek and turns the JSON reply into a CompletionResult, or
 * fills a ServerError when the server sends an error body. getCompletions builds the body with
 * Completion.toJSON, sends it through Inet with a bearer key, then reads the first choice and the
 * usage counts. Each request's network time goes into a shared five-sample list, and the list's
 * average is pushed to one static listener right after the request.
 */
package com.zaldanix.clchat.chatgpt;

import com.zaldanix.clchat.helpers.AESEncrypt;
import com.zaldanix.clchat.helpers.Inet;
import com.zaldanix.clchat.helpers.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeepSeek extends BaseAI {
    private static final String TAG = "DeepSeek";

    public static final String MODEL_DEEPSEEK = "deepseek-chat";

    /**
     * The base comes from the clchat.url.deepseek system property, read on every call, so changing
     * the property redirects the next request.
     */
    private static String getURLCompletions() {
        return System.getProperty("clchat.url.deepseek", "https://api.deepseek.com") + "/chat/completions";
    }

    /**
     * Every access synchronizes on the list itself; the values are request durations in
     * milliseconds.
     */
    private static List<Long> LatencyListCompletions = new ArrayList<>();

    /**
     * This class fills only the first argument and passes 0 for the other two.
     */
    public interface OnLatencyListener {
        public void onLatency(long latencyCompletionsMS, long latencyModerationsMS, long latencyEmbeddingsMS);
    }
    private static OnLatencyListener LatencyListener = null;

    /**
     * Decrypts a fixed ciphertext with AESEncrypt on each call; the result becomes the bearer
     * token.
     */
    public static String getAPIKey() {
        return AESEncrypt.decryptString("YOUR_AES_PASSWORD", "qhqnmauroILqSHl5H9Hol4YGaJ9KS8by5Q0eIxiSbWH0vaO+V2OD45CWAWhy39R7\n");
    }

    /**
     * Lets a reused ServerError start each call clean; a null holder is ignored.
     */
    public static void clearError(ServerError error) {
        if (error == null) return;

        error.HasError = false;
        error.ErrorMessage = null;
        error.ErrorType = null;
        error.ErrorCode = null;
    }

    public static CompletionResult getCompletions(Completion request, ServerError error) {
        return getCompletions(request, error, getDefaultTimeoutMS());
    }

    /**
     * Returns null for a null request, a failed or non-JSON reply, a server error body, or any
     * exception.
     */
    public static CompletionResult getCompletions(Completion request, ServerError error, int timeoutMS) {
        clearError(error);

        if (request == null) {
            Log.d(TAG, "getCompletions() failed, invalid completion");
            return null;
        }

        // Covers the whole call and is passed to CompletionResult; the latency sample below times
        // only the network request.
        long startTime = System.currentTimeMillis();

        HashMap<String, String> headers = new HashMap<String, String>();
        try {
            headers.put("Content-Type", "application/json");

            headers.put("Authorization", "Bearer " + getAPIKey());

            String postData = request.toJSON();

            Log.d(TAG, "getCompletions(" + getURLCompletions() + ")\r\n" + postData);

            Inet.InetParams params = new Inet.InetParams(getURLCompletions(), postData, headers);
            params.TimeoutMS = timeoutMS;

            // The sample is recorded before the reply is checked, so error replies count toward
            // the average too.
            long startTimeRequest = System.currentTimeMillis();
            Inet.getInetData(params);
            addLatencyCompletion(System.currentTimeMillis() - startTimeRequest);
            onLatency();

            String resultText = params.getResultString();

            JSONObject jsonCompletionResponse = params.getResultJSONObject();
            if (jsonCompletionResponse != null) {
                Log.d(TAG, "getCompletions() Result: " + jsonCompletionResponse.toString());

                JSONArray jsonChoices = null;

                Message message = null;

                // Only the first choice is read. A missing message, role or content throws, lands
                // in the catch and yields null, while a missing choices array leaves message null.
                if (jsonCompletionResponse.has("choices")) {
                    jsonChoices = jsonCompletionResponse.getJSONArray("choices");

                    if (jsonChoices != null && jsonChoices.length() > 0) {
                        JSONObject jsonCompletion = jsonChoices.getJSONObject(0);
                        if (jsonCompletion != null) {
                            JSONObject jsonMessage = jsonCompletion.getJSONObject("message");
                            if (jsonMessage != null) {
                                String role = jsonMessage.getString("role");
                                String content = jsonMessage.getString("content");
                                message = new Message(role, content);
                            }
                        }
                    }
                }

                int tokensOutput = 0;
                int tokensInput = 0;
                // Counts stay 0 when usage is absent; a usage object lacking either field throws
                // and the call returns null.
                if (jsonCompletionResponse.has("usage")) {
                    JSONObject jsonUsage = jsonCompletionResponse.getJSONObject("usage");
                    if (jsonUsage != null) {
                        tokensOutput = jsonUsage.getInt("completion_tokens");
                        tokensInput = jsonUsage.getInt("prompt_tokens");
                    }
                }


                return new CompletionResult(message, tokensOutput, tokensInput, startTime, System.currentTimeMillis(), postData, resultText);
            } else {
                // Fields are filled only for a non-null holder and an error body that holds an
                // error object.
                if(params.ResponseError != null && params.ResponseError.length > 0 && error != null) {
                    JSONObject jsonCompletionResult = new JSONObject(params.getResponseErrorString());

                    if (jsonCompletionResult.has("error")) {
                        JSONObject jsonError = jsonCompletionResult.getJSONObject("error");

                        // HasError is set first, so a missing type or code leaves HasError true
                        // while the later fields stay null.
                        error.HasError = true;
                        error.ErrorMessage = jsonError.getString("message");
                        error.ErrorType = jsonError.getString("type");
                        error.ErrorCode = jsonError.getString("code");
                    }
                } else {
                    Log.e(TAG, "getCompletions() failed, null response");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getCompletions()", e);
        }
        return null;
    }

    /**
     * Truncating mean: samples of 100, 200 and 250 ms give 550 / 3 = 183; the result is 0 when the
     * list is empty.
     */
    public static long getAverageLatencyCompletions() {
        synchronized (LatencyListCompletions) {
            int count = LatencyListCompletions.size();
            long average = 0L;

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    long length = LatencyListCompletions.get(i);
                    average += length;
                }
                average = average / LatencyListCompletions.size();
            }
            return average;
        }
    }

    // Keeps only the most recent 5 latency samples
    private static void addLatencyCompletion(long ms) {
        // Shares the lock with getAverageLatencyCompletions, so an average never sees more than
        // five samples.
        synchronized (LatencyListCompletions) {
            LatencyListCompletions.add(ms);
            while (LatencyListCompletions.size() > 5) {
                LatencyListCompletions.remove(0);
            }
        }
    }

    public static void setLatencyListener(OnLatencyListener listener) {
        LatencyListener = listener;
    }

    /**
     * Runs on the requesting thread after this request's sample has been added.
     */
    private static void onLatency() {
        if(LatencyListener != null) {
            LatencyListener.onLatency(getAverageLatencyCompletions(), 0, 0);
        }
    }

    /**
     * Case-insensitive match on deepseek-chat only; null gives false.
     */
    public static boolean isModel(String model) {
        boolean isModel = false;

        if (model == null) return false;

        if (model.equalsIgnoreCase(MODEL_DEEPSEEK)) isModel = true;

        return isModel;
    }

    public static int getDefaultTimeoutMS() {
        return 10000;
    };
}
