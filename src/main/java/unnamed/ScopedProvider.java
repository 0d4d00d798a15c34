/*
 * Shared provider whose delegate wraps one ScopedValue created in the constructor and passed
 * through ensureSerializable.
 */
package unnamed;

public final class ScopedProvider implements OverrideProvider {
  public static final ScopedProvider INSTANCE = new ScopedProvider();
  public final OverrideProvider delegate;

  public ScopedProvider() {
    ScopedValue provider = new ScopedValue();
    ConstantProvider function = new ConstantProvider(provider);
    this.delegate = SerializingWrappers.ensureSerializable(function);
  }

  @Override
  public final Object get() {
    // A delegate result of any other type throws ClassCastException here.
    return (ScopedValue) delegate.get();
  }
}
