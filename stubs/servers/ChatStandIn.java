// Stands in for the chat service: its REST API (im.chat-api.example, im.chat-service.example, uploaded files) and its websocket (im.messenger.example, here 127.0.0.1:8500).
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import servers.StandInServers.Refusal;

final class ChatStandIn extends WebSocketServer {

    static final Set<String> HOSTS = new HashSet<>(Arrays.asList("im.chat-api.example", "im.chat-service.example"));
    private static final String FILES_URL = "https://im.chat-service.example/files/";
    private static final Pattern REST_ID_PATH = Pattern.compile("/(conversation|conversation/update|conversation/delete|conversation/history|message/delete)/(\\d+)");
    private static final Pattern SOCKET_PATH = Pattern.compile("/conversation/(write|read|member/join|member/invite|member/remove)/(\\d+)(?:/(\\d+))?");

    private static class Resource {
        final String id;
        final String url;
        final byte[] bytes;

        Resource(String id, String url, byte[] bytes) {
            this.id = id;
            this.url = url;
            this.bytes = bytes;
        }
    }

    private static class Message {
        long id;
        long user;
        long conversation;
        long date;
        String localId;
        String content;
        final List<String> attachments = new ArrayList<>();
    }

    private static class Conversation {
        long id;
        long creator;
        long dateCreated;
        String title = "";
        String avatar;
        final Map<Long, String> members = new LinkedHashMap<>(); // user id -> "joined" | "invited"
        final Map<Long, Long> unread = new HashMap<>();
        final List<Message> messages = new ArrayList<>();
    }

    private static final Map<String, Portal.Account> sSessions = new HashMap<>();
    private static final Map<Long, String> sAvatars = new HashMap<>(); // user id -> resource id
    private static final Map<String, Resource> sResources = new HashMap<>();
    private static final Map<Long, Conversation> sConversations = new LinkedHashMap<>();
    private static long sLastId;
    private static long sLastDate; // messages are dated in the order written, one millisecond apart at least

    private final CountDownLatch mStarted = new CountDownLatch(1);

    private ChatStandIn() {
        super(new InetSocketAddress("127.0.0.1", 8500));
        setReuseAddr(true);
        setConnectionLostTimeout(30);
    }

    private static ChatStandIn sSocketServer;

    static void startSocket() throws InterruptedException {
        ChatStandIn server = new ChatStandIn();
        sSocketServer = server;
        server.start();
        if (!server.mStarted.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("chat websocket stand-in did not start");
        }
    }

