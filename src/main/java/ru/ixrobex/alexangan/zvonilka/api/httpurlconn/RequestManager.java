/*
 * Sends one HTTP request synchronously through HttpURLConnection and packs the outcome into a
 * NetworkResponse. executeRequest chooses how the body is sent from the request's body and
 * attachments, then applies stored cookies and caller headers and connects. It writes a raw or
 * multipart body, streams the reply into the request's input file or into the response body, and
 * stores cookies from the reply. A volatile cancel flag, set from another thread through
 * setCanceled, stops the upload and download loops and stays set until setCanceled(false) is
 * called. I/O failures become synthetic status codes instead of being thrown.
 */
package ru.ixrobex.alexangan.zvonilka.api.httpurlconn;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkRequest.Attachment;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkRequest.BytesProgressListener;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkRequest.FileAttachment;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

/**
 * Performs HTTP requests over HttpURLConnection.
 */
public class RequestManager {

    public static final String TAG = RequestManager.class.getSimpleName();
    /**
     * Both timeouts, in milliseconds, are applied only to raw-body requests; the other modes keep
     * the connection defaults.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * The boundary must match the one declared in the multipart Content-Type header and must not
     * occur inside any part's bytes.
     */
    private static final String BOUNDARY = "*****";
    private static final String CRLF = "\r\n";
    private static final String TWO_HYPHENS = "--";


    private enum BodyMode {
        NO_BODY,
        RAW,
        MULTIPART
    }

    /**
     * Written by setCanceled on another thread and read inside the transfer loops, hence volatile
     * so the loops see the change.
     */
    private volatile boolean mIsCanceled = false;

    private CookieManager mCookieManager;

    public RequestManager() {
        mCookieManager = CookieManager.getInstance();
    }

