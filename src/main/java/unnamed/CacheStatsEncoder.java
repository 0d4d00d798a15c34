/*
 * Writes a CacheStats value to an EncodeWriter as two fields, the current cache size and the
 * maximum cache size. The static block builds one FieldDescriptor per field, each carrying a
 * ProtobufField entry with index 1 and 2 respectively. encode adds the two values in that order.
 */
package unnamed;

import java.util.HashMap;

public final class CacheStatsEncoder implements Encoder {
    public static final CacheStatsEncoder INSTANCE = new CacheStatsEncoder();
    public static final FieldDescriptor CURRENT_CACHE_SIZE_BYTES;
    public static final FieldDescriptor MAX_CACHE_SIZE_BYTES;

    static {
        DialogBuilder dialogBuilder = DialogBuilder.createDefault();
        // This index is the field number given to currentCacheSizeBytes; maxCacheSizeBytes below
        // gets 2, and the two must stay distinct.
        dialogBuilder.index = 1;
        ProtobufEncoder protobufEncoder = dialogBuilder.build();
        HashMap map = new HashMap<>();
        map.put(ProtobufField.class, protobufEncoder);
        CURRENT_CACHE_SIZE_BYTES = new FieldDescriptor("currentCacheSizeBytes", DateFormatter.copyOf(map));
        DialogBuilder dialogBuilder2 = DialogBuilder.createDefault();
        dialogBuilder2.index = 2;
        ProtobufEncoder protobufEncoder2 = dialogBuilder2.build();
        HashMap map2 = new HashMap<>();
        map2.put(ProtobufField.class, protobufEncoder2);
        MAX_CACHE_SIZE_BYTES = new FieldDescriptor("maxCacheSizeBytes", DateFormatter.copyOf(map2));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // The first argument must be a CacheStats and the second an EncodeWriter, or these casts
        // throw ClassCastException.
        CacheStats storeStats = (CacheStats) obj;
        EncodeWriter encodeWriter = (EncodeWriter) obj2;
        encodeWriter.add(CURRENT_CACHE_SIZE_BYTES, storeStats.currentCacheSizeBytes);
        encodeWriter.add(MAX_CACHE_SIZE_BYTES, storeStats.maxCacheSizeBytes);
    }
}
