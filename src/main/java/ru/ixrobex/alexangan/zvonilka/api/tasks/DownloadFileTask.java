/*
 * Fetches a URL through the chat API task machinery into a given file while reporting byte
 * progress to an outside listener. prepareRequest attaches the file and this task as the progress
 * listener, and each progress event is re-posted to the application handler. cancel sets the
 * request manager's canceled flag.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import java.io.File;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkRequest;

public class DownloadFileTask extends BaseChatApiTask implements NetworkRequest.BytesProgressListener
{
    private String mDownloadUrl;
    private File mInputFile;
    private NetworkRequest.BytesProgressListener mExternalListener;

    public DownloadFileTask(TaskCallback taskCallback, String url, File inputFile, NetworkRequest.BytesProgressListener bytesListener)
    {
        super(taskCallback, null, null);
        mDownloadUrl = url;
        mInputFile = inputFile;
        mExternalListener = bytesListener;
    }

    public void cancel()
    {
        mRequestManager.setCanceled(true);
    }

    @Override
    protected void prepareRequest()
    {
        // The base preparation runs first; the file and this listener are then set on
        // mNetworkRequest.
        super.prepareRequest();
        mNetworkRequest.setInputFile(mInputFile);
        mNetworkRequest.setBytesProgressListener(this);
    }

    @Override
    protected String getUrl()
    {
        return mDownloadUrl;
    }

    @Override
    public boolean isNeedToShowGeneralError()
    {
        return false;
    }

    @Override
    public void onBytesPosted(long postedBytes, long totalBytes)
    {
        // Progress reaches mExternalListener on the thread of sApplicationHandler rather than on
        // the thread that calls this method.
        ZvonilkaApplication.sApplicationHandler.post(() -> mExternalListener.onBytesPosted(postedBytes, totalBytes));
    }
}
