/*
 * Wraps a SocketAdapterFactory as an rwa. TLS setup and protocol queries go to a delegate the
 * factory builds lazily; while no delegate exists they do nothing or return null.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

public final class DelegatingSocketAdapter implements rwa {
    public final SocketAdapterFactory factory;
    public rwa delegate;

    public DelegatingSocketAdapter(SocketAdapterFactory factory) {
        this.factory = factory;
    }

    // Creates the delegate on first use, once the factory accepts the socket.
    public final synchronized rwa resolveDelegate(SSLSocket sslSocket) throws NoSuchMethodException {
        // The factory is asked only while no delegate is cached. Once one exists it serves every
        // later socket with no new isSupported check. A rejected socket leaves the field null, so
        // the next call tries again.
        if (this.delegate == null && this.factory.isSupported(sslSocket)) {
            rwa adapter = this.factory.create(sslSocket);
            this.delegate = adapter;
        }
        return this.delegate;
    }

    @Override
    public boolean isSupported(SSLSocket sslSocket) {
        return this.factory.isSupported(sslSocket);
    }

    @Override
    public boolean supportsTls() {
        return true;
    }

    @Override
    public void configureTls(SSLSocket sslSocket, String hostname, List protocols) throws IOException, NoSuchMethodException {
        // Throws NullPointerException at once if protocols is null, even when no delegate exists.
        protocols.getClass();
        rwa adapter = resolveDelegate(sslSocket);
        if (adapter != null) {
            adapter.configureTls(sslSocket, hostname, protocols);
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) throws NoSuchMethodException {
        rwa adapter = resolveDelegate(sslSocket);
        if (adapter != null) {
            return adapter.getSelectedProtocol(sslSocket);
        }
        return null;
    }
}
