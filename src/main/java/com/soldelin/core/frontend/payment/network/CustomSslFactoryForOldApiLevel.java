/*
 * Wraps a TLS socket factory from a fresh default context so that each socket it creates passes
 * through enableTls before it is returned. Every createSocket overload delegates to the inner
 * factory and then sets the protocols. The cipher suite queries go straight to the inner factory.
 */
package com.soldelin.core.frontend.payment.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Below API 20 TLS 1.1 and 1.2 are supported but not enabled: every socket made here enables them.
 */
public class CustomSslFactoryForOldApiLevel extends SSLSocketFactory {
    /**
     * setEnabledProtocols replaces the whole enabled list, so these two become the only protocols
     * the sockets offer. Older ones are switched off rather than kept alongside them.
     */
    private static final String[] PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory mFactory;

    /**
     * Both checked exceptions come from building the context, so a platform without a "TLS"
     * context fails here, before any socket is made.
     */
    public CustomSslFactoryForOldApiLevel() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context use the installed
        // providers' defaults for each.
        context.init(null, null, null);
        mFactory = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket gets its protocols before the caller connects it, so the handshake
        // uses them.
        return enableTls(mFactory.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // A socket layered over an existing connection is wrapped too; autoClose is passed through
        // unchanged.
        return enableTls(mFactory.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(mFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(mFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(mFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(mFactory.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTls(Socket socket) {
        // Only an SSLSocket has protocols to set, and any other Socket is returned untouched.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
        }
        return socket;
    }
}