    /**
     * Executes the request. The method is synchronous.
     *
     * @param networkRequest the request to execute
     * @return a response containing the HTTP status code, message and an optional body entity
     */
    public NetworkResponse executeRequest(final NetworkRequest networkRequest) {
        final NetworkResponse response = new NetworkResponse();
        response.setNetworkRequest(networkRequest);

        HttpURLConnection conn = null;
        OutputStream fileOutputStream = null;
        try {
            List<Attachment> attachments = networkRequest.getAttachments();
            final String url = networkRequest.getUrl();
            final String method = networkRequest.getMethod();
            final String body = networkRequest.getBody();
            BytesProgressListener progressListener = networkRequest.getBytesProgressListener();
            Logger.d(TAG, method + " " + url);

            BodyMode bodyMode;
            // Having both a body and attachments, or neither, sends no body at all.
            if (attachments != null && body == null) {
                /*we are sending a multipart request*/
                bodyMode = BodyMode.MULTIPART;
            } else if (attachments == null && body != null) {
                /*we are sending a body entity*/
                bodyMode = BodyMode.RAW;
            } else {
                bodyMode = BodyMode.NO_BODY;
            }

            final URL requestUrl = new URL(url);
            if(networkRequest.getUrl().contains("answer")){
                Logger.d(TAG, "ANSWERING_STATE : sending answer request");
            }

            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestMethod(method);

            byte[] postData = null;
            if (bodyMode == BodyMode.RAW) {
                // Content-Length counts UTF-8 bytes, not characters: a body of "é" is one char but
                // 2 bytes.
                postData = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
                conn.setRequestProperty("charset", "utf-8");
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                Logger.d(TAG, body);
            } else if (bodyMode == BodyMode.MULTIPART) {
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setDoOutput(true);
                // A chunk length of -1 selects the default chunk size, so the total multipart
                // length need not be known in advance.
                conn.setChunkedStreamingMode(-1);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            }

            // Request properties can only be set before connect, so cookies and headers are
            // applied here.
            mCookieManager.setCookies(conn);

            final Map<String, String> networkHeaders = networkRequest.getHeaders();
            // Caller headers are applied last, and setRequestProperty replaces an existing value,
            // so a caller Content-Type or Content-Length overrides the one set above.
            for (Map.Entry<String, String> entry : networkHeaders.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }

            final long connectStart = System.currentTimeMillis();
            conn.connect();
            Logger.d(TAG, "connect took " + (System.currentTimeMillis() - connectStart));

            final long postStart = System.currentTimeMillis();
            if (bodyMode == BodyMode.RAW) {
                Logger.d(TAG, "body string " + body);
                conn.getOutputStream().write(postData);
            } else if (bodyMode == BodyMode.MULTIPART) {

                final DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // Progress is measured across all attachments together, so currentTotal keeps
                // growing from one part to the next.
                long totalSize = getAttachmentsSizeTotal(attachments);
                long currentTotal = 0;
                for (Attachment attachment : attachments) {
                    dos.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
                    final StringBuilder contentDisposition = new StringBuilder();
                    contentDisposition.append("Content-Disposition: form-data; name=\"").
                            append(attachment.getName()).append("\"");
                    if (attachment instanceof FileAttachment) {
                        contentDisposition.append(";filename=\"").append(((FileAttachment) attachment).getFileName()).
                                append("\"");
                    }
                    contentDisposition.append(CRLF).
                            append("Content-Type: ").append(attachment.getContentType()).append(CRLF).
                            append(CRLF);
                    dos.write(contentDisposition.toString().getBytes(Charset.forName("UTF-8")));

                    byte[] attachmentBytes = attachment.getBytes();
                    // An attachment without bytes (a file that could not be read) fails the
                    // request like a failed write, so it is not sent as an empty part.
                    if (attachmentBytes == null) {
                        throw new IOException("no bytes for attachment " + attachment.getName());
                    }
                    int totalBytes = attachmentBytes.length;
                    int optimalBufferSize;
                    // The chunk size splits each attachment into about 100 writes for progress
                    // reporting. 10,050 bytes gives 100-byte chunks: 100 full writes plus a final
                    // 50. 50 bytes gives 1-byte chunks and 50 writes. An empty attachment gives 0,
                    // and the loop below is skipped.
                    if (totalBytes > 0 && totalBytes < 100) {
                        optimalBufferSize = 1;
                    } else {
                        optimalBufferSize = totalBytes / 100;
                    }
                    int offset = 0;
                    while (offset < totalBytes) {
                        // Cancelling ends this loop for the current part and each later one. Part
                        // headers, the trailing CRLF and the closing boundary are still written,
                        // and the response is still read.
                        if (!mIsCanceled) {
                            int nrOfBytesTransferred = totalBytes - offset < optimalBufferSize ? totalBytes - offset : optimalBufferSize;
                            dos.write(attachmentBytes, offset, nrOfBytesTransferred);
                            currentTotal += nrOfBytesTransferred;
                            // Integer division truncates: 2,999 of 10,000 bytes gives 29.
                            long transferPercentage = 100L * currentTotal / totalSize;
                            offset += nrOfBytesTransferred;
                            Logger.d(TAG, "transferred percentage = " + (int) transferPercentage);
                            if (progressListener != null) {
                                progressListener.onBytesPosted(currentTotal, totalSize);
                            }
                        } else {
                            break;
                        }
                    }
                    dos.writeBytes(CRLF);
                }
                // The closing delimiter carries two trailing hyphens, which ends the multipart
                // body.
                dos.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
                dos.flush();
                dos.close();
            }

            Logger.d(TAG, "post bytes took " + (System.currentTimeMillis() - postStart));

            final long getResponseCodeStart = System.currentTimeMillis();
            int responseCode = conn.getResponseCode();
            Logger.d(TAG, "get response code took = " + (System.currentTimeMillis() - getResponseCodeStart));
            long totalBytesRead = 0;
            InputStream inputStream;
            boolean successful = true;
            // This is -1 when the server gives no length, and download progress is then not
            // reported.
            final long contentLength = conn.getContentLength();
            String responseBody = "";

            // Only 200, 201 and 202 read the normal stream. Any other code, 204 included, reads
            // the error stream, which may be null and then yields an empty body.
            if (responseCode != HttpURLConnection.HTTP_OK &&
                    responseCode != HttpURLConnection.HTTP_ACCEPTED &&
                    responseCode != HttpURLConnection.HTTP_CREATED) {
                inputStream = conn.getErrorStream();
                successful = false;
            } else {
                inputStream = conn.getInputStream();
            }

            final File inputFile = networkRequest.getInputFile();
            // A download file is written only for those success codes. Error replies still land in
            // the response body, and on the file path the body stays null.
            if (inputFile != null && successful) {
                fileOutputStream = new FileOutputStream(inputFile);
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    // A cancelled download stops here and leaves a partially written file, while
                    // the response still carries the server's status code.
                    if (mIsCanceled) {
                        break;
                    }

                    totalBytesRead += bytesRead;
                    // Download progress goes through the same onBytesPosted callback as upload
                    // progress.
                    if(contentLength > 0 && progressListener != null){
                        progressListener.onBytesPosted(totalBytesRead, contentLength);
                    }

                    fileOutputStream.write(buffer, 0, bytesRead);
                }
                fileOutputStream.close();
            } else {
                responseBody = inputStreamToString(inputStream);
                response.setBody(responseBody);
            }

            String message = conn.getResponseMessage();
            conn.disconnect();

            response.setMessage(message);
            response.setResponseCode(responseCode);

            final StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append(String.format("%s %s", method, url)).append("\n");
            if (body != null) {
                msgBuilder.append(body).append("\n");
            }
            msgBuilder.append(String.format("%s %s", responseCode, message)).append("\n");
            msgBuilder.append(responseBody).append("\n");
            logResponse(response, networkRequest.getUrl());

            mCookieManager.storeCookies(conn);

        } catch (IOException e) {
            // The file and the connection are released on failure too; on success they were
            // released above.
            IOUtils.closeQuietly(fileOutputStream);
            // conn is still null when the URL string is malformed or the connection could not be
            // opened.
            if (conn != null) {
                conn.disconnect();
            }
            Logger.d(TAG, Log.getStackTraceString(e));
            String msg = e.getLocalizedMessage();
            // Classification rests only on the exception text. A message containing "Unable to
            // resolve host" gives 599. A MalformedURLException from a bad URL string, also an
            // IOException, gives 600 unless its text holds either phrase. A null message gives
            // 600.
            if (msg != null && (msg.contains("ENETUNREACH") || msg.contains("Unable to resolve host"))) {
                /*no network*/
                response.setResponseCode(NetworkResponse.NETWORK_UNREACHABLE_STATUS_CODE);
            } else {
                /*unknown error*/
                response.setResponseCode(NetworkResponse.UNKNOWN_ERROR_STATUS_CODE);
            }
            // Body and message are both null here when the exception has no message.
            response.setBody(msg);
            response.setMessage(msg);
            logResponse(response, networkRequest.getUrl());
        }

