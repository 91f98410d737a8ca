// Stands in for the portal and billing REST servers (portal.voip-portal.example, portal.billing-service.example and the company host company.voip-portal.example).
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import servers.StandInServers.Refusal;

public final class Portal {

    static final Set<String> HOSTS = new HashSet<>(Arrays.asList("portal.voip-portal.example",
            "portal.billing-service.example", "company.voip-portal.example"));
    static final String SIP_DOMAIN = "sip.voip-portal.example";
    static final String COMPANY_DOMAIN = "company.voip-portal.example";
    private static final String CURRENCY = "EUR";
    private static final String E = "/admin/plugin/fs_manager/endpoint/";
    private static final String O = "/plugin/fs_order/application_controller/";
    // number prefix, country, rate per minute
    private static final String[][] RATES = {{"1", "United States", "0.01"}, {"33", "France", "0.02"},
            {"44", "United Kingdom", "0.02"}, {"49", "Germany", "0.02"}, {"7", "Russia", "0.05"}};
    // plan credit, price id, price, name, German name
    private static final String[][] PACKAGES = {{"100", "7", "9.99", "Basic", "Basis"}, {"500", "8", "39.99", "Business", "Firma"}};
    // addon id, addon group id, price id, price, city, number prefix
    private static final String[][] DIDS = {{"1", "1", "11", "5.0", "Berlin", "4930"}, {"2", "1", "12", "6.0", "London", "4420"}};

    /** Decides on a purchase (path and form params of topup, upgradeServicePackage, appendAddon). */
    public interface PaymentHook {
        boolean pay(String path, Map<String, String> params);
    }

    public static class Client {
        public final String clientId;
        public final String username;
        public final String password;
        final String name;
        final String email;
        final List<Account> accounts = new ArrayList<>();

        Client(String clientId, String username, String password, String name, String email) {
            this.clientId = clientId;
            this.username = username;
            this.password = password;
            this.name = name;
            this.email = email;
        }
    }

    /** A SIP account (extension) of a client. */
    public static class Account {
        public final Client client;
        public final long extensionId;
        public final String login;
        public final String password;
        public final String domain = SIP_DOMAIN;
        /** Phone number without '+'. */
        public volatile String contact;
        public volatile String displayName;
        /** The device_token sent at the last login (where the pushes would go). */
        public volatile String deviceToken;
        final String time;
        public volatile boolean receivesCalls = true;
        double balance;
        int plan;
        final List<String[]> dids = new ArrayList<>(); // name, number, status

        Account(Client client, long extensionId, String login, String password, String contact, String time) {
            this.client = client;
            this.extensionId = extensionId;
            this.login = login;
            this.password = password;
            this.contact = contact;
            this.displayName = client.name;
            this.time = time;
        }
    }

    private static final Map<String, Client> sClients = new LinkedHashMap<>(); // by client id
    private static final Map<Long, Account> sAccounts = new LinkedHashMap<>(); // by extension id
    private static final Map<String, String> sCidNumbers = new HashMap<>(); // contact -> last cid_number
    private static final Random sRandom = new Random();
    private static PaymentHook sPaymentHook = (path, params) -> false;
    private static long sLastId = 100;

    private Portal() {
    }

    static synchronized Account createAccount(String displayName, String phone) {
        Client client = newClient(displayName, "user" + (sLastId + 1) + "@mail.example");
        return newAccount(client, phone.replace("+", ""));
    }

    static synchronized String callbackCode(String contact) {
        String cid = sCidNumbers.get(contact.replace("+", ""));
        return cid == null ? null : cid.substring(cid.length() - 4);
    }

    static synchronized void setPaymentHook(PaymentHook hook) {
        sPaymentHook = hook;
    }

    static synchronized Account bySipLogin(String login) {
        for (Account account : sAccounts.values()) {
            if (account.login.equals(login)) {
                return account;
            }
        }
        return null;
    }

