/*
 * Tests whether an SSLSocket is supported and obtains an rj5 for it.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

public interface TlsSocketAdapter {

    boolean isSupported(SSLSocket sslSocket);

    public rj5 getAdapter(SSLSocket sslSocket) throws NoSuchMethodException;
}
