/*
 * An Encoder singleton that writes a snapshot's metrics as a single field named storageMetrics.
 * The field descriptor is built once when the class loads, with version 1 settings stored under
 * the StorageMetrics class.
 */
package unnamed;

import java.util.HashMap;

public final class StorageMetricsEncoder implements Encoder {
   public static final StorageMetricsEncoder INSTANCE = new StorageMetricsEncoder();
   public static final FieldDescriptor STORAGE_METRICS_DESCRIPTOR;

   static {
      DialogBuilder builder = DialogBuilder.create();
      builder.version = 1;
      FieldSettings settings = builder.build();
      HashMap properties = new HashMap<>();
      properties.put(StorageMetrics.class, settings);
      STORAGE_METRICS_DESCRIPTOR = new FieldDescriptor("storageMetrics", CommonUtils.unmodifiableCopy(properties));
   }

   @Override
   public final void encode(Object value, Object writer) {
      // value must be a StorageMetricsSnapshot and writer an EncodeWriter, or a ClassCastException
      // is thrown.
      StorageMetricsSnapshot snapshot = (StorageMetricsSnapshot)value;
      ((EncodeWriter)writer).encodeField(STORAGE_METRICS_DESCRIPTOR, snapshot.metrics);
   }
}
