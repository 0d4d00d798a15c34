/*
 * A weak reference to an Owner that also holds a strong key, so the key stays readable after the
 * owner is collected.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class TaggedWeakReference extends WeakReference {
   public final Object key;

   public TaggedWeakReference(Owner owner, Object key) {
      super(owner);
      this.key = key;
   }
}