        return response;
    }

    /**
     * executeRequest never clears the flag, so a manager reused after cancelling needs
     * setCanceled(false) first.
     */
    public void setCanceled(boolean isCanceled) {
        mIsCanceled = isCanceled;
    }

    /**
     * Attachments with null bytes count as zero here; executeRequest then fails on such an
     * attachment when it comes to write it.
     */
    private long getAttachmentsSizeTotal(final List<Attachment> attachments) {
        long size = 0;

        for (Attachment attachment : attachments) {
            byte[] attachmentBytes = attachment.getBytes();
            if (attachmentBytes != null) {
                size += attachmentBytes.length;
            }
        }

        return size;
    }

    /**
     * Makes the same stream choice as executeRequest: the error stream for any code other than
     * 200, 201 or 202.
     */
    private InputStream getInputStream(final HttpURLConnection urlConnection, int responseCode) throws IOException {
        InputStream inputStream = null;
        if (responseCode != HttpURLConnection.HTTP_OK &&
                responseCode != HttpURLConnection.HTTP_ACCEPTED &&
                responseCode != HttpURLConnection.HTTP_CREATED) {
            inputStream = urlConnection.getErrorStream();
        } else {
            inputStream = urlConnection.getInputStream();
        }
        return inputStream;
    }


    /**
     * readLine strips line endings and '\n' is appended after each line, so "a\r\nb" becomes
     * "a\nb\n". The reader decodes with the platform default charset, and a null stream gives "".
     */
    private String inputStreamToString(InputStream is) throws IOException {
        if (is != null) {
            final StringBuilder sb = new StringBuilder();
            String line;
            final BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * The body is null when the reply was written to a file.
     */
    private void logResponse(final NetworkResponse response, String requestUrl) {
        Logger.d(TAG, "response for url " + requestUrl);
        Logger.d(TAG, String.format("%d %s", response.getResponseCode(), response.getMessage()));
        Logger.d(TAG, response.getBody());
    }

    /**
     * getHeaderFields maps the status line under a null key, so one entry logs as "Key : null".
     */
    private void logHeaders(final HttpURLConnection conn) {
        final Map<String, List<String>> map = conn.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            Logger.d(TAG, "Key : " + entry.getKey() + " ,Value : " + entry.getValue());
        }
    }
}
