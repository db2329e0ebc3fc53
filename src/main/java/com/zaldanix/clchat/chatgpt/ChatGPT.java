/*
 * Sends chat completions and text-to-speech requests to the OpenAI HTTP API through Inet and
 * parses the JSON replies. Each request is timed, and the time is pushed into a five-sample list
 * shared by all callers. Right after each request the averages of both lists go to the one static
 * latency listener, if one is set. Failures come back as null, and server error details are copied
 * into an optional ServerError that is cleared at the start of each call.
 */
package com.zaldanix.clchat.chatgpt;

import com.zaldanix.clchat.helpers.Inet;
import com.zaldanix.clchat.helpers.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the OpenAI chat completions and speech endpoints. All state is static, so latency
 * samples and the listener are shared by every caller.
 */
public class ChatGPT extends BaseAI {
    private static final String TAG = "ChatGPT";

    public static final String MODEL_GPT_3_5_TURBO = "gpt-3.5-turbo-0125";

    public static final String MODEL_GPT_4O_MINI = "gpt-4o-mini";

    public static final String MODEL_O1_MINI = "o1-mini";

    private static String getURL(String sPath) {
        // The base address can be replaced through a system property, and the path is appended to
        // whichever base is used.
        return System.getProperty("clchat.url.openai", "https://api.openai.com") + sPath;
    }


    /**
     * Each list holds at most the 5 most recent durations in ms. Every access locks on the list.
     */
    private static List<Long> LatencyListCompletions = new ArrayList<>();
    /**
     * Filled only by getSpeechFromText, just as the completions list is filled only by
     * getCompletions.
     */
    private static List<Long> LatencyListTextToSpeech = new ArrayList<>();

    /**
     * One listener for the whole process; setting a new one replaces the previous one.
     */
    private static OnLatencyListener LatencyListener = null;

    public static String getAPIKey() {
        return "YOUR_OPENAI_API_KEY";
    }

    public static void clearError(ServerError error) {
        if (error == null) return;

        error.HasError = false;
        error.ErrorMessage = null;
        error.ErrorType = null;
        error.ErrorCode = null;
    }

    public static CompletionResult getCompletions(Completion request, ServerError error) {
        // Uses the 10 second default from getDefaultTimeoutMS.
        return getCompletions(request, error, getDefaultTimeoutMS());
    }

