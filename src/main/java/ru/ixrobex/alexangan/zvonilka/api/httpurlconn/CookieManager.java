package ru.ixrobex.alexangan.zvonilka.api.httpurlconn;

import android.text.TextUtils;

import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One in-memory cookie store shared by all hosts: every cookie a response sets is sent with every
 * later request. Tasks run on several threads, so access is synchronized.
 */
public class CookieManager {

    private static CookieManager sInstance;

    /**
     * Cookie name to "name=value"; a newer cookie with the same name replaces the older one.
     */
    private final Map<String, String> mCookies = new LinkedHashMap<>();

    public static synchronized CookieManager getInstance() {
        if (sInstance == null) {
            sInstance = new CookieManager();
        }
        return sInstance;
    }

    /**
     * Must run before the connection connects.
     */
    public synchronized void setCookies(HttpURLConnection conn) {
        if (!mCookies.isEmpty()) {
            conn.setRequestProperty("Cookie", TextUtils.join("; ", mCookies.values()));
        }
    }

    /**
     * Runs after the response was read (and the connection disconnected), so it reads the
     * connection's cached header fields.
     */
    public synchronized void storeCookies(HttpURLConnection conn) {
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    for (HttpCookie cookie : HttpCookie.parse(value)) {
                        mCookies.put(cookie.getName(), cookie.getName() + "=" + cookie.getValue());
                    }
                }
            }
        }
    }
}
