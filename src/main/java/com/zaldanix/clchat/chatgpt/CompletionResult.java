package com.zaldanix.clchat.chatgpt;

/**
 * The reply to one completion request, with its token counts and the request and response texts
 * as sent and received.
 */
public class CompletionResult {
    private final Message ResultMessage;
    private final int CompletionTokens;
    private final int PromptTokens;
    private final long StartTimeMS;
    private final long EndTimeMS;
    private final String SentString;
    private final String ResponseString;

    public CompletionResult(Message message, int completionTokens, int promptTokens, long startTimeMS, long endTimeMS, String sentString, String responseString) {
        ResultMessage = message;
        CompletionTokens = completionTokens;
        PromptTokens = promptTokens;
        StartTimeMS = startTimeMS;
        EndTimeMS = endTimeMS;
        SentString = sentString;
        ResponseString = responseString;
    }

    /**
     * Null when the server answered without a choice.
     */
    public Message getMessage() { return ResultMessage; }

    public int getCompletionTokens() { return CompletionTokens; }

    public int getPromptTokens() { return PromptTokens; }

    public int getTotalTokens() { return PromptTokens + CompletionTokens; }

    public String getSentString() { return SentString; }

    public String getResponseString() { return ResponseString; }
}
