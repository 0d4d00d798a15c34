/*
 * The absent Optional, shared as one instance. It never holds a value, so get throws. The or
 * overloads return the given fallback after rejecting null. transform checks its function but
 * never calls it and returns Optional.absent(). Equality is identity, so only INSTANCE equals
 * itself, and the hash code is fixed.
 */
package unnamed;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.util.Collections;
import java.util.Set;

/**
 * Implementation of an {@link Optional} not containing a reference.
 */
@SuppressWarnings("unchecked") // implementation is "fully variant"
public final class zoomEnabled extends Optional<Object> {
  public static final zoomEnabled INSTANCE = new zoomEnabled();

  @Override
  public boolean isPresent() {
    return false;
  }

  @Override
  public Object get() {
    throw new IllegalStateException("Optional.get() cannot be called on an absent value");
  }

  @Override
  public Object or(Object defaultValue) {
    // A null default throws a NullPointerException whose message points to orNull.
    return Preconditions.checkNotNull(defaultValue, "use Optional.orNull() instead of Optional.or(null)");
  }

  @SuppressWarnings("unchecked") // safe covariant cast
  @Override
  public Optional<Object> or(Optional<?> secondChoice) {
    return (Optional<Object>) Preconditions.checkNotNull(secondChoice);
  }

  @Override
  public Object or(Supplier<?> supplier) {
    // The supplier is called on every call, and a null result throws.
    return Preconditions.checkNotNull(supplier.get(),
        "use Optional.orNull() instead of a Supplier that returns null");
  }

  @Override
  public Object orNull() {
    return null;
  }

  @Override
  public Set<Object> asSet() {
    return Collections.emptySet();
  }

  @Override
  public <V> Optional<V> transform(Function<? super Object, V> function) {
    // The null check still applies even though the function is never called.
    Preconditions.checkNotNull(function);
    return Optional.absent();
  }

  @Override
  public boolean equals(Object object) {
    return object == this;
  }

  @Override
  public int hashCode() {
    return 2040732332;
  }

  @Override
  public String toString() {
    return "Optional.absent()";
  }
}
