/*
 * Performs one blocking HTTP request described by a NetworkRequest and packs the result into a
 * NetworkResponse. makeRequest picks a body mode and configures the HttpURLConnection. It adds
 * stored cookies and the request's own headers, connects, and writes either UTF-8 JSON bytes or a
 * multipart form with progress callbacks. It then reads the status and body and passes the
 * connection back to CookieManager to store cookies. IO failures are not thrown to the caller;
 * they become a response with code 599 or 600.
 */
package com.zensavia.avosdk;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

class RequestManager {

    public static final String TAG = RequestManager.class.getSimpleName();
    private final static String CRLF = "\r\n";
    private final static String TWO_HYPHENS = "--";
    /**
     * Boundary text between multipart parts: each part opens with "--*****", and the body closes
     * with "--*****--".
     */
    private final static String BOUNDARY = "*****";
    /**
     * Timeouts are in milliseconds and are set only in DIRECT mode, so other requests keep the
     * connection's defaults.
     */
    private static final int CONNECT_TIMEOUT = 40000;
    private static final int READ_TIMEOUT = 40000;

    private enum BodyMode {NO_BODY, DIRECT, MULTIPART}

    private CookieManager mCookieManager;

    public RequestManager() {
        mCookieManager = CookieManager.getInstance();

    }

    public NetworkResponse makeRequest(NetworkRequest networkRequest) {
        NetworkResponse networkResponse = new NetworkResponse();
        HttpURLConnection con = null;

        try {
            List<NetworkRequest.Attachment> attachments = networkRequest.getAttachments();
            String urlString = networkRequest.getUrl();
            String requestMethod = networkRequest.getMethod();
            String strBody = networkRequest.getBody();

            Util.debugLog(TAG, requestMethod + " " + urlString);

            // Only attachments gives MULTIPART and only a body string gives DIRECT. Having both or
            // neither leaves NO_BODY, and then nothing is written.
            BodyMode bodyMode = BodyMode.NO_BODY;
            byte[] directEntityBytes = null;

            if (attachments != null && strBody == null) {
                bodyMode = BodyMode.MULTIPART;
            } else if (attachments == null && strBody != null) {
                bodyMode = BodyMode.DIRECT;
            }

            URL url = new URL(urlString);

            con = (HttpURLConnection) url
                    .openConnection();
            OutputStream os;
            con.setRequestMethod(requestMethod);

            if (bodyMode == BodyMode.DIRECT) {
                // Content-Length counts UTF-8 bytes rather than characters, so each "é" in the
                // body adds 2 to it.
                directEntityBytes = strBody.getBytes("UTF-8");
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Content-Length", String.valueOf(directEntityBytes.length));
                con.setRequestProperty("charset", "utf-8");

                con.setDoOutput(true);
                con.setConnectTimeout(CONNECT_TIMEOUT);
                con.setReadTimeout(READ_TIMEOUT);

                Util.debugLog(TAG, strBody);

            } else if (bodyMode == BodyMode.MULTIPART) {
                con.setUseCaches(false);
                con.setDoOutput(true);
                // Passing -1 lets the connection choose its default chunk length, so the total
                // size need not be known before streaming.
                con.setChunkedStreamingMode(-1);

                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("Cache-Control", "no-cache");
                con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            }

            // set cookie

            mCookieManager.setCookies(con);

            // set other headers
            Map<String, String> headers = networkRequest.getHeaders();
            // Caller headers are applied after the mode's own headers, so a caller header with the
            // same name, such as Content-Type, replaces the earlier value.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                con.setRequestProperty(entry.getKey(), entry.getValue());
            }

            long connectAndHeadersTime = System.currentTimeMillis();
            // Every request property must be set before this point, because HttpURLConnection
            // rejects changes once it is connected.
            con.connect();
            Util.debugLog(TAG, "connect took " + (System.currentTimeMillis() - connectAndHeadersTime));

            long postBodyTime = System.currentTimeMillis();
            if (bodyMode == BodyMode.DIRECT) {
                os = con.getOutputStream();
                if (directEntityBytes != null) {
                    os.write(directEntityBytes);
                }
            } else if (bodyMode == BodyMode.MULTIPART) {
                DataOutputStream outputStream = new DataOutputStream(con.getOutputStream());
                // The total over all attachments is the progress denominator, so percentages and
                // listener calls describe the whole upload, not the current part.
                long allSize = getAttachmentsSizeTotal(attachments);
                long doneSize = 0;
                NetworkRequest.PostBytesProgressListener postBytesProgressListener = networkRequest.getPostBytesProgressListener();
                for (NetworkRequest.Attachment a : attachments) {
                    outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
                    StringBuilder strContent = new StringBuilder();
                    // The part header reads like: Content-Disposition: form-data;
                    // name="x";filename="y". It is followed by Content-Type and a blank line
                    // before the data.
                    strContent.append("Content-Disposition: form-data; name=\"").append(a.getName()).append("\"");
                    if (a instanceof NetworkRequest.FileAttachment) {
                        strContent.append(";filename=\"").append(((NetworkRequest.FileAttachment) a).getFileName()).append("\"");
                    }
                    strContent.append(CRLF);
                    strContent.append("Content-Type: ").append(a.getContentType()).append(CRLF);
                    strContent.append(CRLF);
                    outputStream.write(strContent.toString().getBytes(Charset.forName("UTF-8")));
                    byte[] attachmentBytes = a.getBytes();

                    // Each attachment is written in about 100 slices, so 250 bytes gives chunkSize
                    // 2 and 125 writes. A part under 100 bytes goes one byte per write, so small
                    // parts still report progress. An empty part gives chunkSize 0, and the loop
                    // does not run.
                    int endIndex = attachmentBytes.length;
                    int chunkSize = 0;
                    if (endIndex > 0 && endIndex < 100) {
                        chunkSize = 1;
                    } else {
                        chunkSize = endIndex / 100;
                    }
                    int end_index = endIndex;
                    int copyLength;
                    int doneIndex = 0;
                    int percent_done = 0;
                    while (doneIndex < endIndex) {
                        // The last slice is cut to what remains: 1055 bytes gives chunkSize 10, so
                        // there are 105 slices of 10 followed by one of 5.
                        copyLength = (end_index - doneIndex) > chunkSize ? chunkSize : (end_index - doneIndex);
                        outputStream.write(attachmentBytes, doneIndex, copyLength);
                        doneSize += copyLength;
                        doneIndex += copyLength;
                        // doneSize counts bytes from every attachment written so far, so 300 of
                        // 1000 total gives 30.
                        percent_done = (int) ((100 * doneSize) / allSize);
                        Util.debugLog(TAG, "transferred percentage = " + percent_done);
                        if (postBytesProgressListener != null) {
                            postBytesProgressListener.onBytesPosted(doneSize, allSize);
                        }
                    }
                    outputStream.writeBytes(CRLF);
                }
                // The closing boundary carries two trailing hyphens, which marks the end of the
                // multipart body.
                outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
                outputStream.flush();
                outputStream.close();
            }

            Util.debugLog(TAG, "post bytes took " + (System.currentTimeMillis() - postBodyTime));

            long getResponseCodeTime = System.currentTimeMillis();
            // This waits for the server's status line; any unsent body is sent first, and the read
            // timeout bounds the wait.
            int responseCode = con.getResponseCode();
            Util.debugLog(TAG, "get response code took = " + (System.currentTimeMillis() - getResponseCodeTime));
            String message = con.getResponseMessage();
            InputStream is = getInputStream(con, responseCode);
            String body = inputStreamToString(is);
            // The body is read in full before disconnect, because disconnect releases the
            // connection and its streams.
            con.disconnect();
            networkResponse.setBody(body);
            networkResponse.setMessage(message);
            networkResponse.setResponseCode(responseCode);
            logResponse(networkResponse);

            // store cookies after response received
            mCookieManager.storeCookies(con);
        } catch (IOException ioException) {
            // Disconnecting releases the socket, and with it a body stream the failure left open.
            if (con != null) {
                con.disconnect();
            }
            Util.debugLog(TAG, Log.getStackTraceString(ioException));
            String exceptionMessage = ioException.getLocalizedMessage();
            // The error is classified by type and message text. An unreachable network or an
            // unresolved host gives 599, and everything else gives 600. The body holds that
            // message, which may be null.
            if (ioException instanceof UnknownHostException || exceptionMessage != null &&
                    (exceptionMessage.contains("ENETUNREACH") ||
                            exceptionMessage.contains("Unable to resolve host"))) {
                networkResponse.setResponseCode(NetworkResponse.NETWORK_UNREACHABLE_STATUS_CODE);
            } else {
                networkResponse.setResponseCode(NetworkResponse.UNKNOWN_ERROR_STATUS_CODE);
            }
            networkResponse.setBody(exceptionMessage);
        }

