/*
 * Lazily builds one shared chat connection to a fixed WebSocket address and turns its socket
 * callbacks into ChatConnectionEvent posts on the default EventBus. Callers get it through
 * getInstance, then call connect, sendMessage and disconnect, which pass straight to the single
 * SocketConnection made in the constructor. Subscribers hear of connects, disconnects and each
 * received text through events, while errors are only logged.
 */
package ru.ixrobex.alexangan.zvonilka.sockets;

import org.greenrobot.eventbus.EventBus;

import ru.ixrobex.alexangan.zvonilka.events.ChatConnectionEvent;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

public class ChatSocketConnection implements SocketConnection.SocketConnectionCallback {

    private static final String TAG = ChatSocketConnection.class.getSimpleName();
    /**
     * Created by the first getInstance call and never reset afterwards.
     */
    private static ChatSocketConnection sInstance;

    private final String URL = "ws://im.messenger.example:8500/";

    private SocketConnection mSocketConnection;

    public static ChatSocketConnection getInstance() {
        if (sInstance == null) {
            sInstance = new ChatSocketConnection();
        }
        return sInstance;
    }

    private ChatSocketConnection() {
        mSocketConnection = new SocketConnection(URL, this);
    }

    public void connect() {
        mSocketConnection.connect();
    }

    public void disconnect() {
        mSocketConnection.disconnect();
    }

    public void sendMessage(String string) {
        Logger.d(TAG, "sending message \n" + string);
        mSocketConnection.sendMessage(string);
    }

    @Override
    public void onConnected() {
        Logger.d(TAG, "connected");
        EventBus.getDefault().post(new ChatConnectionEvent(ChatConnectionEvent.CONNECTED));
    }

    @Override
    public void onDisconnected(int code, String reason) {
        // Code and reason reach only the log; the event carries just DISCONNECTED, so subscribers
        // cannot tell a server close from a local disconnect call.
        Logger.d(TAG, "disconnected code = " + code + " reason = " + reason);
        EventBus.getDefault().post(new ChatConnectionEvent(ChatConnectionEvent.DISCONNECTED));
    }

    @Override
    public void onMessage(String message) {
        Logger.d(TAG, "received message = \n" + message);
        EventBus.getDefault().post(new ChatConnectionEvent(message));
    }

    @Override
    public void onError(Exception ex) {
        Logger.d(TAG, "connection error = " + ex);
    }
}
