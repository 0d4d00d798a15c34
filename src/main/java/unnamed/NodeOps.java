/*
 * Declares operations on MapSegment nodes and links: making nodes and a header, inserting a value,
 * and replacing and rebalancing links.
 */
package unnamed;

public interface NodeOps {
    MapSegment newNode(com.google.common.collect.i1 entry, int hashCode);

    void insert(MapSegment segment, LinkRef ref, Object value);

    HeaderRef createHeader();

    LinkRef replaceChild(MapSegment segment, Object newLink, int keyLength, LinkRef newHeader);

    LinkRef rebalance(MapSegment segment, LinkRef child, LinkRef current);
}
