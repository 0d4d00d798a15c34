/*
 * An immutable pair of a KeyPart and a NamedVersion used as a value key. equals compares both
 * parts through Equality.equal, hashCode combines both with Arrays.hashCode so equal keys hash
 * alike, and toString names both parts.
 */
package unnamed;

import java.util.Arrays;

public final class FeatureKey {
   public final KeyPart key;
   public final NamedVersion feature;

   public FeatureKey(KeyPart key, NamedVersion feature) {
      this.key = key;
      this.feature = feature;
   }

   @Override
   public final boolean equals(Object other) {
      if(other != null && other instanceof FeatureKey) {
         FeatureKey featureKey = (FeatureKey)other;
         if(Equality.equal(this.key, featureKey.key) && Equality.equal(this.feature, featureKey.feature)) {
            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      return Arrays.hashCode(new Object[]{this.key, this.feature});
   }

   @Override
   public final String toString() {
      ToStringHelper helper = new ToStringHelper(this);
      helper.add("key", this.key);
      helper.add("feature", this.feature);
      return helper.toString();
   }
}
