/*
 * Adapts SSL sockets to Conscrypt. getApplicationProtocol and configure first check isConscrypt,
 * so other sockets get a null protocol and are left unconfigured. configure turns on session
 * tickets and sets the ALPN list built by AlpnProtocols.names from protocols, and hostName is
 * ignored. supportsAlpn reports the ConscryptSupport.available flag without looking at any socket.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

public final class ConscryptSocketAdapter implements TlsSocketAdapter {
    public static final ConscryptSocketAdapterFactory instance = new ConscryptSocketAdapterFactory();

    @Override
    public final boolean isConscrypt(SSLSocket socket) {
        return Conscrypt.isConscrypt(socket);
    }

    @Override
    public final String getApplicationProtocol(SSLSocket socket) {
        String applicationProtocol = isConscrypt(socket) ? Conscrypt.getApplicationProtocol(socket) : null;
        return applicationProtocol;
    }

    @Override
    public final void configure(SSLSocket socket, String hostName, List protocols) {
        if (isConscrypt(socket)) {
            Conscrypt.setUseSessionTickets(socket, true);
            PlatformRegistry platform = PlatformRegistry.INSTANCE;
            Conscrypt.setApplicationProtocols(socket, (String[]) AlpnProtocols.names(protocols).toArray(new String[0]));
        }
    }

    @Override
    public final boolean supportsAlpn() {
        boolean supported = ConscryptSupport.available;
        return ConscryptSupport.available;
    }
}
