/*
 * An SSL socket factory that wraps the platform default factory and removes SSLv2 and SSLv3 from
 * every SSL socket it makes. Each createSocket overload delegates to the wrapped factory, then
 * passes the result through configureSocket. configureSocket works out the allowed protocol list,
 * and applyProtocols sets it and logs the change. HttpConnection installs one on each HTTPS
 * connection, and create returns null when no default SSL factory is available.
 */
package io.repro.android.util;

import io.repro.android.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
    private void applyProtocols(SSLSocket s, List protocols) {
        // The old list is read before it is replaced only so the log can show before and after,
        // for example [SSLv3, TLSv1] -> [TLSv1].
        String[] enabledProtocols = s.getEnabledProtocols();
        String[] protocolsArray = new String[protocols.size()];
        protocols.toArray(protocolsArray);
        s.setEnabledProtocols(protocolsArray);
        Logger.debug("Enabled protocols: [" + joinProtocols(enabledProtocols)
                + "] -> [" + joinProtocols(protocolsArray) + "]");
    }

    private TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns null when the default factory is not an SSLSocketFactory. HttpConnection then
     * reports this and leaves the connection's own factory in place.
     */
    public static TlsSocketFactory create() {
        SSLSocketFactory deleg = createDefaultFactory();
        if (deleg != null) {
            return new TlsSocketFactory(deleg);
        } else {
            return null;
        }
    }

    private String joinProtocols(String[] protocols) {
        StringBuilder sb = new StringBuilder();
        for (String p : protocols) {
            // A separator goes before every item except the first, so ["TLSv1", "TLSv1.2"] becomes
            // "TLSv1, TLSv1.2".
            sb.append(sb.length() == 0 ? "" : ", ");
            sb.append(p);
        }
        return sb.toString();
    }

    private Socket configureSocket(Socket socket) {
        // Null and non-SSL sockets are returned untouched.
        if (socket != null && socket instanceof SSLSocket) {
            SSLSocket s = (SSLSocket) socket;
            String[] enabledProtocols = s.getEnabledProtocols();
            // The copy into an ArrayList is needed because Arrays.asList gives a fixed-size list
            // whose remove would throw.
            List protocols = new ArrayList(Arrays.asList(enabledProtocols));
            removeInsecureProtocols(protocols);
            if (protocols.size() == 0) {
                // nothing left of the enabled protocols; fall back to the supported ones
                Logger.info("Try to connect by using supported protocols");
                // For example, if only SSLv3 was enabled and the socket supports SSLv3, TLSv1 and
                // TLSv1.2, it ends up with TLSv1 and TLSv1.2.
                String[] supportedProtocols = s.getSupportedProtocols();
                protocols = new ArrayList(Arrays.asList(supportedProtocols));
                removeInsecureProtocols(protocols);
            }
            applyProtocols(s, protocols);
        }
        return socket;
    }

    private void removeInsecureProtocols(List l) {
        // List.remove drops only the first match, which is enough when each protocol name appears
        // once.
        l.remove("SSLv3");
        l.remove("SSLv2");
    }

    private final SSLSocketFactory delegate;

    private static SSLSocketFactory createDefaultFactory() {
        SocketFactory defaultSocketFactory = SSLSocketFactory
                .getDefault();
        if (defaultSocketFactory != null
                && defaultSocketFactory instanceof SSLSocketFactory) {
            return (SSLSocketFactory) defaultSocketFactory;
        } else {
            return null;
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are passed through exactly as the wrapped factory offers them; only
        // protocols are changed.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port,
            boolean autoClose) throws IOException {
        // This layered form wraps an existing connected socket, and autoClose makes closing the
        // SSL socket close the underlying socket too.
        return configureSocket(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(InetAddress host, int port,
            InetAddress localHost, int localPort) throws IOException {
        return configureSocket(delegate.createSocket(host, port, localHost,
                localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return configureSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
            int localPort) throws IOException {
        return configureSocket(delegate.createSocket(host, port, localHost,
                localPort));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return configureSocket(delegate.createSocket(host, port));
    }

}