    static synchronized Account byExtensionId(long extensionId) {
        return sAccounts.get(extensionId);
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(new String(StandInServers.body(exchange), StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        int code = 200;
        try {
            JsonElement data;
            synchronized (Portal.class) {
                data = answer(path, params);
            }
            if (path.equals(E + "rate")) {
                reply = data.getAsJsonObject();
            } else {
                reply.addProperty("status", "success");
                reply.add("data", data);
            }
        } catch (Refusal refusal) {
            code = refusal.code;
            reply.addProperty("status", "error");
            reply.addProperty("data", refusal.getMessage());
        }
        StandInServers.reply(exchange, code, reply.toString());
    }

    private static JsonElement answer(String path, Map<String, String> p) throws Refusal {
        Account account;
        JsonArray list = new JsonArray();
        switch (path) {
            case O + "createClient":
                if (isEmpty(p.get("email"))) {
                    throw new Refusal(400, "email is required");
                }
                for (Client client : sClients.values()) {
                    if (client.email.equals(p.get("email"))) {
                        throw new Refusal(400, "A client with this email already exists");
                    }
                }
                Client client = newClient((p.get("first_name") + " " + p.get("last_name")).trim(), p.get("email"));
                JsonObject registration = new JsonObject();
                registration.addProperty("client_id", client.clientId);
                registration.addProperty("username", client.username);
                registration.addProperty("password", client.password);
                return registration;
            case O + "appendService":
                Client owner = sClients.get(p.get("client_id"));
                if (owner == null || isEmpty(p.get("mobile_phone"))) {
                    throw new Refusal(400, "Unknown client");
                }
                JsonObject service = new JsonObject();
                service.addProperty("extension_id", newAccount(owner, p.get("mobile_phone")).extensionId);
                return service;
            case E + "auth":
                for (Account sip : client(p.get("username"), p.get("password")).accounts) {
                    JsonObject item = new JsonObject();
                    item.addProperty("extension_id", sip.extensionId);
                    item.addProperty("login", sip.login);
                    item.addProperty("password", sip.password);
                    item.addProperty("domain", sip.domain);
                    item.addProperty("contact", sip.contact);
                    item.addProperty("time", sip.time);
                    list.add(item);
                }
                return list;
            case E + "auth_extension":
                account = account(p);
                if (!account.login.equals(p.get("username"))) {
                    throw new Refusal(400, "Wrong extension_id or password");
                }
                JsonObject domain = new JsonObject();
                domain.addProperty("domain", COMPANY_DOMAIN);
                return domain;
            case E + "login":
                account = account(p);
                if (!isEmpty(p.get("contact"))) {
                    account.contact = p.get("contact");
                }
                account.receivesCalls = "0".equals(p.get("status"));
                account.deviceToken = p.get("device_token");
                JsonObject login = new JsonObject();
                login.addProperty("endpoint_id", "ep" + account.extensionId);
                login.addProperty("display_name", account.displayName);
                login.addProperty("currency", CURRENCY);
                login.addProperty("contact", account.contact);
                return login;
            case E + "balance":
                account = account(p);
                JsonObject balance = new JsonObject();
                balance.addProperty("balance", String.format(Locale.US, "%.2f", account.balance));
                balance.addProperty("plan", String.valueOf(account.plan));
                return balance;
            case E + "rate":
                account(p);
                String number = String.valueOf(p.get("number"));
                String[] rate = number.length() <= 6 ? new String[] {"", "", "0"} : null; // internal number
                for (String[] row : RATES) {
                    if (number.length() > 6 && number.startsWith(row[0]) && (rate == null || row[0].length() > rate[0].length())) {
                        rate = row;
                    }
                }
                if (rate == null) {
                    throw new Refusal(400, "No rate for " + number);
                }
                JsonObject rateReply = new JsonObject();
                rateReply.addProperty("rate", rate[2]);
                rateReply.addProperty("country", rate[1]);
                rateReply.addProperty("currency", CURRENCY);
                return rateReply;
            case E + "callback":
                if (p.containsKey("username")) {
                    client(p.get("username"), p.get("password"));
                } else {
                    account(p);
                }
                if (isEmpty(p.get("contact")) || String.valueOf(p.get("cid_number")).length() < 4) {
                    throw new Refusal(400, "contact and cid_number are required");
                }
                sCidNumbers.put(p.get("contact"), p.get("cid_number"));
                return null;
            case E + "settings":
                account(p).displayName = p.get("cid_name");
                return null;
            case E + "setstatus":
                account(p).receivesCalls = "0".equals(p.get("status"));
                return null;
            case E + "getcontacts":
                account(p);
                for (String phone : String.valueOf(p.get("contacts")).split(",")) {
                    for (Account sip : sAccounts.values()) {
                        if (!isEmpty(sip.contact) && phone.replace("+", "").equals(sip.contact)) {
                            JsonObject synced = new JsonObject();
                            synced.addProperty("contact", phone);
                            synced.addProperty("login", sip.login);
                            list.add(synced);
                        }
                    }
                }
                return list;
            case E + "topup":
                account = account(p);
                double amount = Double.parseDouble(p.get("amount"));
                pay(path, p);
                account.balance += amount;
                return null;
            case O + "getAvailableServiceUpgrades":
                account = account(p);
                for (String[] row : PACKAGES) {
                    if (Integer.parseInt(row[0]) > account.plan) {
                        JsonObject name = new JsonObject();
                        name.addProperty("lang", "en");
                        name.addProperty("name", row[3]);
                        JsonObject german = new JsonObject();
                        german.addProperty("lang", "de");
                        german.addProperty("name", row[4]);
                        JsonObject pricing = new JsonObject();
                        pricing.addProperty("id", row[1]);
                        pricing.addProperty("price", row[2]);
                        pricing.addProperty("currency", CURRENCY);
                        JsonObject upgrade = new JsonObject();
                        JsonArray names = array(name);
                        names.add(german);
                        upgrade.add("names", names);
                        upgrade.addProperty("plan_credit", Integer.parseInt(row[0]));
                        upgrade.add("pricing", array(pricing));
                        list.add(upgrade);
                    }
                }
                return list;
            case O + "upgradeServicePackage":
                account = account(p);
                String[] servicePackage = find(PACKAGES, 1, p.get("price_id"));
                pay(path, p);
                account.plan = Integer.parseInt(servicePackage[0]);
                return null;
            case O + "getDIDs":
                for (String[] did : extension(p).dids) {
                    JsonObject mine = new JsonObject();
                    mine.addProperty("name", did[0]);
                    mine.addProperty("number", did[1]);
                    mine.addProperty("status", did[2]);
                    list.add(mine);
                }
                return list;
            case O + "getAvailableDIDs":
                account = extension(p);
                for (String[] row : DIDS) {
                    boolean owned = false;
                    for (String[] did : account.dids) {
                        owned |= did[0].equals(row[4]);
                    }
                    if (!owned) {
                        list.add(availableDid(row));
                    }
                }
                return list;
            case O + "appendAddon":
                account = account(p);
                String[] addon = find(DIDS, 0, p.get("addon_id"));
                if (!addon[2].equals(p.get("price_id"))) {
                    throw new Refusal(400, "Unknown price_id");
                }
                pay(path, p);
                account.dids.add(new String[] {addon[4], addon[5] + (1000000 + sRandom.nextInt(9000000)), "active"});
                return null;
            default:
                throw new Refusal(404, "Not found");
        }
    }

    private static Client newClient(String name, String email) {
        String id = String.valueOf(++sLastId);
        Client client = new Client(id, "user" + id, randomText(8), name, email);
        sClients.put(id, client);
        return client;
    }

    private static Account newAccount(Client client, String contact) {
        long extensionId = ++sLastId;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Account account = new Account(client, extensionId, String.valueOf(7000 + extensionId), randomText(10),
                contact, format.format(new Date()));
        if (isEmpty(account.displayName)) {
            account.displayName = account.login;
        }
        client.accounts.add(account);
        sAccounts.put(extensionId, account);
        return account;
    }

    private static Client client(String username, String password) throws Refusal {
        for (Client client : sClients.values()) {
            if (client.username.equals(username) && client.password.equals(password)) {
                return client;
            }
        }
        throw new Refusal(400, "Wrong username or password");
    }

    /** The account of extension_id, when password is the SHA1 of its SIP password (and login, if sent, its SIP login). */
    private static Account account(Map<String, String> p) throws Refusal {
        Account account = extension(p);
        if (!sha1(account.password).equals(p.get("password")) || p.containsKey("login") && !account.login.equals(p.get("login"))) {
            throw new Refusal(400, "Wrong extension_id or password");
        }
        return account;
    }

    private static Account extension(Map<String, String> p) throws Refusal {
        Account account = null;
        try {
            account = sAccounts.get(Long.parseLong(p.get("extension_id")));
        } catch (NumberFormatException ignored) {
        }
        if (account == null) {
            throw new Refusal(400, "Wrong extension_id or password");
        }
        return account;
    }

    private static void pay(String path, Map<String, String> p) throws Refusal {
        if (!sPaymentHook.pay(path, p)) {
            throw new Refusal(402, "Payment required");
        }
    }

    private static String[] find(String[][] table, int column, String value) throws Refusal {
        for (String[] row : table) {
            if (row[column].equals(value)) {
                return row;
            }
        }
        throw new Refusal(400, "Unknown " + (table == PACKAGES ? "price_id" : "addon_id"));
    }

    private static JsonObject availableDid(String[] row) {
        JsonObject name = new JsonObject();
        name.addProperty("name", row[4]);
        JsonObject pricing = new JsonObject();
        pricing.addProperty("price", Double.parseDouble(row[3]));
        pricing.addProperty("currency", CURRENCY);
        pricing.addProperty("price_id", row[2]);
        pricing.addProperty("id", row[2]);
        JsonObject did = new JsonObject();
        did.add("names", array(name));
        did.add("pricing", array(pricing));
        did.add("pricings", array(pricing));
        did.addProperty("addon_id", row[0]);
        did.addProperty("addon_group_id", row[1]);
        return did;
    }

    private static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static JsonArray array(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static String randomText(int length) {
        String symbols = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(symbols.charAt(sRandom.nextInt(symbols.length())));
        }
        return text.toString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
