// Stands in for tech.gusavila92.websocketclient.WebSocketClient 1.2.x (no registry serves it): the members the app calls, handed on to Java-WebSocket's client.
package tech.gusavila92.websocketclient;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * Callbacks run on the client's own threads. connect() returns at once; after a dropped connection
 * (IOException, read timeout) onException is called and, when enabled, a new connection is made after
 * the wait; a close frame from the server calls onCloseReceived and ends it. close() stops all callbacks.
 */
public abstract class WebSocketClient {

    private final URI mUri;
    private int mConnectTimeout;
    private int mReadTimeout;
    private long mReconnectionWait = -1;
    private volatile boolean mClosed;
    private volatile Connection mConnection;

    public WebSocketClient(URI uri) {
        mUri = uri;
    }

    public abstract void onOpen();

    public abstract void onTextReceived(String message);

    public abstract void onBinaryReceived(byte[] data);

    public abstract void onPingReceived(byte[] data);

    public abstract void onPongReceived(byte[] data);

    public abstract void onException(Exception e);

    public abstract void onCloseReceived();

    public void setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }

    public void enableAutomaticReconnection(long waitTimeBeforeReconnection) {
        mReconnectionWait = waitTimeBeforeReconnection;
    }

    public void connect() {
        open();
    }

    /** Queued until the handshake is done; a queue belongs to one connection and is lost when it drops. */
    public void send(String message) {
        Connection connection = mConnection;
        if (connection != null) {
            connection.sendQueued(message);
        }
    }

    public synchronized void close() {
        mClosed = true;
        if (mConnection != null) {
            mConnection.close();
        }
    }

    private synchronized void open() {
        if (mClosed) {
            return;
        }
        Connection connection = new Connection();
        mConnection = connection;
        try {
            Socket socket = "wss".equals(mUri.getScheme()) ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            socket.setSoTimeout(mReadTimeout);
            connection.setSocket(socket);
        } catch (IOException e) {
            dropped(connection, e);
            return;
        }
        connection.connect();
    }

    private void dropped(Connection connection, Exception e) {
        if (mClosed || connection != mConnection) {
            return;
        }
        onException(e);
        if (mReconnectionWait >= 0) {
            Thread reconnection = new Thread(() -> {
                try {
                    Thread.sleep(mReconnectionWait);
                    open();
                } catch (InterruptedException ignored) {
                }
            });
            reconnection.setDaemon(true);
            reconnection.start();
        }
    }

    private class Connection extends org.java_websocket.client.WebSocketClient {
        private final List<String> mQueue = new ArrayList<>();
        private boolean mOpen;
        private Exception mError;

        Connection() {
            super(mUri, new Draft_6455(), null, mConnectTimeout);
            // Java-WebSocket otherwise pings every 60 seconds and drops a connection that answers
            // with no pong; 0 turns that check off, so a silent server is noticed only through the
            // read timeout set on the socket in open().
            setConnectionLostTimeout(0);
        }

        private boolean live() {
            return !mClosed && this == mConnection;
        }

        synchronized void sendQueued(String message) {
            if (!mOpen) {
                mQueue.add(message);
                return;
            }
            try {
                send(message);
            } catch (WebsocketNotConnectedException ignored) {
                // dropped: the message goes with the connection
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            synchronized (this) {
                mOpen = true;
                for (String message : mQueue) {
                    send(message);
                }
                mQueue.clear();
            }
            if (live()) {
                WebSocketClient.this.onOpen();
            }
        }

        @Override
        public void onMessage(String message) {
            if (live()) {
                onTextReceived(message);
            }
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            if (live()) {
                onBinaryReceived(toArray(bytes));
            }
        }

        @Override
        public void onWebsocketPing(WebSocket conn, Framedata f) {
            super.onWebsocketPing(conn, f);
            if (live()) {
                onPingReceived(toArray(f.getPayloadData()));
            }
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata f) {
            if (live()) {
                onPongReceived(toArray(f.getPayloadData()));
            }
        }

        @Override
        public void onError(Exception ex) {
            mError = ex;
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (remote && code != CloseFrame.ABNORMAL_CLOSE) {
                if (live()) {
                    onCloseReceived();
                }
            } else {
                dropped(this, mError != null ? mError : new IOException("connection lost: " + reason));
            }
        }

        private byte[] toArray(ByteBuffer buffer) {
            byte[] bytes = new byte[buffer.remaining()];
            buffer.duplicate().get(bytes);
            return bytes;
        }
    }
}
