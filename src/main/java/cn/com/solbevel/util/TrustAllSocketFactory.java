/*
 * Supplies sockets from one TLSv1.2 SSL socket factory that all instances share. The first
 * construction builds the SSLContext and stores its factory in a static field, and each
 * createSocket overload passes its arguments straight to that factory; create is the public way to
 * get an instance.
 */
package cn.com.solbevel.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

public class TrustAllSocketFactory extends SocketFactory {

    /**
     * Built lazily by the first constructor call, then reused by every instance.
     */
    private static SocketFactory sslSocketFactory;

    protected TrustAllSocketFactory() {
        if (sslSocketFactory == null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null key-manager and trust-manager arrays make the context use the installed
                // providers' defaults. If the context cannot be obtained or initialised, a
                // RuntimeException wraps the GeneralSecurityException and the field stays null, so
                // the next construction tries again.
                sslContext.init(null, null, new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns a new wrapper on each call; all wrappers share the one static factory.
     */
    public static SocketFactory create() {
        return new TrustAllSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslSocketFactory.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return sslSocketFactory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return sslSocketFactory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
        return sslSocketFactory.createSocket(host, port, localAddr, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException {
        return sslSocketFactory.createSocket(address, port, localAddr, localPort);
    }
}
