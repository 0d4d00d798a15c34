/*
 * Builds a table from SurfaceSizeType ordinals to case numbers 1 through 7 for use in switch
 * statements. A slot that is not filled stays 0.
 */
package unnamed;

public abstract class ScaleModeSwitchMap {
   public static final int[] $SwitchMap$unnamed$SurfaceSizeType;

   static {
      int[] map = new int[SurfaceSizeType.values().length];
      // Each lookup has its own try block, so a constant missing at run time throws
      // NoSuchFieldError only for itself. That slot stays 0 while the other slots still fill.
      try {
         map[SurfaceSizeType.PREVIEW.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         map[SurfaceSizeType.RECORD.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         map[SurfaceSizeType.MAXIMUM.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         map[SurfaceSizeType.MAXIMUM_4_3.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         map[SurfaceSizeType.MAXIMUM_16_9.ordinal()] = 5;
      } catch (NoSuchFieldError e) {}
      try {
         map[SurfaceSizeType.ULTRA_MAXIMUM.ordinal()] = 6;
      } catch (NoSuchFieldError e) {}
      try {
         map[SurfaceSizeType.NOT_SUPPORT.ordinal()] = 7;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$unnamed$SurfaceSizeType = map;
   }
}
