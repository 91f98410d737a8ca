/*
 * Uploads one file to the chat service's upload endpoint as a single attachment named "file", and
 * relays byte progress to an external listener through the application handler. prepareRequest
 * sets up the whole request and reads the entire file into memory. cancel stops the upload through
 * the request manager.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkRequest;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.ResourceResponse;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

public class UploadFiletask extends BaseChatApiTask implements NetworkRequest.BytesProgressListener {

	private final static String TAG = UploadFiletask.class.getSimpleName();

	private File mFile;
	private NetworkRequest.BytesProgressListener mExternalListner;

	public UploadFiletask(TaskCallback callback, File uploadFile, NetworkRequest.BytesProgressListener bytesProgressListener) {
		// No request params are passed; the body comes only from the attachment built in
		// prepareRequest.
		super(callback, null, ResourceResponse.class);
		this.mFile = uploadFile;
		this.mExternalListner = bytesProgressListener;
    }

	@Override
    protected void prepareRequest() {
        mNetworkRequest.setMethod(getMethodType());
        mNetworkRequest.setUrl(getUrl());
        // This task registers itself as the progress listener, so it can forward every update to
        // the external listener.
        mNetworkRequest.setBytesProgressListener(this);
        NetworkRequest.FileAttachment fileAttachment = new NetworkRequest.FileAttachment("file", fileToBytes(mFile), "", mFile.getName());
        List<NetworkRequest.Attachment> attachments = new ArrayList<NetworkRequest.Attachment>();
        attachments.add(fileAttachment);
        mNetworkRequest.setAttachments(attachments);
    }

    /**
     * Reads the whole file into a byte array. On an IOException it logs the stack trace and
     * returns null, and that null becomes the attachment's content.
     */
    private byte[] fileToBytes(File file) {
    	byte[] bytes = null;
        try (FileInputStream inputStream = new FileInputStream(file)) {
			bytes = IOUtils.toByteArray(inputStream);
		} catch (IOException e) {
			Logger.e(TAG, Log.getStackTraceString(e));
		}
        return bytes;
	}

    public void cancel() {
	    // Only sets the request manager's canceled flag; nothing else here reacts to the cancel.
	    mRequestManager.setCanceled(true);
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
        super.internalHandleSuccessfulResult(networkResponse);
    }

    @Override
    public void onBytesPosted(long bytesPosted, long totalBytes) {
		// Each update is posted to the application handler, so the external listener runs on that
		// handler's thread rather than on the caller's.
		ZvonilkaApplication.sApplicationHandler.post(() -> mExternalListner.onBytesPosted(bytesPosted, totalBytes));
    }

    @Override
    protected String getMethodType() {
        return "POST";
    }

    @Override
    protected String getUrl() {
        return "https://im.chat-service.example/upload";
    }

    @Override
    public boolean isNeedToShowGeneralError() {
        return false;
    }

}
