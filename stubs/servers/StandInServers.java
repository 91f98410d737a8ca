// Stands in for the servers the app talks to: starts the HTTPS stand-in (portal, billing, chat REST and files, SDK backend) on 127.0.0.1:443 and the chat websocket on 127.0.0.1:8500.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {

    /** System property with the path of the PKCS12 keystore (made by the build) that holds the stand-ins' certificate. */
    public static final String KEYSTORE_PROPERTY = "servers.keystore";
    public static final String KEYSTORE_PASSWORD = "changeit";

    private static boolean sStarted;

    private StandInServers() {
    }

    /** Starts both servers once; later calls do nothing. Binding port 443 needs root. */
    public static synchronized void start() {
        if (sStarted) {
            return;
        }
        try (InputStream in = new FileInputStream(System.getProperty(KEYSTORE_PROPERTY))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server.createContext("/", StandInServers::route);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            ChatStandIn.startSocket();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers did not start", e);
        }
        sStarted = true;
    }

    /** Registers a client with one SIP account whose contact is the phone (with or without '+'). */
    public static Portal.Account createAccount(String displayName, String phone) {
        return Portal.createAccount(displayName, phone);
    }

    /** The code the app asks the user for after a callback request to this contact: the last 4 digits of its cid_number. */
    public static String callbackCode(String contact) {
        return Portal.callbackCode(contact);
    }

    /** Installs what decides on topup, upgradeServicePackage and appendAddon; the default refuses (HTTP 402). */
    public static void setPaymentHook(Portal.PaymentHook hook) {
        Portal.setPaymentHook(hook);
    }

    /** How many open chat sockets of this user the chat server has authorised. */
    public static int authorisedChatSockets(long extensionId) {
        return ChatStandIn.authorisedSockets(extensionId);
    }

    /** The activation code the SDK backend issued to this phone at register, or null. */
    public static String sdkActivationCode(String phone) {
        return SdkBackend.activationCode(phone);
    }

    /** Adds a record to the call history the SDK backend hands to this phone. */
    public static void addSdkCall(String phone, String dialedNumber, int billSec, String type) {
        SdkBackend.addCall(phone, dialedNumber, billSec, type);
    }

    /** Start command: runs the servers with one account and prints its credentials. */
    public static void main(String[] args) {
        start();
        Portal.Account account = createAccount("Demo User", args.length > 0 ? args[0] : "+4915112345678");
        System.out.println("stand-in servers running; account login " + account.client.username
                + " password " + account.client.password + " (SIP " + account.login + ")");
    }

    private static void route(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        try {
            if (Portal.HOSTS.contains(host)) {
                Portal.handle(exchange);
            } else if (ChatStandIn.HOSTS.contains(host)) {
                ChatStandIn.handle(exchange);
            } else if (SdkBackend.HOST.equals(host)) {
                SdkBackend.handle(exchange);
            } else {
                reply(exchange, 404, "{}");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "{}");
        } finally {
            exchange.close();
        }
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    static void reply(HttpExchange exchange, int code, String json) throws IOException {
        reply(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A refused request: the HTTP (or socket) status and the text the reply carries. */
    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String text) {
            super(text);
            this.code = code;
        }
    }
}
