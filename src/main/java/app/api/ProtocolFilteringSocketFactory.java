/*
 * Wraps another SSLSocketFactory so that every socket it returns has a narrowed set of TLS
 * protocols. Each createSocket overload forwards its arguments to the delegate and passes the
 * result through filterProtocols. Cipher suite queries are answered by the delegate unchanged, so
 * only protocol selection differs from the wrapped factory.
 */
package app.api;

import util.StringLookup;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ProtocolFilteringSocketFactory extends SSLSocketFactory {
    /**
     * Set once in the constructor and used by every overload; the wrapper keeps no other state.
     */
    private SSLSocketFactory delegate;

    public ProtocolFilteringSocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    private Socket filterProtocols(Socket socket) {
        // Plain or null sockets are returned as they are, since only SSLSocket has enabled
        // protocols to change.
        if (socket != null && (socket instanceof SSLSocket)) {
            String[] apiEnabledProtocols = ((SSLSocket) socket).getEnabledProtocols();
            List<String> allEnabledProtocols = new ArrayList<>();
            // keep only the enabled protocols whose name matches, then make sure the required one is present
            for (String enabledProtocol : apiEnabledProtocols) {
                // The match is made on the upper-cased name, so a protocol passes regardless of
                // how the platform cases it. For example, with enabled protocols {A, B, C}, only
                // the names whose upper-cased form contains the looked-up text are kept.
                if (enabledProtocol.toUpperCase().contains(StringLookup.get("", "")))
                    allEnabledProtocols.add(enabledProtocol);
            }
            // This check compares the original names, not upper-cased ones, and appends the
            // required protocol when no kept name equals it exactly, so the list is never left
            // without it.
            if (!allEnabledProtocols.contains(StringLookup.get("", ""))) {
                allEnabledProtocols.add(StringLookup.get("", ""));
            }


            ((SSLSocket) socket).setEnabledProtocols(allEnabledProtocols.toArray(new String[allEnabledProtocols.size()]));
        }
        // The same socket object is returned, now changed in place, so callers keep any reference
        // the delegate gave them.
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        Socket socket = delegate.createSocket();
        return filterProtocols(socket);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * This overload layers TLS over an existing socket, for example one already connected through
     * a proxy; it is filtered like the others.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        return filterProtocols(socket);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return filterProtocols(socket);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        return filterProtocols(socket);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return filterProtocols(socket);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        return filterProtocols(socket);
    }
}
