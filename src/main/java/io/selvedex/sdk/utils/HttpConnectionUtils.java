/*
 * Prepares HttpURLConnections for the SDK's POST and DELETE requests without connecting them.
 * Https connections get a TlsSocketFactory, and each connection gets its method, connect and read
 * timeouts of 15 s, and no caching.
 */
package io.selvedex.sdk.utils;

import io.selvedex.sdk.network.TlsSocketFactory;
import io.selvedex.sdk.storage.Preferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;

public final class HttpConnectionUtils {
    public enum RequestMethod { POST, DELETE }

    private static final int TIMEOUT_MILLIS = 15000;

    private HttpConnectionUtils() {
    }

    /** An unopened connection for the method; https connections get a TlsSocketFactory. */
    public static HttpURLConnection createConnection(String url, RequestMethod method, Preferences preferences) throws IOException {
        // openConnection only creates the object; a malformed URL throws MalformedURLException,
        // which is an IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            try {
                ((HttpsURLConnection) connection).setSSLSocketFactory(new TlsSocketFactory(null, null));
            } catch (GeneralSecurityException e) {
                // Rethrown as IOException so callers handle one exception type.
                throw new IOException(e);
            }
        }
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setUseCaches(false);
        return connection;
    }
}
