/*
 * Each slot is indexed by constant ordinal. LIST holds 1, MAP 2 and POLY_OBJ 3, and any other
 * constant keeps 0.
 */
package unnamed;

/** Maps {@link StructureMode} constants to switch case labels. */
public abstract class StructureModeSwitchMap {

  public static final int[] MODE_CASES;

  static {
    int[] cases = new int[StructureMode.values().length];
    try {
      // Catching NoSuchFieldError means a constant that is absent at run time leaves its slot at 0
      // instead of failing class initialisation.
      cases[StructureMode.LIST.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      cases[StructureMode.MAP.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      cases[StructureMode.POLY_OBJ.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    MODE_CASES = cases;
  }
}
