/*
 * Base for routers: subclasses decide whether they accept a ClientRequest and which routes it
 * gets.
 */
package unnamed;

public abstract class AbstractRouter extends RemoteApiCall {
   public abstract NamedVersion[] getRoutes(ClientRequest request);

   public abstract boolean accepts(ClientRequest request);

   public AbstractRouter(int id) {
      super(id);
   }
}
