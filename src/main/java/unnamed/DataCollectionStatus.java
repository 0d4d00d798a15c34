/*
 * Value type holding the performance and crashlytics collection states plus a session sampling
 * rate. equals, hashCode and toString are all built from these three fields.
 */
package unnamed;

public final class DataCollectionStatus {
   public final double sessionSamplingRate;
   public final CollectionState performance;
   public final CollectionState crashlytics;

   public DataCollectionStatus(CollectionState performance, CollectionState crashlytics, double sessionSamplingRate) {
      this.performance = performance;
      this.crashlytics = crashlytics;
      this.sessionSamplingRate = sessionSamplingRate;
   }

   @Override
   public boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(!(o instanceof DataCollectionStatus)) {
         return false;
      } else {
         DataCollectionStatus other = (DataCollectionStatus)o;
         // States are compared with !=, so two distinct CollectionState objects count as different
         // even if they would be equal.
         if(this.performance != other.performance) {
            return false;
         } else if(this.crashlytics != other.crashlytics) {
            return false;
         } else {
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
            // keeps equals consistent with Double.hashCode.
            return Double.compare(this.sessionSamplingRate, other.sessionSamplingRate) == 0;
         }
      }
   }

   @Override
   public int hashCode() {
      // The constructor accepts null states, but a null state makes hashCode throw
      // NullPointerException.
      int performanceHash = this.performance.hashCode();
      int crashlyticsHash = this.crashlytics.hashCode();
      // Computes (performance*31 + crashlytics)*31 + the rate hash. For example, hashes 1, 2 and 3
      // give (31+2)*31+3 = 1026.
      return Double.hashCode(this.sessionSamplingRate) + (crashlyticsHash + performanceHash * 31) * 31;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("DataCollectionStatus(performance=");
      builder.append(this.performance);
      builder.append(", crashlytics=");
      builder.append(this.crashlytics);
      builder.append(", sessionSamplingRate=");
      builder.append(this.sessionSamplingRate);
      builder.append(')');
      return builder.toString();
   }
}
