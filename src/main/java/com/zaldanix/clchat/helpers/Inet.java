/*
 * Sends blocking HTTP requests through HttpURLConnection and hands back the response body as
 * bytes, text or JSON. There are two paths. The three-argument getInetData returns the body
 * directly, and getInetString and getInetJson are built on top of it. getInetData(InetParams)
 * reads the request from an InetParams object and writes the status code, body, error body and
 * response headers back into that same object. In both paths an empty or missing body means GET
 * and a non-empty one means POST, unless InetParams.Verb overrides it. Failures are logged and
 * come back as null or empty results rather than exceptions, and addURLParameter and encode build
 * query strings onto URLs.
 */
package com.zaldanix.clchat.helpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Inet {
    private final static String TAG = "Inet";

    /** For HTTP requests this defines the parameters to use */
    public static class InetParams {
        /**
         * The constructors chain to each other, so each one sets URL first and then at most one
         * body field (Post or PostBinary) and optionally Headers.
         */
        public InetParams() {}
        public InetParams(String sURL) {
            URL = sURL;
        }
        public InetParams(String sURL, String sPost) {
            this(sURL);
            Post = sPost;
        }
        public InetParams(String sURL, String sPost, HashMap<String, String> headers) {
            this(sURL, sPost);
            // The caller's map is stored by reference, not copied, so later addHeader or
            // addHeaders calls also change the map the caller passed in.
            Headers = headers;
        }
        public InetParams(String sURL, JSONObject post) {
            this(sURL);
            // The JSON object is serialized once here; later changes to the object are not seen by
            // the request.
            Post = post.toString();
        }
        public InetParams(String sURL, JSONObject post, HashMap<String, String> headers) {
            this(sURL, post);
            Headers = headers;
        }
        public InetParams(String sURL, byte[] bPost) {
            this(sURL);
            PostBinary = bPost;
        }
        public InetParams(String sURL, byte[] bPost, HashMap<String, String> headers) {
            this(sURL, bPost);
            Headers = headers;
        }
        /**
         * Creates the header map lazily on first use, so the add methods work whether or not a
         * constructor supplied headers; keys already present are overwritten.
         */
        public void addHeaders(HashMap<String, String> headers) {
            if(Headers == null) {
                Headers = new HashMap<String, String>();
            }
            Headers.putAll(headers);
        }
        public void addHeader(String sName, String sValue) {
            if(Headers == null) {
                Headers = new HashMap<String, String>();
            }
            Headers.put(sName, sValue);
        }
        /**
         * Decodes Result as UTF-8. When Result is null (any non-200 response or a failed request),
         * the String constructor throws, the exception is logged, and null is returned.
         */
        public String getResultString() {
            String sLocalReturn = null;
            try {
                sLocalReturn = new String(Result, "UTF8");
            } catch(Exception e) {
                Log.e(TAG, "getResultString()");
            }
            return sLocalReturn;
        }
        /**
         * Returns null both when Result is null and when the text is not a valid JSON object,
         * because either exception is caught and only logged.
         */
        public JSONObject getResultJSONObject() {
            JSONObject jsonObjectLocalReturn = null;
            try {
                String sJSONData = new String(Result, "UTF8");
                jsonObjectLocalReturn = new JSONObject(sJSONData);
            } catch(Exception e) {
                Log.e(TAG, "getResultJSONObject()");
            }
            return jsonObjectLocalReturn;
        }
        public String getResponseErrorString() {
            String sLocalReturn = null;
            try {
                sLocalReturn = new String(ResponseError, "UTF8");
            } catch(Exception e) {
                Log.e(TAG, "getResponseErrorString()");
            }
            return sLocalReturn;
        }
        /**
         * Forwards to the static addURLParameter with value encoding on and replaces URL with the
         * extended string.
         */
        public void addURLParameter(String sName, String sValue) {
            addURLParameter(sName, sValue, true);
        }
        public void addURLParameter(String sName, String sValue, boolean bEncode) {
            URL = Inet.addURLParameter(URL, sName, sValue, bEncode);
        }
        /**
         * Accepts the whole 2xx range, for example 201 or 204 gives true, while 0 (request never
         * got a status) or -1 (status unreadable) gives false. Success in this sense still leaves
         * Result null for any code other than 200.
         */
        public boolean isStatusSuccess() {
            return ResultCode >= 200 && ResultCode < 300;
        }
        public String URL = null;
        public String Post = null;
        public byte[] PostBinary = null;
        /**
         * When null, getInetData(InetParams) picks GET for an empty body and POST otherwise; any
         * other value is passed to setRequestMethod as given.
         */
        public String Verb = null;
        public HashMap<String, String> Headers = null;
        /**
         * Applied only as the read timeout, in milliseconds; the default 30000 matches the fixed
         * value used by the three-argument getInetData.
         */
        public int TimeoutMS  = 30000;
        /** The status code (200, 201, 401, etc.) sent by the server. */
        public int ResultCode = HttpURLConnection.HTTP_OK;
        /**
         * Filled only for a 200 response; cleared at the start of every request.
         */
        public byte[] Result = null;
        /**
         * Holds the raw error-stream bytes for a non-200 response, or stays null when the server
         * sent no error body.
         */
        public byte[] ResponseError = null;
        /**
         * Keeps only the first value of each header name, so repeated headers such as multiple
         * Set-Cookie lines lose all but one.
         */
        public HashMap<String, String> ResponseHeaders = null;
    }

    /**
     * An empty sPostData becomes a zero-length array, so the request goes out as GET. The response
     * is decoded with the platform default charset, and "" is returned when getInetData gives
     * null.
     */
    public static String getInetString(String sURL, String sPostData, HashMap<String, String> headers) {
        String sLocalReturn = "";
        byte[] data = null;

        data = getInetData(sURL, sPostData.getBytes(), headers);

        if(data == null) return sLocalReturn;
        sLocalReturn = new String (data);
        return sLocalReturn;
    }

    public static JSONObject getInetJson(String sURL, JSONObject jsonPostData, HashMap<String, String> headers) {
        JSONObject jsonReturn = null;
        String sData = null;

        // This always serializes the object, so even "{}" is sent as a two-byte POST body rather
        // than a GET.
        Log.d(TAG, "getInetJson() " + sURL + " (" + jsonPostData.toString().length() + " length)");
        // Get the server data
        try {
            sData = getInetString(sURL, jsonPostData.toString(), headers);

            if(sData == null) Log.d(TAG, "getInetJson() has null json data");
            else if(sData.length() == 0) Log.d(TAG, "getInetJson() has blank json data");
            // An empty string from a failed request makes the JSONObject constructor throw; the
            // catch logs what was sent and received, and null is returned.
            jsonReturn = new JSONObject(sData);
        } catch (JSONException e) {
            Log.e(TAG, "getInetJson()", e);
            Log.d(TAG, "Sent: " + jsonPostData.toString());
            Log.d(TAG, "Received: " + sData);
        }
        return jsonReturn;
    }

    /**
     * Upload a byte array of data to a URL, and get the response.
     * @param sURL The URL address to use.
     * @param bPostData The data to post, or null/empty for a GET request.
     * @return The response data, or null on failure.
     */
    public static byte[] getInetData(String sURL, byte[] bPostData) {
        return getInetData(sURL, bPostData, null);
    }

    /**
     * Returns the full response body only when the status is exactly 200. A 201 or 204 falls into
     * the error branch and returns null, just like a failure, and any exception is logged and also
     * yields null.
     */
    public static byte[] getInetData(String sURL, byte[] bPostData, HashMap<String, String> headers) {
        InputStream urlStream = null;
        String sResponseError = null;
        String sResponseMessage = null;
        String sVerb = null;
        int responseCode = -1;
        int nBytesRead = 0;
        byte[] buffer = new byte[8192];
        byte[] bReturnBuffer = null;

        try {
            // The same empty-or-null test decides the verb, whether output is enabled, and whether
            // a body is written, so the three always agree.
            if(bPostData == null || bPostData.length <= 0) {
                sVerb = "GET";
            } else {
                sVerb = "POST";
            }
            URL url = new URL(sURL);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();

            // Set the HTTP verb
            connection.setRequestMethod(sVerb);

            // We want data returned
            connection.setDoInput(true);
            if(bPostData != null && bPostData.length > 0) {
                // If we are sending data included it and length
                boolean bHasContentLength = false;
                connection.setDoOutput(true);

                // Caller headers are applied only inside this POST block, so a GET request carries
                // none of them.
                if(headers != null) {
                    for(String sKey : headers.keySet()) {
                        if(sKey == null) continue;
                        connection.setRequestProperty(sKey, headers.get(sKey));
                        // The comparison ignores case so that a caller-supplied "content-length"
                        // also suppresses the automatic header below.
                        if(sKey.equalsIgnoreCase("Content-Length")) bHasContentLength = true;
                    }
                }

                if(headers == null || bHasContentLength == false) {
                    // Sets the header to the body's byte count. For example, a 57-byte body gets
                    // "57".
                    if(bPostData != null && bPostData.length > 0) connection.setRequestProperty("Content-length", Long.toString(bPostData.length));
                }
                connection.setUseCaches (false);
                connection.setDefaultUseCaches (false);
            }

            // Only the read timeout is set; the wait for each read is capped at 30 seconds.
            connection.setReadTimeout(30 * 1000);           // timeout of 30 seconds
            connection.connect();

            // Write the data
            if(bPostData != null && bPostData.length > 0) {
                // The body is written after connect() and before getResponseCode(), because asking
                // for the status is what completes the request and reads the reply.
                OutputStream oStr = connection.getOutputStream();
                oStr.write(bPostData);
                oStr.flush();
            }

            try {
                // An IOException here leaves responseCode at -1 and keeps the exception text, so
                // the error branch below still runs and logs something useful.
                responseCode = connection.getResponseCode();
                sResponseMessage = null;
            } catch(IOException ioError) {
                sResponseMessage = ioError.toString();
            }

            if (responseCode == HttpURLConnection.HTTP_OK) {
                DataInputStream di = new DataInputStream(connection.getInputStream());

                // Create a buffer big enough for the data
                ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(buffer.length);
                // Reads 8192-byte chunks until read returns -1 at end of stream; the output stream
                // grows as needed, so bodies larger than the buffer are kept whole.
                nBytesRead = di.read(buffer);
                while (nBytesRead >= 0) {
                    bufferStream.write(buffer, 0, nBytesRead);

                    nBytesRead = di.read(buffer);
                }

                // Convert the ByteArrayOutputStream to ByteArray
                bReturnBuffer = bufferStream.toByteArray();
                Log.d(TAG, "getInetData() returning " + bReturnBuffer.length + " bytes");
            } else {
                // When the status could not be read, the server's own message is appended in
                // parentheses after the exception text; otherwise the server message is used
                // alone.
                if(sResponseMessage != null && sResponseMessage.length() != 0) sResponseMessage += " (" + connection.getResponseMessage() + ")";
                else sResponseMessage = connection.getResponseMessage();

                // getErrorStream returns null when the server sent no error body, so the body is
                // appended to the message only when one exists.
                urlStream = connection.getErrorStream();
                if(urlStream != null) {
                    byte[] response = Utility.getBytesFromInputStream(urlStream);
                    sResponseError = new String(response);
                    sResponseMessage += "\r\n" + sResponseError;
                }

                if(sResponseMessage != null && sResponseMessage.length() > 0) {
                    Log.d(TAG, "getInetData(" + sURL + ") error responseCode " + responseCode+ ", responseMessage " + sResponseMessage);
                } else {
                    Log.d(TAG, "getInetData(" + sURL + ") error responseCode " + responseCode);
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "getInetData()", e);
        }

        return bReturnBuffer;
    }

    /**
     * Returns nothing; every outcome is reported through the fields of params, and the method
     * returns early with the fields untouched when params or its URL is missing.
     */
    public static void getInetData(InetParams params) {
        if(params == null) {
            Log.d(TAG, "getInetData() failed, invalid params");
            return;
        }
        if(params.URL == null || params.URL.length() == 0) {
            Log.d(TAG, "getInetData() failed, invalid URL");
            return;
        }
        InputStream urlStream = null;
        String sResponseError = null;
        String sResponseMessage = null;
        String sVerb = params.Verb;
        int responseCode = -1;
        int nBytesRead = 0;
        byte[] buffer = new byte[8192];
        byte[] bPostData = null;

        // PostBinary takes precedence, so a Post string is ignored whenever a binary body is set.
        // The string is encoded with the platform default charset.
        if(params.PostBinary != null) {
            bPostData = params.PostBinary;
        } else {
            if(params.Post != null && params.Post.length() > 0) {
                bPostData = params.Post.getBytes();
            }
        }
        // Clears results from any earlier call on the same object. ResultCode stays 0 when an
        // exception occurs before the status is read, which isStatusSuccess reports as failure.
        params.Result = null;
        params.ResultCode = 0;
        params.ResponseError = null;

        try {
            if(sVerb == null) {
                if(bPostData == null || bPostData.length <= 0) {
                    sVerb = "GET";
                } else {
                    sVerb = "POST";
                }
            }
            URL url = new URL(params.URL);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();

            // Set the HTTP verb
            connection.setRequestMethod(sVerb);

            // We want data returned
            connection.setDoInput(true);
            // As in the other overload, headers in params.Headers are sent only when there is a
            // body.
            if(bPostData != null && bPostData.length > 0) {
                // If we are sending data included it and length
                boolean bHasContentLength = false;
                connection.setDoOutput(true);

                if(params.Headers != null) {
                    for(String sKey : params.Headers.keySet()) {
                        if(sKey == null) continue;
                        connection.setRequestProperty(sKey, params.Headers.get(sKey));
                        if(sKey.equalsIgnoreCase("Content-Length")) bHasContentLength = true;
                    }
                }

                if(params.Headers == null || bHasContentLength == false) {
                    // The length header is added automatically only for a PostBinary body; a body
                    // built from the Post string is sent without this explicit header unless the
                    // caller supplied one.
                    if(params.PostBinary != null && params.PostBinary.length > 0) connection.setRequestProperty("Content-length", Long.toString(bPostData.length));
                }
                connection.setUseCaches (false);
                connection.setDefaultUseCaches (false);
            }

            connection.setReadTimeout(params.TimeoutMS);
            connection.connect();

            // Write the data
            if(bPostData != null && bPostData.length > 0) {
                OutputStream oStr = connection.getOutputStream();
                oStr.write(bPostData);
                oStr.flush();
            }

            try {
                responseCode = connection.getResponseCode();
            } catch(IOException ioError) {
                // -1 marks a status that could not be read; it is still stored into ResultCode and
                // the error branch runs.
                responseCode = -1;
                Log.d(TAG, "getInetData() Exception reading response code: " + ioError.toString());
            }

            // Copy any headers if available
            Map<String, List<String>> mapFields = connection.getHeaderFields();
            // HttpURLConnection reports the status line under a null key, so ResponseHeaders can
            // contain a null key holding that line.
            if(mapFields != null) {
                params.ResponseHeaders = new HashMap<>();
                for (Map.Entry<String, List<String>> entry : mapFields.entrySet()) {
                    if(entry == null) continue;
                    if(entry.getValue() == null || entry.getValue().size() <= 0) continue;
                    params.ResponseHeaders.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            params.ResultCode = responseCode;

            // Only 200 fills Result; every other code, including other 2xx values, goes to the
            // error branch.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                DataInputStream di = new DataInputStream(connection.getInputStream());

                // Create a buffer big enough for the data
                ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(buffer.length);
                nBytesRead = di.read(buffer);
                while (nBytesRead >= 0) {
                    bufferStream.write(buffer, 0, nBytesRead);
                    nBytesRead = di.read(buffer);
                }

                // Convert the ByteArrayOutputStream to ByteArray
                params.Result = bufferStream.toByteArray();
                Log.d(TAG, "getInetData() returning " + params.Result.length + " bytes");
            } else {
                sResponseMessage = "";
                urlStream = connection.getErrorStream();
                if(urlStream != null) {
                    // The raw error bytes are kept in ResponseError for the caller, and a decoded
                    // copy is used only for the log line.
                    byte[] response = params.ResponseError = Utility.getBytesFromInputStream(urlStream);
                    sResponseError = new String(response);
                    sResponseMessage += sResponseError;
                }

                if(sResponseMessage != null && sResponseMessage.length() > 0) {
                    Log.d(TAG, "getInetData(" + params.URL + ") error responseCode " + responseCode+ ", responseMessage " + sResponseMessage);
                } else {
                    Log.d(TAG, "getInetData(" + params.URL + ") error responseCode " + responseCode);
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "getInetData()", e);
        }
    }

    /** Encode a string so that it can be included as a URL parameter. */
    public static String encode(String sText) {
        // If encoding throws, the original text is returned unchanged.
        String sLocalReturn = sText;
        try {
            sLocalReturn = URLEncoder.encode(sText, "UTF-8");
        } catch(Exception e) {
            Log.e(TAG, "encode()" + sText, e);
        }
        return sLocalReturn;
    }

    /** Add a parameter (such as ?name=value&name2=value2) to an existing URL */
    public static String addURLParameter(String sURL, String sName, String sValue, boolean bEncodeValue) {
        String sLocalReturn = sURL;
        if(sURL.length() == 0) return sLocalReturn;
        if(sName.length() == 0) return sLocalReturn;
        // Any "?" already present, even inside a value, makes the separator "&".
        if(sLocalReturn.indexOf("?") >= 0) sLocalReturn += "&";
        else sLocalReturn += "?";
        sLocalReturn += sName;
        // An empty value adds the bare name with no "=", so adding flag gives "...&flag".
        if(sValue.length() > 0) {
            if(bEncodeValue == true) sValue = encode(sValue);
            sLocalReturn += "=" + sValue;
        }
        return sLocalReturn;
    }
}
