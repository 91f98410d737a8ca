/*
 * Holds the settings of one HTTP request in mutable fields: a caller fills them through setters
 * and addHeader, and the sender reads them back through getters. A request carries either a raw
 * body or a list of attachments. Attachment is one multipart part with a form name, bytes and
 * content type, and FileAttachment adds a filename.
 */
package com.zensavia.avosdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What RequestManager sends: url, method, and either a raw body or multipart attachments, plus
 * headers and a progress listener for posted attachment bytes.
 */
class NetworkRequest {

    /**
     * Receives a running count of posted bytes together with the total.
     */
    interface PostBytesProgressListener {
        void onBytesPosted(long posted, long total);
    }

    static class Attachment {
        private String mName;
        private byte[] mBytes;
        private String mContentType;

        /**
         * Keeps a reference to the array, not a copy, so later changes to it show in the part.
         */
        Attachment(String name, byte[] bytes, String contentType) {
            mName = name;
            mBytes = bytes;
            mContentType = contentType;
        }

        public String getName() {
            return mName;
        }

        public byte[] getBytes() {
            return mBytes;
        }

        public String getContentType() {
            return mContentType;
        }
    }

    /**
     * An attachment sent with a filename in its Content-Disposition.
     */
    static class FileAttachment extends Attachment {
        private String mFileName;

        FileAttachment(String name, byte[] bytes, String contentType, String fileName) {
            super(name, bytes, contentType);
            mFileName = fileName;
        }

        public String getFileName() {
            return mFileName;
        }
    }

    private String mUrl;
    private String mMethod;
    private String mBody;
    /**
     * Never null: RequestManager iterates it for every request.
     */
    private Map<String, String> mHeaders = new HashMap<>();
    /**
     * Null until assigned; getAttachments returns it as is.
     */
    private List<Attachment> mAttachments;
    private PostBytesProgressListener mPostBytesProgressListener;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * A second call with the same name replaces the value. HashMap compares names
     * case-sensitively, so names that differ only in case become two headers.
     */
    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public List<Attachment> getAttachments() {
        return mAttachments;
    }

    public PostBytesProgressListener getPostBytesProgressListener() {
        return mPostBytesProgressListener;
    }
}
