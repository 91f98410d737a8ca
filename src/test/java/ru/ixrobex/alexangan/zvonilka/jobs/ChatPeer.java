/*
 * Acts as a second chat user beside the app under test. The constructor logs in over REST and
 * keeps the session; every later REST call sends it as a cookie, and every socket request carries
 * it inside its JSON. The socket opens on the first send, and each frame it receives is sorted:
 * frames with an "event" key go to events, all others to mReplies. send matches replies to
 * requests by order, so requests must go out one at a time, each awaiting its reply. awaitEvent
 * takes pushed events out of events one by one.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.content.Intent;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;

import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.managers.ChatManager;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.utils.SHA1;
import servers.Portal;

/** A second chat user for the chat tests: the chat REST API over HTTPS and an own websocket. */
final class ChatPeer {

    final Portal.Account account;
    /**
     * Session id from the login reply, sent as the REST cookie and in the "session" object of
     * every socket request.
     */
    private final String mSession;
    /**
     * Replies to socket requests in arrival order; send takes one per request, so a reply left
     * unread would be paired with the next request and fail its url check.
     */
    private final BlockingQueue<JsonObject> mReplies = new LinkedBlockingQueue<>();
    /**
     * Pushed events; awaitEvent removes each one it returns, and anything not awaited stays here.
     */
    final Queue<JsonObject> events = new ConcurrentLinkedQueue<>();
    /**
     * Null until the first send opens the socket.
     */
    private WebSocketClient mSocket;

    ChatPeer(String displayName) {
        this(TestSupport.newAccount(displayName));
    }

    /** Logs this account in to the chat (another device of a user the app may also run as). */
    ChatPeer(Portal.Account account) {
        this.account = account;
        JsonObject login = new JsonObject();
        login.addProperty("sip_number", account.login);
        login.addProperty("username", String.valueOf(account.extensionId));
        // The password goes to the server as its SHA1 hash; the username is the extension id as
        // text.
        login.addProperty("password", SHA1.sha1(account.password));
        login.addProperty("device_type", "Android");
        login.addProperty("device_id", "peer");
        login.addProperty("device_token", "peer");
        // A login reply other than 200 fails the test here, before any other call can run without
        // a session.
        mSession = rest("/user/login", login).get("session").getAsString();
    }

    /** Starts the app signed in as this account (with an empty phone book) and waits for the chat socket. */
    static MainActivity openApp(Portal.Account me, Intent intent) {
        // Signs in before the activity is built, so the app starts with this account.
        TestSupport.signIn(me);
        AccountSupport.phoneBook();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.waitFor("chat authorised", () -> ChatManager.getInstance().getConnectionState() == ChatManager.State.AUTHORIZED);
        return main;
    }

