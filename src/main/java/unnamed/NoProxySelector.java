/*
 * Answers every non-null URI with a one-element list holding Proxy.NO_PROXY, so connections go
 * direct; connection failures are ignored.
 */
package unnamed;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class NoProxySelector extends ProxySelector {

  public static final NoProxySelector INSTANCE = new NoProxySelector();

  @Override
  public final List<Proxy> select(URI uri) {
    if (uri == null) {
      // A null URI goes to Log2.throwIllegalArgument; the null return is reached only if that call
      // returns normally.
      Log2.throwIllegalArgument("uri must not be null");
      return null;
    }
    return CollectionsOverflow.listOf(Proxy.NO_PROXY); // never look for any proxy
  }

  @Override
  public final void connectFailed(
      URI uri,
      SocketAddress socketAddress,
      IOException ioException) {
  }
}
