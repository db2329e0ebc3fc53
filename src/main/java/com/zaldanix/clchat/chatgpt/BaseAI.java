package com.zaldanix.clchat.chatgpt;

/**
 * Base of the AI clients (ChatGPT, Gemini, DeepSeek). Their state and methods are static, so this
 * only holds the types they share.
 */
public abstract class BaseAI {

    /**
     * Filled by getCompletions when the server answers with an error body. ErrorCode is what
     * TopicFragment checks, e.g. "invalid_api_key", "API_KEY_INVALID" or "RESOURCE_EXHAUSTED".
     */
    public static class ServerError {
        public boolean HasError = false;
        public String ErrorMessage = null;
        public String ErrorType = null;
        public String ErrorCode = null;
    }

    /**
     * Average latencies in ms: completions, text-to-speech and speech-to-text.
     */
    public interface OnLatencyListener {
        public void onLatency(long latencyCompletionsMS, long latencyTextToSpeechMS, long latencySpeechToTextMS);
    }
}
