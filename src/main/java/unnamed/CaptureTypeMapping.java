/*
 * Maps each CaptureType constant's ordinal to a fixed case number from 1 to 5, so code can switch
 * on a stable int instead of on the ordinal itself.
 */
package unnamed;

public abstract class CaptureTypeMapping {
   /**
    * Sized to the enum's current constant count; a slot whose constant is missing at run time
    * keeps 0, because each assignment catches NoSuchFieldError on its own and the rest still run.
    */
   public static final int[] $SwitchMap$unnamed$CaptureType = new int[CaptureType.values().length];

   static {
      try {
         $SwitchMap$unnamed$CaptureType[CaptureType.IMAGE_CAPTURE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$unnamed$CaptureType[CaptureType.VIDEO_CAPTURE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$unnamed$CaptureType[CaptureType.STREAM_SHARING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$unnamed$CaptureType[CaptureType.PREVIEW.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$unnamed$CaptureType[CaptureType.IMAGE_ANALYSIS.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
   }
}