    /**
     * Returns null on any failure. When the server sends a JSON error body and error is non-null,
     * the details are copied into error.
     */
    public static CompletionResult getCompletions(Completion request, ServerError error, int timeoutMS) {
        // Clearing first stops a reused ServerError from carrying an earlier call's error into
        // this one.
        clearError(error);

        if (request == null) {
            Log.d(TAG, "getCompletions() failed, invalid completion");
            return null;
        }

        long startTime = System.currentTimeMillis();

        HashMap<String, String> headers = new HashMap<String, String>();
        try {
            headers.put("Content-Type", "application/json");

            headers.put("Authorization", "Bearer " + getAPIKey());

            String postData = request.toJSON();

            Log.d(TAG, "getCompletions(" + getURL("/v1/chat/completions") + ")\r\n" + postData);

            Inet.InetParams params = new Inet.InetParams(getURL("/v1/chat/completions"), postData, headers);
            params.TimeoutMS = timeoutMS;

            long startTimeRequest = System.currentTimeMillis();
            Inet.getInetData(params);
            // The time is recorded even when the request failed, so error replies also count
            // toward the average.
            addLatency(LatencyListCompletions, System.currentTimeMillis() - startTimeRequest);
            onLatency();

            String resultText = params.getResultString();

            JSONObject jsonCompletionResponse = params.getResultJSONObject();
            if (jsonCompletionResponse != null) {
                Log.d(TAG, "getCompletions() Result: " + jsonCompletionResponse.toString());

                Message message = null;

                if (jsonCompletionResponse.has("choices")) {
                    JSONArray jsonChoices = jsonCompletionResponse.getJSONArray("choices");

                    if (jsonChoices.length() > 0) {
                        // Only the first choice is read, and a choice without a message throws,
                        // ending in the catch and a null result.
                        JSONObject jsonMessage = jsonChoices.getJSONObject(0).getJSONObject("message");
                        message = new Message(jsonMessage.getString("role"), jsonMessage.getString("content"));
                    }
                }

                int tokensOutput = 0;
                int tokensInput = 0;
                // A reply without usage data reports 0 tokens both ways.
                if (jsonCompletionResponse.has("usage")) {
                    JSONObject jsonUsage = jsonCompletionResponse.getJSONObject("usage");
                    tokensOutput = jsonUsage.getInt("completion_tokens");
                    tokensInput = jsonUsage.getInt("prompt_tokens");
                }

                return new CompletionResult(message, tokensOutput, tokensInput, startTime, System.currentTimeMillis(), postData, resultText);
            } else {
                if(params.ResponseError != null && params.ResponseError.length > 0 && error != null) {
                    // A body that is not JSON throws here, is logged below and gives null with no
                    // error details.
                    JSONObject jsonCompletionResult = new JSONObject(params.getResponseErrorString());

                    if (jsonCompletionResult.has("error")) {
                        JSONObject jsonError = jsonCompletionResult.getJSONObject("error");

                        // OpenAI sends "code": null for some errors, so type and code are optional
                        error.HasError = true;
                        error.ErrorMessage = jsonError.getString("message");
                        error.ErrorType = jsonError.optString("type");
                        error.ErrorCode = jsonError.optString("code");
                    }
                } else {
                    // This is also reached when an error body arrived but the caller passed no
                    // ServerError.
                    Log.e(TAG, "getCompletions() failed, null response");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getCompletions()", e);
        }
        return null;
    }

    /**
     * Returns the mp3 audio of the text, or null on failure. speedPercent is 100 for normal speed.
     */
    public static byte[] getSpeechFromText(String text, String voice, int speedPercent) {
        HashMap<String, String> headers = new HashMap<String, String>();
        try {
            headers.put("Content-Type", "application/json");

            headers.put("Authorization", "Bearer " + getAPIKey());

            JSONObject json = new JSONObject();
            json.put("model", "tts-1");
            json.put("input", text);
            json.put("voice", voice);
            // The percent becomes the API's speed factor, so 125 sends 1.25.
            json.put("speed", speedPercent / 100.0);
            json.put("response_format", "mp3");

            Inet.InetParams params = new Inet.InetParams(getURL("/v1/audio/speech"), json.toString(), headers);

            long startTimeRequest = System.currentTimeMillis();
            Inet.getInetData(params);
            addLatency(LatencyListTextToSpeech, System.currentTimeMillis() - startTimeRequest);
            onLatency();

            // Result is only filled on HTTP 200
            return params.Result;
        } catch (Exception e) {
            Log.e(TAG, "getSpeechFromText()", e);
        }
        return null;
    }

    // Returns 0 when there are no samples
    private static long getAverageLatency(List<Long> list) {
        // Locking the list makes the sum consistent with concurrent calls to addLatency.
        synchronized (list) {
            long average = 0L;
            for (long length : list) average += length;
            // Integer division truncates, so samples of 100, 200 and 250 average to 183.
            if (list.size() > 0) average = average / list.size();
            return average;
        }
    }

    // Keeps only the most recent 5 latency samples
    private static void addLatency(List<Long> list, long ms) {
        synchronized (list) {
            list.add(ms);
            // With samples 100 to 500 already stored, adding 600 drops 100 and the average becomes
            // 400.
            while (list.size() > 5) {
                list.remove(0);
            }
        }
    }

    public static void setLatencyListener(OnLatencyListener listener) {
        LatencyListener = listener;
    }

    private static void onLatency() {
        // No speech-to-text calls are made here, so that latency is reported as 0.
        if(LatencyListener != null) {
            // Runs on the thread that made the request, so a listener that updates views must
            // switch to the UI thread itself.
            LatencyListener.onLatency(getAverageLatency(LatencyListCompletions), getAverageLatency(LatencyListTextToSpeech), 0);
        }
    }

    /**
     * The match ignores case. Null gives false.
     */
    public static boolean isModel(String model) {
        if (model == null) return false;

        return model.equalsIgnoreCase(MODEL_GPT_3_5_TURBO) ||
                model.equalsIgnoreCase(MODEL_GPT_4O_MINI) ||
                model.equalsIgnoreCase(MODEL_O1_MINI);
    }

    public static int getDefaultTimeoutMS() {
        return 10000;
    }
}
