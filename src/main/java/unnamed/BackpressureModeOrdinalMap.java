/*
 * Maps each BackpressureMode ordinal to a case number (DROP 1, LATEST 2, MISSING 3, ERROR 4), so a
 * switch can branch on the array value; a slot left at 0 matches no case.
 */
package unnamed;

public abstract class BackpressureModeOrdinalMap {
  public static final int[] $SwitchMap$unnamed$BackpressureMode = new int[BackpressureMode.values().length];

  static {
    // Each entry is set in its own try, so a constant absent at run time (NoSuchFieldError) leaves
    // only its own slot at 0.
    try {
      $SwitchMap$unnamed$BackpressureMode[BackpressureMode.DROP.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$unnamed$BackpressureMode[BackpressureMode.LATEST.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$unnamed$BackpressureMode[BackpressureMode.MISSING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$unnamed$BackpressureMode[BackpressureMode.ERROR.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
  }
}
