/*
 * Typed accessors for account, launch, review, trial, display and AI source settings, backed by
 * the same preference map that Prefs.load shares with AudioPrefs, so key names must not collide
 * with the keys there. Getters fall back to their default only when the key has no entry. Setters
 * route through BasePrefs, which creates the entry, marks it modified and notifies the change
 * listener, leaving the database write to Prefs.save. Several string settings go through the
 * encrypting helpers instead of plain storage, and static helpers sort the AI source codes into
 * families.
 */
package com.zaldanix.clchat.prefs;

import java.util.HashMap;

public class GeneralPrefs extends BasePrefs
{
    /**
     * These are the account type codes stored by setAccountType; getAccountType returns
     * ACCOUNT_TYPE_FREE when nothing has been stored.
     */
    public static final int    ACCOUNT_TYPE_FREE            = 0;
    public static final int    ACCOUNT_TYPE_PAY_AS_YOU_GO   = 1;

    /**
     * AI source codes are persisted as plain numbers under the aiSource key, so changing an
     * existing constant's value makes previously saved selections map to a different source.
     */
    public static final int    AI_SOURCE_CHATGPT_3_5        = 0;
    public static final int    AI_SOURCE_GEMINI             = 1;
    public static final int    AI_SOURCE_GEMINI_1_5_FLASH   = 4;
    public static final int    AI_SOURCE_CHATGPT_4o_MINI    = 5;
    public static final int    AI_SOURCE_CHATGPT_o1_MINI    = 6;
    public static final int    AI_SOURCE_GEMINI_2_0_FLASH   = 7;
    public static final int    AI_SOURCE_DEEPSEEK           = 8;
    public static final int    AI_SOURCE_GEMINI_2_5_PRO     = 9;

    /**
     * Each key is also the name under which Prefs.save writes the row, and Prefs.load reads rows
     * back by that same name, so renaming a key leaves any value stored under the old one unread.
     */
    public static class PrefNames {
        public static final String LogEnabled   = "logging";
        public static final String LastTopicID  = "lastTopicID";
        public static final String Credits      = "credits";
        public static final String HasPurchases = "hasPurchases";

        public static final String AccountName      = "accountName";
        public static final String AccountType      = "accountType";
        public static final String AccountPublicID  = "accountPublicID";
        public static final String AccountEmail     = "accountEmail";
        public static final String AccountPassword  = "accountPassword";
        public static final String DebugMode        = "debugMode";

        public static final String LastLaunchTime    = "lastLaunchTime";
        public static final String LaunchCount       = "launchCount";
        public static final String InitialLaunchTime = "initialLaunchTime";
        public static final String LastReviewDialogPromptTime = "lastReviewDialogPromptTime";
        public static final String HasLeftReview     = "hasLeftReview";
        public static final String HasConfirmedGPT4  = "hasConfirmedGPT4";

        public static final String LastVersionCode = "lastVersionCode";

        public static final String LastCommandCheckTime = "lastCommandCheckTime";

        public static final String IsTrialAvailable = "isTrialAvailable";
        public static final String TrialEmail = "trialEmail";

        public static final String FontScale = "fontScale";

        public static final String AISource = "aiSource";
        public static final String APIKey = "apiKey";
        public static final String UseAPIKey = "useAPIKey";
        public static final String DefaultSystemCommand = "defaultSystemCommand";
    }

    public GeneralPrefs(HashMap<String, Prefs.PrefData> prefsMap) { super(prefsMap); }

    /**
     * Logging reads as enabled by default; once stored, it is true only when the stored long is
     * exactly 1.
     */
    public void setLogging(boolean value) { setPref(PrefNames.LogEnabled, value); }
    public boolean getLogging() { return getPrefBool(PrefNames.LogEnabled, true); }

    public long getLastTopicID() { return getPrefLong(PrefNames.LastTopicID, 0l); }
    public void setLastTopicID(long value) { setPref(PrefNames.LastTopicID, value); }

    /**
     * Credits are saved as the text form of the double, because the double setter uses string
     * mode. Reading back returns 0 for a null or empty string and lets Double.parseDouble throw if
     * the stored text is not a number.
     */
    public double getCredits() { return getPrefDouble(PrefNames.Credits, 0); }
    public void setCredits(double value) { setPref(PrefNames.Credits, (double)value); }

    public String getAccountName() { return getPrefStr(PrefNames.AccountName, null); }
    public void setAccountName(String value) { setPref(PrefNames.AccountName, value); }

    public long getAccountType() { return getPrefLong(PrefNames.AccountType, ACCOUNT_TYPE_FREE); }
    public void setAccountType(long value) { setPref(PrefNames.AccountType, (long)value); }

    public String getAccountPublicID() { return getPrefStr(PrefNames.AccountPublicID, null); }
    public void setAccountPublicID(String value) { setPref(PrefNames.AccountPublicID, value); }

    public String getAccountEmail() { return getPrefStr(PrefNames.AccountEmail, null); }
    public void setAccountEmail(String value) { setPref(PrefNames.AccountEmail, value); }

    /**
     * The password is encrypted before storage and decrypted on read. A stored entry with an empty
     * or null string yields an empty string rather than the null default, which applies only when
     * no entry exists.
     */
    public String getAccountPassword() { return getPrefStrEncrypted(PrefNames.AccountPassword, null); }
    public void setAccountPassword(String value) { setPrefEncrypted(PrefNames.AccountPassword, value); }

    public boolean isDebugMode() { return getPrefBool(PrefNames.DebugMode, false); }
    public void setDebugMode(boolean value) { setPref(PrefNames.DebugMode, value); }

