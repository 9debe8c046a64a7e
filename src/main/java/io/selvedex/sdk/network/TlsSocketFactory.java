/*
 * Creates TLS sockets from an SSLContext built with the given trust managers and SecureRandom, and
 * passes every socket it creates through enableTls. On API levels 16 through 20, enableTls turns
 * on TLSv1, TLSv1.1 and TLSv1.2 for SSL sockets. On other levels, and for sockets that are not SSL
 * sockets, the socket is returned unchanged. Cipher suite queries go straight to the delegate.
 */
package io.selvedex.sdk.network;

import android.os.Build;

import io.selvedex.sdk.component.AbxLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Set once in the constructor; every override forwards to it.
     */
    public SSLSocketFactory delegate;


    public TlsSocketFactory(TrustManager[] trustManager, SecureRandom secureRandom) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // trustManager decides which server certificates this context accepts.
        context.init(null, trustManager, secureRandom);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the existing connected socket s; autoClose is passed through unchanged.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException, UnknownHostException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket gets its protocols set before it connects.
        return enableTls(delegate.createSocket());
    }


    public final Socket enableTls(Socket socket) {
        try {
            // JELLY_BEAN is API 16 and KITKAT_WATCH is API 20; the instanceof test also excludes
            // null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH
                    && socket != null
                    && (socket instanceof SSLSocket)) {
                String[] enableProtocol = new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"};
                ((SSLSocket) socket).setEnabledProtocols(enableProtocol);
            }
        } catch (Exception e) {
            // If the protocols cannot be set, the error is logged and the socket is returned with
            // its default protocols.
            AbxLog.e(e, true);
        }
        return socket;
    }
}
