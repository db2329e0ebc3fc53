/*
 * Sends completion requests to the Gemini generateContent endpoint, parses the first candidate and
 * the token usage into a CompletionResult, and maps error bodies onto a ServerError. The API key
 * travels in the URL query string. A user-supplied key takes precedence; otherwise one of four app
 * keys is chosen from the clock. When the server reports RESOURCE_EXHAUSTED, nextAPIKey rotates to
 * the next app key and getCompletions calls itself to retry. All state is static: the rotation
 * indexes, the user key, and the region that initialize picks from the default locale.
 */
package com.zaldanix.clchat.chatgpt;

import android.content.Context;

import com.zaldanix.clchat.helpers.Inet;
import com.zaldanix.clchat.helpers.Log;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gemini extends BaseAI {
    private static final String TAG = "Gemini";

    public static final String MODEL_GEMINI_PRO = "gemini-pro";

    public static final String MODEL_GEMINI_1_5_FLASH = "gemini-1.5-flash";

    public static final String MODEL_GEMINI_2_0_FLASH = "gemini-2.0-flash";

    public static final String MODEL_GEMINI_2_5_PRO = "gemini-2.5-pro-exp-03-25";

    public static final String MODEL_GEMINI_PRO_VISION = "gemini-pro-vision";

    private static String Model = MODEL_GEMINI_PRO;

    /**
     * -1 means no app key has been picked yet; IndexAPIKeyStart keeps the first pick so nextAPIKey
     * can tell when a cycle has come back to it.
     */
    private static int IndexAPIKey = -1;
    private static int IndexAPIKeyStart = -1;

    private static final String REGION_IOWA             = "us-central1";
    private static final String REGION_NORTH_VIRGINIA   = "us-east4";
    private static final String REGION_OREGON           = "us-west1";
    private static final String REGION_LAS_VEGAS        = "us-west4";
    private static final String REGION_MONTREAL         = "northamerica-northeast1";
    private static final String REGION_TOKYO            = "asia-northeast1";
    private static final String REGION_SEOUL            = "asia-northeast3";
    private static final String REGION_SINGAPORE        = "asia-southeast1";

    /**
     * Replaced by initialize from the default locale; Oregon until then.
     */
    private static String Region = REGION_OREGON;

    private static String UserAPIKey = null;

    /**
     * Countries JP, KR and SG pick Tokyo, Seoul and Singapore, and any other country picks Oregon;
     * the match ignores case.
     */
    public static void initialize(Context context) {

        Locale locale = Locale.getDefault();
        if(locale != null) {
            String country = locale.getCountry();
            if(country.equalsIgnoreCase("jp")) {
                Region = REGION_TOKYO;
            } else if(country.equalsIgnoreCase("kr")) {
                Region = REGION_SEOUL;
            } else if(country.equalsIgnoreCase("sg")) {
                Region = REGION_SINGAPORE;
            } else {
                Region = REGION_OREGON;
            }
        }
    }

    /**
     * Null or an empty string switches back to the rotating app keys, because isUserAPIKey and
     * getAPIKey both treat those as unset.
     */
    public static void setUserAPIKey(String apiKey) {
        UserAPIKey = apiKey;
    }

    public static boolean isUserAPIKey() {
        if(UserAPIKey == null || UserAPIKey.length() <= 0) return false;

        return true;
    }

    public static String getAPIKey() {
        if(UserAPIKey != null && UserAPIKey.length() > 0) return UserAPIKey;

        // Pick a starting app key based on the current time to spread usage
        if(IndexAPIKey == -1) {
            // Example: a clock reading of 1000003 ms gives 1000003 % 4 = 3, so getAPIKey4 is used
            // first. Both indexes take the same value, so a later rotation knows where it began.
            IndexAPIKey = IndexAPIKeyStart = ((int)(System.currentTimeMillis() % getAPIKeyCount()));
        }

        switch(IndexAPIKey) {
            case 0: return getAPIKey1();
            case 1: return getAPIKey2();
            case 2: return getAPIKey3();
            case 3: return getAPIKey4();
        }

        return null;
    }

    // Advances to the next app key; returns false once all keys have been tried
    private static boolean nextAPIKey() {
        // When no key has been picked yet, this picks one and reports true without advancing.
        if(IndexAPIKey == -1) {
            getAPIKey();
            return true;
        }

        // Wraps modulo the key count. With a start of 2, the steps 2→3, 3→0 and 0→1 return true,
        // then 1→2 returns false. The index is not reset, so a later call begins a new cycle from
        // the start key.
        IndexAPIKey++;
        if(IndexAPIKey >= getAPIKeyCount()) IndexAPIKey = 0;

        if(IndexAPIKey == IndexAPIKeyStart) {
            Log.d(TAG, "nextAPIKey() returning false");
            return false;
        } else {
            Log.d(TAG, "nextAPIKey() returning true");
            return true;
        }
    }

    /**
     * Must match the number of cases in the switch in getAPIKey.
     */
    private static int getAPIKeyCount() { return 4; }

    public static String getAPIKey1() {
        return "YOUR_GEMINI_API_KEY_1";
    }

    public static String getAPIKey1_Old() {
        return null;
    }

    public static String getAPIKey2() {
        return "YOUR_GEMINI_API_KEY_2";
    }

    public static String getAPIKey3() {
        return "YOUR_GEMINI_API_KEY_3";
    }

    public static String getAPIKey4() {
        return "YOUR_GEMINI_API_KEY_4";
    }

    private static String getProjectID() { return ""; }

    public static String getURL(String model) {
        return getURL(Region, getProjectID(), model);
    }

    /**
     * The key is taken from getAPIKey when the URL is built, so a retry after nextAPIKey gets a
     * new URL carrying the next key. The base is read from the clchat.url.gemini system property.
     */
    public static String getURL(String region, String projectID, String model) {
        return System.getProperty("clchat.url.gemini", "https://generativelanguage.googleapis.com") + "/v1beta/models/" + model + ":generateContent?key=" + getAPIKey();

    }

    private static void clearError(ServerError error) {
        if(error == null) return;

        ChatGPT.clearError(error);
    }

    public static CompletionResult getCompletions(Completion request, ServerError error) {
        return getCompletions(request, error, getDefaultTimeoutMS());
    }

    /**
     * Returns null for a null request, a failed or non-JSON reply, an error body, or any
     * exception, unless a quota retry succeeds.
     */
    public static CompletionResult getCompletions(Completion request, ServerError error, int timeoutMS) {
        clearError(error);

        if(request == null) {
            Log.d(TAG, "getCompletions() failed, invalid completion");
            return null;
        }

        long startTime = System.currentTimeMillis();

        // Built once per attempt with the current key; no Authorization header is sent because the
        // key rides in the URL.
        String urlCompletion = getURL(request.Model);

        HashMap<String, String> headers = new HashMap<>();
        try {
            headers.put("Content-Type", "application/json");


            String postData = request.toJSONGemini().toString();

            if (isUserAPIKey()) {
                Log.d(TAG, "Using User API Key");
            } else {
                Log.d(TAG, "Using App API Key");
            }

            // The regex masks the key, turning ...generateContent?key=abc into
            // ...generateContent?key=*** in the log.
            Log.d(TAG, "getCompletions(" + urlCompletion.replaceAll("key=[^&]*", "key=***") + ")\r\n" + postData);

            Inet.InetParams params = new Inet.InetParams(urlCompletion, postData, headers);
            params.TimeoutMS = timeoutMS;

            Inet.getInetData(params);
            String resultText = params.getResultString();

            JSONObject jsonCompletionResponse = params.getResultJSONObject();
            if (jsonCompletionResponse != null) {
                Log.d(TAG, "getCompletions() Result: " + jsonCompletionResponse.toString());

                JSONArray jsonCandidates = null;

                Message message = null;

                // Only the first candidate and its first part are read, and a role of model is
                // mapped to Assistant later by Message.toRoleType. A missing content, parts or
                // text throws, and the call returns null.
                if (jsonCompletionResponse.has("candidates")) {
                    jsonCandidates = jsonCompletionResponse.getJSONArray("candidates");

                    if (jsonCandidates != null && jsonCandidates.length() > 0) {
                        JSONObject jsonCandidate = jsonCandidates.getJSONObject(0);
                        if (jsonCandidate != null) {
                            JSONObject jsonMessage = jsonCandidate.getJSONObject("content");
                            if (jsonMessage != null) {
                                String role = jsonMessage.getString("role");

                                JSONArray jsonParts = jsonMessage.getJSONArray("parts");
                                JSONObject jsonPart = jsonParts.getJSONObject(0);
                                String content = jsonPart.getString("text");

                                message = new Message(role, content);
                            }
                        }
                    }
                }

                int tokensOutput = 0;
                int tokensInput = 0;
                // Reads candidatesTokenCount as output and promptTokenCount as input; if either
                // key is missing, the call throws.
                if (jsonCompletionResponse.has("usageMetadata")) {
                    JSONObject jsonUsage = jsonCompletionResponse.getJSONObject("usageMetadata");

                    if (jsonUsage != null) {
                        tokensOutput = jsonUsage.getInt("candidatesTokenCount");
                        tokensInput = jsonUsage.getInt("promptTokenCount");
                    }
                }

                // No usage reported, estimate tokens as roughly 4 characters each
                if(tokensOutput == 0 && tokensInput == 0 && resultText != null && resultText.length() > 0) {
                    // Example: a 400-character request body and a 1000-character result string
                    // give 100 input and 250 output tokens. The whole bodies are counted, not just
                    // the message text.
                    tokensInput = postData != null ? postData.length() / 4 : 0;
                    tokensOutput = resultText != null ?  resultText.length() / 4 : 0;
                }

                return new CompletionResult(message, tokensOutput, tokensInput, startTime, System.currentTimeMillis(), postData, resultText);
            } else {
                // Unlike the success path, the error body is parsed even without a ServerError
                // holder, because the quota retry depends on it.
                if(params.ResponseError != null && params.ResponseError.length > 0) {
                    Log.d(TAG, "Error: " + params.getResponseErrorString());

                    JSONObject jsonCompletionResult = new JSONObject(params.getResponseErrorString());

                    if(jsonCompletionResult.has("error")) {
                        JSONObject jsonError = jsonCompletionResult.getJSONObject("error");

                        // Quota exhausted on an app key, retry with the next one
                        if(jsonError.has("status")) {
                            String status = jsonError.getString("status");
                            if (status != null && status.equalsIgnoreCase("RESOURCE_EXHAUSTED")) {
                                // The retry uses the two-argument overload, so it runs with the
                                // default timeout rather than the caller's. At most three retries
                                // happen in a row, since nextAPIKey returns false on reaching the
                                // start key; the error is then reported below. Errors on a user
                                // key are never retried.
                                if (!isUserAPIKey() && nextAPIKey()) return getCompletions(request, error);
                            }
                        }

                        // ErrorCode is overwritten in the order code, status, then the first
                        // detail's reason, so the last one present wins: a body with all three
                        // ends with the reason.
                        if(error != null) {
                            error.HasError = true;
                            if (jsonError.has("message")) error.ErrorMessage = jsonError.getString("message");
                            if (jsonError.has("code")) error.ErrorCode = jsonError.getString("code");
                            if (jsonError.has("status")) error.ErrorCode = jsonError.getString("status");
                            if (jsonError.has("details")) {
                                Object details = jsonError.get("details");
                                JSONObject jsonDetail = null;

                                // details may be an array, whose first object is used, or a single
                                // object; an empty array throws and the call returns null.
                                if (details instanceof JSONArray) {
                                    jsonDetail = ((JSONArray) details).getJSONObject(0);
                                } else if(details instanceof JSONObject) {
                                    jsonDetail = (JSONObject) details;
                                }

                                if(jsonDetail != null) {
                                    if (jsonDetail.has("reason")) error.ErrorCode = jsonDetail.getString("reason");
                                }
                            }
                        }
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
     * Matches four of the model constants ignoring case; MODEL_GEMINI_PRO_VISION is not among
     * them, and null gives false.
     */
    public static boolean isModel(String model) {
        boolean isModel = false;

        if(model == null) return false;

        if(model.equalsIgnoreCase(MODEL_GEMINI_PRO) ||
                model.equalsIgnoreCase(MODEL_GEMINI_1_5_FLASH) ||
                model.equalsIgnoreCase(MODEL_GEMINI_2_0_FLASH) ||
                model.equalsIgnoreCase(MODEL_GEMINI_2_5_PRO)) isModel = true;

        return isModel;
    }

    public static int getDefaultTimeoutMS() {
        return 10000;
    };
}