    /** POSTs the body (GET when null) to the chat REST API as this user; the reply must be 200. */
    JsonObject rest(String path, JsonObject body) {
        try {
            HttpURLConnection c = call(path, body);
            // The path is the assertion message, so a failure names the request that failed.
            assertEquals(path, 200, c.getResponseCode());
            // Reads the whole body as UTF-8; a reply that is not a JSON object throws.
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The HTTP status of a GET as this user. */
    int status(String path) {
        try {
            // Unlike rest, any status is returned without an assertion, so a test can check an
            // error code.
            return call(path, null).getResponseCode();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private HttpURLConnection call(String path, JsonObject body) throws IOException {
        // With no body the connection keeps HttpURLConnection's default GET; nothing is sent until
        // the caller reads the response.
        HttpURLConnection c = (HttpURLConnection) new URL("https://im.chat-api.example" + path).openConnection();
        c.setRequestProperty("Cookie", "session=" + mSession);
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // Opening the output stream sends the request, with the JSON body in UTF-8.
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    /** A conversation this user creates, with the given users invited over the socket. */
    long createChat(String title, Portal.Account... invited) {
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        long id = rest("/conversation/create", body).getAsJsonObject("conversation").get("id").getAsLong();
        StringBuilder users = new StringBuilder();
        for (Portal.Account account : invited) {
            // Joins quoted logins with commas; two accounts with logins a and b give "a","b", and
            // no accounts give an empty list.
            users.append(users.length() == 0 ? "" : ",").append('"').append(account.login).append('"');
        }
        // The invite goes over the socket, not REST, and must get status 200.
        assertEquals(200, send("/conversation/member/invite/" + id, "{\"users\":[" + users + "]}"));
        return id;
    }

    /** Sends a socket request (data: JSON or null) and returns the status of its reply. */
    int send(String url, String data) {
        if (mSocket == null) {
            connect();
        }
        // Frame shape: url, then data only when given, then the session; url, data and session are
        // inserted as they are, with no escaping.
        mSocket.send("{\"url\":\"" + url + "\"" + (data == null ? "" : ",\"data\":" + data)
                + ",\"session\":{\"session\":\"" + mSession + "\"}}");
        try {
            // Waits up to 10 s for the next reply.
            JsonObject reply = mReplies.poll(10, TimeUnit.SECONDS);
            assertEquals(url, reply.get("response").getAsString());
            // The status is read from the reply's data object.
            return reply.getAsJsonObject("data").get("status").getAsInt();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    void write(long conversation, String text) {
        // The text goes between quotes as it is; a random id_local makes every message distinct,
        // so the server's copy can be found by it.
        assertEquals(200, send("/conversation/write/" + conversation,
                "{\"content\":\"" + text + "\",\"attachments\":[],\"id_local\":\"" + java.util.UUID.randomUUID() + "\"}"));
    }

    /** Uploads a file as the app does (multipart, one part "file") and writes it to the conversation. */
    void writeFile(long conversation, String fileName, byte[] bytes) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://im.chat-service.example/upload").openConnection();
            c.setRequestProperty("Cookie", "session=" + mSession);
            // The fixed boundary must match the delimiters written below.
            c.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // One part named "file" carrying the file name, then a blank line, the raw bytes
                // and the closing boundary.
                out.write(("--*****\r\nContent-Disposition: form-data; name=\"file\";filename=\"" + fileName
                        + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.write("\r\n--*****--\r\n".getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
            // The upload reply holds the stored resource id under resource.resource.
            String resource = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("resource").get("resource").getAsString();
            // Posts a message with empty content and the uploaded resource as its only attachment.
            assertEquals(200, send("/conversation/write/" + conversation, "{\"content\":\"\",\"attachments\":[\"" + resource
                    + "\"],\"id_local\":\"" + java.util.UUID.randomUUID() + "\"}"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first pushed event not yet taken whose path contains the text (running the app meanwhile). */
    JsonObject awaitEvent(String path) {
        // A one-slot array carries the match out of the lambda.
        JsonObject[] found = new JsonObject[1];
        TestSupport.waitFor("event " + path, () -> {
            for (JsonObject e : events) {
                // remove returns true only for the call that actually takes the event, so each
                // event is returned once.
                if (e.get("event").getAsString().contains(path) && events.remove(e)) {
                    found[0] = e;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    void close() {
        // A peer that never sent a request has no socket to close.
        if (mSocket != null) {
            mSocket.close();
        }
    }

    private void connect() {
        mSocket = new WebSocketClient(URI.create("ws://im.messenger.example:8500/")) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                JsonElement json = JsonParser.parseString(message);
                (json.getAsJsonObject().has("event") ? events : mReplies).add(json.getAsJsonObject());
            }

            // Close and error do nothing here; a broken socket shows up only as a failed wait in
            // send or awaitEvent.
            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        try {
            // Fails unless the handshake completes within 10 s.
            assertTrue(mSocket.connectBlocking(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // mSocket is already set, so this send does not connect again; the server must answer the
        // "/" request with 200 before others go out.
        assertEquals(200, send("/", null));
    }
}