    // ---- REST ----

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            Resource resource;
            synchronized (ChatStandIn.class) {
                resource = sResources.get(path.split("/")[2]);
            }
            if (resource == null) {
                StandInServers.reply(exchange, 404, "{\"status\":404}");
            } else {
                StandInServers.reply(exchange, 200, "application/octet-stream", resource.bytes);
            }
            return;
        }
        byte[] body = StandInServers.body(exchange);
        JsonObject reply;
        int code = 200;
        try {
            synchronized (ChatStandIn.class) {
                reply = answer(exchange, path, body);
            }
        } catch (Refusal refusal) {
            code = refusal.code;
            reply = new JsonObject();
        }
        reply.addProperty("status", code);
        StandInServers.reply(exchange, code, reply.toString());
    }

    private static JsonObject answer(HttpExchange exchange, String path, byte[] body) throws Refusal {
        JsonObject reply = new JsonObject();
        JsonObject in = path.equals("/upload") || body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.equals("/user/login")) {
            Portal.Account account = Portal.bySipLogin(text(in, "sip_number"));
            if (account == null || !String.valueOf(account.extensionId).equals(text(in, "username"))
                    || !Portal.sha1(account.password).equals(text(in, "password"))) {
                throw new Refusal(401, "");
            }
            String session = UUID.randomUUID().toString();
            sSessions.put(session, account);
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
            reply.add("user", user(account));
            reply.addProperty("session", session);
            return reply;
        }
        Portal.Account me = sSessions.get(cookie(exchange, "session"));
        if (me == null) {
            throw new Refusal(401, "");
        }
        Matcher idPath = REST_ID_PATH.matcher(path);
        if (path.equals("/user/update")) {
            String avatar = text(in, "avatar");
            if (avatar != null) {
                if (!sResources.containsKey(avatar)) {
                    throw new Refusal(404, "");
                }
                sAvatars.put(me.extensionId, avatar);
            }
            reply.add("user", user(me));
        } else if (path.startsWith("/user/")) {
            Portal.Account account = Portal.bySipLogin(path.substring("/user/".length()));
            if (account == null) {
                throw new Refusal(404, "");
            }
            reply.add("user", user(account));
        } else if (path.equals("/conversation/list")) {
            JsonArray list = new JsonArray();
            for (Conversation conversation : sConversations.values()) {
                if (conversation.members.containsKey(me.extensionId)) {
                    list.add(json(conversation, me.extensionId));
                }
            }
            reply.add("conversations", list);
        } else if (path.equals("/conversation/create")) {
            Conversation conversation = new Conversation();
            conversation.id = ++sLastId;
            conversation.creator = me.extensionId;
            conversation.dateCreated = System.currentTimeMillis();
            conversation.title = text(in, "title") == null ? "" : text(in, "title");
            conversation.members.put(me.extensionId, "joined");
            sConversations.put(conversation.id, conversation);
            reply.add("conversation", json(conversation, me.extensionId));
        } else if (path.equals("/upload")) {
            reply.add("resource", json(upload(exchange, body)));
        } else if (idPath.matches()) {
            long id = Long.parseLong(idPath.group(2));
            if (idPath.group(1).equals("message/delete")) {
                deleteMessage(id, me.extensionId);
                return reply;
            }
            Conversation conversation = sConversations.get(id);
            if (conversation == null || !conversation.members.containsKey(me.extensionId)) {
                throw new Refusal(404, "");
            }
            switch (idPath.group(1)) {
                case "conversation/update":
                    String avatar = text(in, "avatar");
                    if (avatar != null && !sResources.containsKey(avatar)) {
                        throw new Refusal(404, "");
                    }
                    conversation.title = text(in, "title") == null ? conversation.title : text(in, "title");
                    conversation.avatar = avatar == null ? conversation.avatar : avatar;
                    reply.add("conversation", json(conversation, me.extensionId));
                    break;
                case "conversation/delete":
                    sConversations.remove(id);
                    break;
                case "conversation/history":
                    JsonArray messages = new JsonArray();
                    for (Message message : conversation.messages) {
                        messages.add(json(message));
                    }
                    reply.add("messages", messages);
                    break;
                default:
                    reply.add("conversation", json(conversation, me.extensionId));
            }
        } else {
            throw new Refusal(404, "");
        }
        return reply;
    }

    private static void deleteMessage(long id, long userId) throws Refusal {
        for (Conversation conversation : sConversations.values()) {
            for (Iterator<Message> it = conversation.messages.iterator(); it.hasNext(); ) {
                Message message = it.next();
                if (message.id == id && conversation.members.containsKey(userId)) {
                    if (message.user != userId) {
                        throw new Refusal(403, "");
                    }
                    it.remove();
                    return;
                }
            }
        }
        throw new Refusal(404, "");
    }

    /** Reads the one part of the app's multipart body (boundary from Content-Type) and keeps its bytes. */
    private static Resource upload(HttpExchange exchange, byte[] body) throws Refusal {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            throw new Refusal(400, "");
        }
        byte[] delimiter = ("\r\n--" + contentType.substring(b + "boundary=".length())).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        int end = indexOf(body, delimiter, start);
        if (start < 4 || end < 0) {
            throw new Refusal(400, "");
        }
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, 0, start, StandardCharsets.UTF_8));
        String fileName = name.find() ? name.group(1) : "file";
        String id = UUID.randomUUID().toString();
        try {
            Resource resource = new Resource(id, FILES_URL + id + "/" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"),
                    Arrays.copyOfRange(body, start, end));
            sResources.put(id, resource);
            return resource;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
        }
        return null;
    }

    // ---- websocket ----

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject request = JsonParser.parseString(text).getAsJsonObject();
        String url = text(request, "url");
        JsonObject data = new JsonObject();
        int status = 200;
        try {
            synchronized (ChatStandIn.class) {
                answer(conn, String.valueOf(url), request, data);
            }
        } catch (Refusal refusal) {
            status = refusal.code;
            data = new JsonObject();
        }
        data.addProperty("status", status);
        JsonObject reply = new JsonObject();
        reply.addProperty("response", url);
        reply.add("data", data);
        conn.send(reply.toString());
    }

    private void answer(WebSocket conn, String url, JsonObject request, JsonObject reply) throws Refusal {
        if (url.equals("/")) {
            JsonElement session = request.has("session") && request.get("session").isJsonObject()
                    ? request.getAsJsonObject("session").get("session") : null;
            Portal.Account account = session == null || session.isJsonNull() ? null : sSessions.get(session.getAsString());
            if (account == null) {
                throw new Refusal(401, "");
            }
            conn.setAttachment(account);
            return;
        }
        Portal.Account me = conn.getAttachment();
        if (me == null) {
            throw new Refusal(401, "");
        }
        Matcher path = SOCKET_PATH.matcher(url);
        if (!path.matches() || path.group(1).equals("member/remove") == (path.group(3) == null)) {
            throw new Refusal(404, "");
        }
        Conversation conversation = sConversations.get(Long.parseLong(path.group(2)));
        if (conversation == null) {
            throw new Refusal(404, "");
        }
        if (!conversation.members.containsKey(me.extensionId)) {
            throw new Refusal(403, "");
        }
        JsonObject data = request.has("data") && request.get("data").isJsonObject() ? request.getAsJsonObject("data") : new JsonObject();
        JsonObject event = new JsonObject();
        switch (path.group(1)) {
            case "write":
                Message message = new Message();
                message.id = ++sLastId;
                message.user = me.extensionId;
                message.conversation = conversation.id;
                message.date = sLastDate = Math.max(System.currentTimeMillis(), sLastDate + 1);
                message.localId = text(data, "id_local") == null ? UUID.randomUUID().toString() : text(data, "id_local");
                message.content = text(data, "content");
                if (data.has("attachments") && data.get("attachments").isJsonArray()) {
                    for (JsonElement attachment : data.getAsJsonArray("attachments")) {
                        message.attachments.add(attachment.getAsString());
                    }
                }
                conversation.messages.add(message);
                for (Long member : conversation.members.keySet()) {
                    if (member != me.extensionId) {
                        conversation.unread.put(member, conversation.unread.getOrDefault(member, 0L) + 1);
                    }
                }
                reply.add("message", json(message));
                event.add("message", json(message));
                break;
            case "read":
                conversation.unread.remove(me.extensionId);
                event.addProperty("conversationId", conversation.id);
                event.add("user", user(me));
                break;
            case "member/join":
                conversation.members.put(me.extensionId, "joined");
                event.add("user", user(me));
                break;
            case "member/invite":
                List<Long> invited = new ArrayList<>();
                if (data.has("users") && data.get("users").isJsonArray()) {
                    for (JsonElement sip : data.getAsJsonArray("users")) {
                        Portal.Account account = Portal.bySipLogin(sip.getAsString());
                        if (account != null && !conversation.members.containsKey(account.extensionId)) {
                            conversation.members.put(account.extensionId, "invited");
                            invited.add(account.extensionId);
                        }
                    }
                }
                event.add("from", user(me));
                push(invited, url, event);
                return;
            default: // member/remove
                long userId = Long.parseLong(path.group(3));
                if (!conversation.members.containsKey(userId)) {
                    throw new Refusal(404, "");
                }
                if (userId != me.extensionId && me.extensionId != conversation.creator) {
                    throw new Refusal(403, "");
                }
                conversation.members.remove(userId);
                conversation.unread.remove(userId);
                return;
        }
        List<Long> others = new ArrayList<>(conversation.members.keySet());
        others.remove(Long.valueOf(me.extensionId));
        push(others, url, event);
    }

    /** How many open sockets of this user are authorised, that is get the events pushed to the user. */
    static int authorisedSockets(long user) {
        return sSocketServer.authorised(Collections.singletonList(user)).size();
    }

    /** Sends {"event":url,"data":data} to every authorised socket of these users. */
    private void push(Collection<Long> users, String url, JsonObject data) {
        JsonObject event = new JsonObject();
        event.addProperty("event", url);
        event.add("data", data);
        for (WebSocket socket : authorised(users)) {
            try {
                socket.send(event.toString());
            } catch (WebsocketNotConnectedException closedMeanwhile) {
                // the user's socket closed after it was looked up: the others still get the event
            }
        }
    }

    /** The open sockets the server has authorised for one of these users. */
    private List<WebSocket> authorised(Collection<Long> users) {
        List<WebSocket> sockets = new ArrayList<>();
        for (WebSocket socket : getConnections()) {
            Portal.Account account = socket.getAttachment();
            if (account != null && users.contains(account.extensionId) && socket.isOpen()) {
                sockets.add(socket);
            }
        }
        return sockets;
    }

    // ---- JSON of the chat entities ----

    private static JsonObject user(Portal.Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.extensionId);
        user.addProperty("username", String.valueOf(account.extensionId));
        user.addProperty("display_name", account.displayName == null || account.displayName.isEmpty() ? account.login : account.displayName);
        user.addProperty("sip_number", account.login);
        if (sAvatars.containsKey(account.extensionId)) {
            user.add("avatar", json(sResources.get(sAvatars.get(account.extensionId))));
        }
        return user;
    }

    private static JsonObject json(Resource resource) {
        JsonObject json = new JsonObject();
        json.addProperty("resource", resource.id);
        json.addProperty("url", resource.url);
        return json;
    }

    private static JsonObject json(Message message) {
        JsonObject json = new JsonObject();
        json.addProperty("id_local", message.localId);
        json.addProperty("id", message.id);
        json.addProperty("content", message.content);
        json.addProperty("user", message.user);
        json.addProperty("conversation", message.conversation);
        json.addProperty("date_created", message.date);
        json.addProperty("date_updated", message.date);
        JsonArray attachments = new JsonArray();
        for (String id : message.attachments) {
            if (sResources.containsKey(id)) {
                attachments.add(json(sResources.get(id)));
            }
        }
        json.add("attachments", attachments);
        return json;
    }

    private static JsonObject json(Conversation conversation, long me) {
        JsonObject json = new JsonObject();
        json.addProperty("id", conversation.id);
        json.addProperty("title", conversation.title);
        if (conversation.avatar != null) {
            json.add("avatar", json(sResources.get(conversation.avatar)));
        }
        Message last = conversation.messages.isEmpty() ? null : conversation.messages.get(conversation.messages.size() - 1);
        if (last != null) {
            json.add("last_message", json(last));
        }
        JsonArray members = new JsonArray();
        for (Map.Entry<Long, String> entry : conversation.members.entrySet()) {
            Portal.Account account = Portal.byExtensionId(entry.getKey());
            JsonObject member = new JsonObject();
            member.addProperty("memberId", conversation.id + "-" + entry.getKey());
            member.addProperty("status", entry.getValue());
            member.addProperty("rank", entry.getKey() == conversation.creator ? "admin" : "member");
            member.add("user", user(account));
            member.addProperty("userId", entry.getKey());
            member.addProperty("userSipNumber", account.login);
            member.addProperty("conversation", conversation.id);
            members.add(member);
        }
        json.add("members", members);
        json.addProperty("unread", conversation.unread.getOrDefault(me, 0L));
        json.addProperty("date_created", conversation.dateCreated);
        json.addProperty("date_updated", last == null ? conversation.dateCreated : last.date);
        return json;
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