    public long getLastVersionCode() { return getPrefLong(PrefNames.LastVersionCode, 0l); }
    public void setLastVersionCode(long value) { setPref(PrefNames.LastVersionCode, value); }

    public boolean hasPurchases() { return getPrefBool(PrefNames.HasPurchases, false); }
    public void setHasPurchases(boolean value) { setPref(PrefNames.HasPurchases, (boolean)value); }

    // Last time the commands were checked
    public long getLastCommandCheckTime() { return getPrefLong(PrefNames.LastCommandCheckTime, 0l); }
    public void setLastCommandCheckTime(long value) { setPref(PrefNames.LastCommandCheckTime, value); }

    /**
     * Defaults to true, so a trial reports as available until an entry is stored;
     * setIsTrialAvailable(false) stores 0.
     */
    public boolean isTrialAvailable() { return getPrefBool(PrefNames.IsTrialAvailable, true) ; }
    public void setIsTrialAvailable(boolean value) { setPref(PrefNames.IsTrialAvailable, (boolean)value); }

    // This should be the email address used for the trial access
    public String getTrialEmail() { return getPrefStrEncrypted(PrefNames.TrialEmail, null); }
    public void setTrialEmail(String value) { setPrefEncrypted(PrefNames.TrialEmail, value); }

    public long getFontScale() { return getPrefLong(PrefNames.FontScale, 100l); }
    public void setFontScale(long value) { setPref(PrefNames.FontScale, value); }

    /**
     * Without a stored choice this returns AI_SOURCE_CHATGPT_4o_MINI, which isChatGPT accepts.
     */
    public long getAISource() { return getPrefLong(PrefNames.AISource, AI_SOURCE_CHATGPT_4o_MINI); }
    public void setAISource(long value) { setPref(PrefNames.AISource, value); }

    /**
     * The key is encrypted at rest through the same helpers as the password;
     * isCustomAPIKeySupported reports which sources accept one.
     */
    public String getAPIKey() { return getPrefStrEncrypted(PrefNames.APIKey, null); }
    public void setAPIKey(String value) { setPrefEncrypted(PrefNames.APIKey, value); }

    public boolean getUseAPIKey() { return getPrefBool(PrefNames.UseAPIKey, false); }
    public void setUseAPIKey(boolean value) { setPref(PrefNames.UseAPIKey, value); }

    /**
     * The long default text is returned only when no entry exists; once any value is stored, its
     * decrypted form is returned instead.
     */
    public String getDefaultSystemCommand() { return getPrefStrEncrypted(PrefNames.DefaultSystemCommand, "Chat with me as a human. Do not be verbose. If I ask a short question, reply with a short answer. If I ask for more data then reply with a longer answer."); }
    public void setDefaultSystemCommand(String value) { setPrefEncrypted(PrefNames.DefaultSystemCommand, value); }

    public long getLaunchCount() { return getPrefLong(PrefNames.LaunchCount, 0l); }
    public void setLaunchCount(long value) { setPref(PrefNames.LaunchCount, value); }

    public long getInitialLaunchTime() { return getPrefLong(PrefNames.InitialLaunchTime, 0l); }
    public void setInitialLaunchTime(long value) { setPref(PrefNames.InitialLaunchTime, value); }

    public long getLastLaunchTime() { return getPrefLong(PrefNames.LastLaunchTime, 0l); }
    public void setLastLaunchTime(long value) { setPref(PrefNames.LastLaunchTime, value); }

    public long getLastReviewDialogPromptTime() { return getPrefLong(PrefNames.LastReviewDialogPromptTime, 0l); }
    public void setLastReviewDialogPromptTime(long value) { setPref(PrefNames.LastReviewDialogPromptTime, value); }

    public boolean hasLeftReview() { return getPrefBool(PrefNames.HasLeftReview, false); }
    public void setHasLeftReview(boolean value) { setPref(PrefNames.HasLeftReview, value); }

    public boolean hasConfirmedGPT4() { return getPrefBool(PrefNames.HasConfirmedGPT4, false); }
    public void setHasConfirmedGPT4(boolean value) { setPref(PrefNames.HasConfirmedGPT4, value); }

    // Utility functions
    /**
     * Is a custom API key supported for the given AI source?
     *
     * @return True if the given AI source supports custom API keys, false otherwise.
     */
    public static boolean isCustomAPIKeySupported(long aiSource) {
        // Matches the same four codes as isGemini, so custom API keys are accepted for the Gemini
        // family and for no ChatGPT or DeepSeek code.
        if (aiSource == AI_SOURCE_GEMINI || aiSource == AI_SOURCE_GEMINI_1_5_FLASH || aiSource == AI_SOURCE_GEMINI_2_0_FLASH || aiSource == AI_SOURCE_GEMINI_2_5_PRO) {
            return true;
        }
        return false;
    }

    /**
     * The three family checks cover disjoint sets, so a stored code equal to none of the constants
     * makes all three return false.
     */
    public static boolean isChatGPT(long aiSource) {
        if (aiSource == AI_SOURCE_CHATGPT_3_5 || aiSource == AI_SOURCE_CHATGPT_4o_MINI || aiSource == AI_SOURCE_CHATGPT_o1_MINI)
            return true;
        else
            return false;
    }

    public static boolean isDeepSeek(long aiSource) {
        if (aiSource == AI_SOURCE_DEEPSEEK)
            return true;
        else
            return false;
    }

    public static boolean isGemini(long aiSource) {
        if (aiSource == AI_SOURCE_GEMINI || aiSource == AI_SOURCE_GEMINI_1_5_FLASH || aiSource == AI_SOURCE_GEMINI_2_0_FLASH || aiSource == AI_SOURCE_GEMINI_2_5_PRO)
            return true;
        else
            return false;
    }

}
