/*
 * Map that is also a Sequence and exposes a default value.
 */
package unnamed;

import java.util.Map;

public interface ValueMap extends Map, Sequence
{
  public abstract Object getDefault();
}
