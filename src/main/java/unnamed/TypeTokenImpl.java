/*
 * Makes TypeToken constructible by passing a runtime type and a capture marker straight to its
 * constructor.
 */
package unnamed;

import com.google.common.reflect.TypeToken;

import java.lang.reflect.Type;

public final class TypeTokenImpl extends TypeToken {

  public TypeTokenImpl(Type runtimeType, TypeTokenMarker typeCapture) {
    super(runtimeType, typeCapture);
  }
}
