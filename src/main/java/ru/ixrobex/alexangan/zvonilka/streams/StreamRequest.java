/*
 * Sends one JSON request over the chat socket and hands a single reply, or an empty result after
 * 10 seconds, to a callback. The constructor builds the parameters from the path, the data and the
 * current session, and registers with EventBus, so the instance hears ChatConnectionEvent messages
 * from creation. send stores the callback, writes the JSON and schedules the timeout on the
 * application handler. Whichever comes first, a matching reply in onEvent or the timeout,
 * unregisters the instance.
 */
package ru.ixrobex.alexangan.zvonilka.streams;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.events.ChatConnectionEvent;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.sockets.ChatSocketConnection;
import ru.ixrobex.alexangan.zvonilka.streams.entities.StreamRequestParams;
import ru.ixrobex.alexangan.zvonilka.streams.entities.StreamResponseEntity;
import ru.ixrobex.alexangan.zvonilka.utils.GsonFactory;

public class StreamRequest {

    private String mServiceUrl;
    private StreamRequestParams mStreamRequestParams;
    private Callback mCallback;
    /**
     * Set by onEvent on a matching reply; the delayed task reads it so no empty result follows a
     * real reply.
     */
    private boolean mReceivedResponse;

    public interface Callback {
        void onResponse(StreamResponseEntity streamResponseEntity);
    }

    public StreamRequest(String serviceUrl, Object streamData) {
        mServiceUrl = serviceUrl;
        mStreamRequestParams = new StreamRequestParams(mServiceUrl,
                streamData,
                UserStore.getInstance().getSession());
        EventBus.getDefault().register(this);
    }

    public void send(Callback callback) {
        mCallback = callback;
        ChatSocketConnection.getInstance().sendMessage(GsonFactory.createSimpleGson().toJson(mStreamRequestParams));
        // Without a response in time, stop listening and report an empty result
        ZvonilkaApplication.sApplicationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mReceivedResponse) {
                    EventBus.getDefault().unregister(StreamRequest.this);
                    if (mCallback != null) {
                        StreamResponseEntity streamResponseEntity = new StreamResponseEntity();
                        // An empty data object rather than null, so callers reading getData() on a
                        // timeout get a value.
                        streamResponseEntity.setData(new StreamResponseEntity.StreamResponseData());
                        mCallback.onResponse(streamResponseEntity);
                    }
                }
            }
        }, 10000);
    }

    /**
     * Any response whose field contains mServiceUrl counts as this request's reply, unless a request
     * narrows it down.
     */
    protected boolean isReply(StreamResponseEntity streamResponseEntity) {
        // Matching is by substring, so with mServiceUrl "/conversation" a reply naming
        // "/conversation/read/" also matches.
        return streamResponseEntity.getResponse().contains(mServiceUrl);
    }

    @Subscribe
    public void onEvent(ChatConnectionEvent event) {
        String message = event.getMessage();
        // Null, empty or messages without the word "response" are skipped before any JSON parsing.
        if (!TextUtils.isEmpty(message) && message.contains("response")) {
            StreamResponseEntity streamResponseEntity = GsonFactory.createChatApiGson().fromJson(message, StreamResponseEntity.class);
            if (isReply(streamResponseEntity)) {
                mReceivedResponse = true;
                EventBus.getDefault().unregister(this);
                if (mCallback != null) {
                    mCallback.onResponse(streamResponseEntity);
                }
            }
        }
    }
}
