/*
 * Holds at most one WebSocket client at a time for a given URL and forwards its open, text, error
 * and close events to a single callback. connect parses the URL, drops any earlier client and
 * opens a new one with timeouts and automatic reconnection. disconnect closes the client and tells
 * the callback at once. Library events are reposted to the application handler, but the callback
 * from disconnect runs on the caller's thread. sendMessage writes through the current client.
 */
package ru.ixrobex.alexangan.zvonilka.sockets;

import java.net.URI;
import java.net.URISyntaxException;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;

import tech.gusavila92.websocketclient.WebSocketClient;

public class SocketConnection {

    public interface SocketConnectionCallback {
        void onConnected();
        void onDisconnected(int code, String reason);
        void onMessage(String message);
        void onError(Exception ex);
    }

    private WebSocketClient mWebSocketClient;
    private SocketConnectionCallback mSocketConnectionCallback;

    private String mUrl;

    public SocketConnection(String url, SocketConnectionCallback callback) {
        mUrl = url;
        mSocketConnectionCallback = callback;
    }

    public void connect() {
        URI uri;
        try {
            uri = new URI(mUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // An unparsable URL is only printed; no callback fires and any earlier client stays
            // open, since the disconnect below is not reached.
            return;
        }

        // A connection made before is closed, so only one socket hears the server's events; it is
        // reported closed, so nothing is sent as authorised before the new one authorises
        disconnect();

        // Socket events arrive on the client's thread; callbacks are posted to the application handler
        mWebSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen() {
                if (mSocketConnectionCallback != null) {
                    ZvonilkaApplication.sApplicationHandler.post(()->{
                        mSocketConnectionCallback.onConnected();
                    });
                }
            }

            @Override
            public void onTextReceived(String message) {
                ZvonilkaApplication.sApplicationHandler.post(()->{
                    mSocketConnectionCallback.onMessage(message);
                });

            }

            // Binary frames, pings and pongs are ignored; only text reaches the callback.
            @Override
            public void onBinaryReceived(byte[] bytes) {

            }

            @Override
            public void onPingReceived(byte[] bytes) {

            }

            @Override
            public void onPongReceived(byte[] bytes) {

            }

            @Override
            public void onException(Exception e) {
                ZvonilkaApplication.sApplicationHandler.post(()->{
                    mSocketConnectionCallback.onError(e);
                });
            }

            @Override
            public void onCloseReceived() {
                ZvonilkaApplication.sApplicationHandler.post(()->{
                    // The close frame's code and reason are not passed on, so the callback gets 0
                    // and an empty string here.
                    mSocketConnectionCallback.onDisconnected(0, "");
                });
            }
        };
        // Values are milliseconds: 10 s to open, a 60 s read timeout, and 5 s between reconnection
        // attempts.
        mWebSocketClient.setConnectTimeout(10000);
        mWebSocketClient.setReadTimeout(60000);
        mWebSocketClient.enableAutomaticReconnection(5000L);
        mWebSocketClient.connect();
    }

    public void disconnect() {
        if (mWebSocketClient != null) {
            mWebSocketClient.close();
            // Cleared before the callback, so a second disconnect call does nothing and does not
            // report twice.
            mWebSocketClient = null;
            mSocketConnectionCallback.onDisconnected(0, "");
        }
    }

    public void sendMessage(String message) {
        if (mWebSocketClient != null) {
            // Messages are dropped without notice when no client exists, such as before connect or
            // after disconnect.
            mWebSocketClient.send(message);
        }
    }
}
