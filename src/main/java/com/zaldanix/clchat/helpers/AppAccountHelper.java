package com.zaldanix.clchat.helpers;

import org.json.JSONObject;

/**
 * Client of the app's account service. Both calls block, so they are made on a worker thread, and
 * they never throw: failures are logged and reported as null or false.
 */
public class AppAccountHelper {
    private final static String TAG = "AppAccountHelper";

    /** The account service; the system property clchat.url.account points it elsewhere. */
    private static final String URL_ACCOUNT = "https://www.chatapp.example/account/";

    /** An account as the service sends and stores it. */
    public static class AppUser {
        public String Email = null;
        public String Password = null;
        public String PublicID = null;
        public String Name = null;
    }

    /**
     * Logs in with the e-mail and password.
     * @return The user with its public id, or null when it is not found or the call failed.
     */
    public static AppUser getUser(String sEmail, String sPassword) {
        AppUser user = new AppUser();
        user.Email = sEmail;
        user.Password = sPassword;

        JSONObject json = post("getUser", user);
        if(json == null) return null;

        user.PublicID = json.optString("PublicID", null);
        user.Name = json.optString("Name", null);
        return user;
    }

    /**
     * Creates the user, or updates it when the e-mail is known.
     * @return true when the service stored it.
     */
    public static boolean updateUser(AppUser user) {
        return post("updateUser", user) != null;
    }

    /**
     * Posts the user as JSON to the named call. Only an HTTP 200 reply with a JSON object counts,
     * so a "not found" reply gives null like a failed call.
     */
    private static JSONObject post(String sCall, AppUser user) {
        try {
            JSONObject json = new JSONObject();
            // put() drops a key whose value is null, so unset fields are not sent.
            json.put("Email", user.Email);
            json.put("Password", user.Password);
            json.put("PublicID", user.PublicID);
            json.put("Name", user.Name);

            Inet.InetParams params = new Inet.InetParams(System.getProperty("clchat.url.account", URL_ACCOUNT) + sCall, json);
            params.addHeader("Content-Type", "application/json");
            Inet.getInetData(params);
            return params.getResultJSONObject();
        } catch(Exception e) {
            Log.e(TAG, "post() " + sCall, e);
        }
        return null;
    }
}
