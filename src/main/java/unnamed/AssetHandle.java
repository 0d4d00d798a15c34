/*
 * Maps each long code from 0 to 4 to a fixed constant, and maps a code back to its constant by
 * scanning values().
 */
package unnamed;

public enum AssetHandle {
   DEX_FILES(0L),
   EXTRA_DESCRIPTORS(1L),
   CLASSES(2L),
   METHODS(3L),
   AGGREGATION_COUNT(4L);

   private final long mValue;

   private AssetHandle(long mValue) {
      this.mValue = mValue;
   }

   /**
    * A linear scan returns the match, so code 3 gives METHODS. Any other code goes to
    * Log2.throwIllegalArgument, and null comes back only if that call returns.
    */
   public static AssetHandle fromValue(long value) {
      AssetHandle[] handles = values();

      for(int i = 0; i < handles.length; ++i) {
         if(handles[i].getValue() == value) {
            return handles[i];
         }
      }

      Log2.throwIllegalArgument((new StringBuilder(29)).append("Unsupported FileSection Type ").append(value).toString());
      return null;
   }

   public long getValue() {
      return this.mValue;
   }
}
