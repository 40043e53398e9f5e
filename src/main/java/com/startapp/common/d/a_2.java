/*
 * Keeps one process-wide CookieManager that accepts all cookies, and uses it to add stored cookies
 * to an outgoing HttpURLConnection and to record cookies from a response's headers. b(Context) or
 * a(Context) must run first. Until then a() returns null and both connection methods do nothing.
 * Every step is gated on SDK level 9 or higher.
 */
package com.startapp.common.d;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class a_2 {

    private static CookieManager a = null;

    public static void b(Context context) {
        if (Build.VERSION.SDK_INT >= 9) {
            a(context);
        }
    }

    public static void a(HttpURLConnection conn, String url) throws IOException {
        if (Build.VERSION.SDK_INT >= 9) {
            CookieManager cookieManager = a();
            if (cookieManager != null) {
                URI uri = URI.create(url);
                // get() returns headers to add for this URI. The "Cookie" values are joined with
                // "; " into a single request header, for example two cookies become "x=1; y=2".
                Map<String, List<String>> cookieMap = cookieManager.get(uri, conn.getRequestProperties());
                if (cookieMap != null && cookieMap.size() > 0) {
                    if (cookieMap.get("Cookie").size() > 0) {
                        conn.addRequestProperty("Cookie", TextUtils.join("; ", cookieMap.get("Cookie")));
                    }
                }
            }
        }
    }

    public static void b(HttpURLConnection conn, String url) {
        try {
            if (Build.VERSION.SDK_INT >= 9) {
                CookieManager cookieManager = a();
                if (cookieManager != null) {
                    URI uri = URI.create(url);
                    // put() reads the cookie-setting headers out of the whole response header map
                    // and stores them for this URI.
                    cookieManager.put(uri, conn.getHeaderFields());
                }
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    public static CookieManager a() {
        return a;
    }

    public static void a(Context context) {
        // Each call replaces the shared manager with a new one built on a b_2 for the given
        // context.
        CookieManager cm = new CookieManager(new b_2(context), CookiePolicy.ACCEPT_ALL);
        a = cm;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
