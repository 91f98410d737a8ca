// Stands in for the SIP SDK's backend (https://sdk-backend.example/, com.zensavia.avosdk).
package servers;

import avo1.zensavia.com.avosdk.BuildConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class SdkBackend {

    static final String HOST = "sdk-backend.example";

    private static class Phone {
        String code;
        boolean activated;
        String sipPassword;
        final List<JsonObject> calls = new ArrayList<>();
    }

    private static final Map<String, Phone> sPhones = new HashMap<>(); // by phone number as sent
    private static final Random sRandom = new Random();

    private SdkBackend() {
    }

    static synchronized String activationCode(String phone) {
        Phone entry = sPhones.get(phone);
        return entry == null ? null : entry.code;
    }

    static synchronized void addCall(String phone, String dialedNumber, int billSec, String type) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject call = new JsonObject();
        call.addProperty("Id", UUID.randomUUID().toString());
        call.addProperty("PartnerAccountName", dialedNumber);
        call.addProperty("DialedNumber", dialedNumber);
        call.addProperty("BillSec", billSec);
        call.addProperty("PriceValue", 0.02f * ((billSec + 59) / 60));
        call.addProperty("EndUstamp", now);
        call.addProperty("StartStamp", now - billSec);
        call.addProperty("Type", type);
        Phone partner = sPhones.get(dialedNumber);
        call.addProperty("AvoUser", partner != null && partner.activated ? 1 : 0);
        sPhones.computeIfAbsent(phone, p -> new Phone()).calls.add(call);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject in = JsonParser.parseString(new String(StandInServers.body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        String phone = text(in, "PhoneNumber");
        if (!token(phone).equals(exchange.getRequestHeaders().getFirst("X-Token"))) {
            error(exchange, 400, "Invalid token provided");
            return;
        }
        Phone entry = sPhones.get(phone);
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/register")) {
            entry = sPhones.computeIfAbsent(phone, p -> new Phone());
            entry.code = String.valueOf(1000 + sRandom.nextInt(9000));
            JsonObject reply = new JsonObject();
            reply.addProperty("UserPassword", UUID.randomUUID().toString().substring(0, 8));
            StandInServers.reply(exchange, 200, reply.toString());
        } else if (path.equals("/users")) {
            if (entry == null || entry.code == null) {
                error(exchange, 401, "Unregistered");
            } else if (!entry.code.equals(text(in, "ActivationCode"))) {
                error(exchange, 400, "Invalid activation code provided");
            } else {
                entry.activated = true;
                entry.sipPassword = UUID.randomUUID().toString().substring(0, 12);
                StandInServers.reply(exchange, 200, settings(phone, entry).toString());
            }
        } else if (entry == null || !entry.activated) {
            error(exchange, 401, "Unregistered");
        } else if (path.equals("/server")) {
            StandInServers.reply(exchange, 200, settings(phone, entry).toString());
        } else if (path.equals("/contacts/update")) {
            JsonArray contacts = in.has("Contacts") ? in.getAsJsonArray("Contacts") : new JsonArray();
            JsonObject registered = new JsonObject();
            for (JsonElement contact : contacts) {
                Phone other = sPhones.get(contact.getAsString().replaceAll("[^0-9+#*]", ""));
                if (other != null && other.activated) {
                    registered.addProperty(contact.getAsString(), 1);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("ContactsCount", contacts.size());
            reply.add("RegisteredContacts", registered);
            StandInServers.reply(exchange, 200, reply.toString());
        } else if (path.equals("/calls")) {
            long since = 0;
            try {
                since = Long.parseLong(text(in, "EndUstamp"));
            } catch (NumberFormatException ignored) {
            }
            JsonArray calls = new JsonArray();
            for (JsonObject call : entry.calls) {
                if (call.get("EndUstamp").getAsLong() > since) {
                    calls.add(call);
                }
            }
            StandInServers.reply(exchange, 200, calls.toString());
        } else {
            error(exchange, 404, "Not found");
        }
    }

    /** GetParamsResponse / ConfirmCodeResponse JSON: where the SIP, STUN and TURN servers are, and the SIP credentials. */
    private static JsonObject settings(String phone, Phone entry) {
        JsonObject settings = new JsonObject();
        settings.addProperty("SipServer", "sip-server.example");
        settings.addProperty("SipPort", 5060);
        settings.addProperty("StunServer", "");
        settings.addProperty("StunPort", 0);
        settings.addProperty("DeactivationCode", entry.code);
        settings.addProperty("TurnServer", "");
        settings.addProperty("TurnPort", 0);
        settings.addProperty("TurnUser", "");
        settings.addProperty("TurnPass", "");
        settings.addProperty("ExpireTime", System.currentTimeMillis() / 1000 + 365L * 24 * 3600);
        settings.add("RedirectNumbers", new JsonArray());
        settings.addProperty("Username", phone.replace("+", ""));
        settings.addProperty("AsteriskSecret", entry.sipPassword);
        return settings;
    }

    /** What the SDK sends as X-Token: Base64(SHA-512(API_SECRET + PhoneNumber)). */
    private static String token(String phone) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest((BuildConfig.API_SECRET + phone).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange exchange, int code, String text) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", text);
        StandInServers.reply(exchange, code, reply.toString());
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