        return networkResponse;
    }

    private long getAttachmentsSizeTotal(List<NetworkRequest.Attachment> attachments) {
        long ret = 0;
        for (NetworkRequest.Attachment a : attachments) {
            byte[] b = a.getBytes();
            if (b != null) {
                ret += b.length;
            }
        }
        return ret;
    }

    /**
     * Only 200, 201 and 202 read the normal stream. Any other code, including 204 or a redirect,
     * reads the error stream, which is null when the server sent no body.
     */
    private InputStream getInputStream(HttpURLConnection con, int responseCode) throws IOException {
        InputStream inputStream = null;
        switch (responseCode) {
            case 200:
            case 202:
            case 201:
                inputStream = con.getInputStream();
                break;
            default:
                inputStream = con.getErrorStream();
                break;

        }
        return inputStream;
    }

    private String inputStreamToString(InputStream is) throws IOException {
        // the error stream is null when the server sent no body
        if (is == null) {
            return "";
        }
        String str;
        // readLine drops each line terminator and a '\n' is appended in its place, so "a\r\nb"
        // comes back as "a\nb\n".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder buffer = new StringBuilder();
        while ((str = reader.readLine()) != null) {
            buffer.append(str).append('\n');
        }
        return buffer.toString();
    }

    private void logResponse(NetworkResponse networkResponse) {
        // Logged as the code followed by the message, as in "200 OK"; the message may be null.
        Util.debugLog(TAG, String.format("%d %s",
                networkResponse.getResponseCode(),
                networkResponse.getMessage()
        ));
        Util.debugLog(TAG, networkResponse.getBody());
    }

    private void logHeaders(HttpURLConnection con) {
        // Each header name is logged with its list of values, and HttpURLConnection reports the
        // status line under a null key.
        Map<String, List<String>> headers = con.getHeaderFields();
        for (Map.Entry entry : headers.entrySet()) {
            Util.debugLog(TAG, "Key : " + entry.getKey()
                    + " ,Value : " + entry.getValue());
        }
    }
}
