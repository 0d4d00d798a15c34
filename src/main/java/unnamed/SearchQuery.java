/*
 * Holds an immutable search: required query text plus an optional sort order, filter and
 * exactMatch flag, any of which may be null. The constructor rejects a null query or one longer
 * than 1000 characters. equals and hashCode cover the same four fields with null-aware comparison,
 * so equal queries hash equally, and toString delegates to the shared serializer.
 */
package unnamed;

import java.util.Arrays;

public final class SearchQuery {
    public final String query;
    public final SearchSortOrder sortOrder;
    public final SearchFilter filter;
    public final Boolean exactMatch;

    public SearchQuery(String query, SearchSortOrder sortOrder, SearchFilter filter, Boolean exactMatch) {
        if (query != null) {
            // 1000 characters is still accepted, while 1001 is rejected.
            if (query.length() <= 1000) {
                this.query = query;
                this.sortOrder = sortOrder;
                this.filter = filter;
                this.exactMatch = exactMatch;
                return;
            }
            Log2.throwIllegalArgument("String 'query' is longer than 1000");
            throw null;
        }
        Log2.throwIllegalArgument("Required value for 'query' is null");
        throw null;
    }

    public String toString() {
        return SearchQuerySerializer.INSTANCE.serialize(this, false);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj != null) {
            // Classes must be exactly equal, so objects of any other class are never equal to a
            // query.
            if (obj.getClass().equals(SearchQuery.class)) {
                SearchQuery other = (SearchQuery) obj;
                String query = this.query;
                String otherQuery = other.query;
                // query is non-null because of the constructor check, so equals can be called
                // without a null test.
                if (query != otherQuery && !query.equals(otherQuery)) {
                    return false;
                }
                SearchSortOrder sortOrder = this.sortOrder;
                SearchSortOrder otherSortOrder = other.sortOrder;
                // Two null fields count as equal, and a null field never equals a non-null one.
                if (sortOrder != otherSortOrder && (sortOrder == null || !sortOrder.equals(otherSortOrder))) {
                    return false;
                }
                SearchFilter filter = this.filter;
                SearchFilter otherFilter = other.filter;
                if (filter != otherFilter && (filter == null || !filter.equals(otherFilter))) {
                    return false;
                }
                Boolean exactMatch = this.exactMatch;
                Boolean otherExactMatch = other.exactMatch;
                return exactMatch == otherExactMatch || (exactMatch != null && exactMatch.equals(otherExactMatch));
            }
            return false;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Arrays.hashCode accepts null elements and uses the same four fields as equals.
        return Arrays.hashCode(new Object[]{this.query, this.sortOrder, this.filter, this.exactMatch});
    }
}
