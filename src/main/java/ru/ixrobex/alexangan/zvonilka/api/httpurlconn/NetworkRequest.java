package ru.ixrobex.alexangan.zvonilka.api.httpurlconn;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What RequestManager sends: url, method, and either a raw body or multipart attachments, plus
 * headers, an optional file that a successful response is streamed into and a progress listener.
 */
public class NetworkRequest {

    /**
     * Reports bytes posted (multipart upload) or read (download into the input file).
     */
    public interface BytesProgressListener {
        void onBytesPosted(long posted, long total);
    }

    public static class Attachment {
        private String mName;
        private byte[] mBytes;
        private String mContentType;

        protected Attachment(String name, byte[] bytes, String contentType) {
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
    public static class FileAttachment extends Attachment {
        private String mFileName;

        public FileAttachment(String name, byte[] bytes, String contentType, String fileName) {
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
    private List<Attachment> mAttachments;
    private BytesProgressListener mBytesProgressListener;
    private File mInputFile;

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

    public List<Attachment> getAttachments() {
        return mAttachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        mAttachments = attachments;
    }

    public BytesProgressListener getBytesProgressListener() {
        return mBytesProgressListener;
    }

    public void setBytesProgressListener(BytesProgressListener bytesProgressListener) {
        mBytesProgressListener = bytesProgressListener;
    }

    public File getInputFile() {
        return mInputFile;
    }

    public void setInputFile(File inputFile) {
        mInputFile = inputFile;
    }
}
