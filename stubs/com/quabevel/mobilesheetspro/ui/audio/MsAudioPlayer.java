// Stands in for the Java side of the native audio library libMsAudioPlayer, which is not here.
package com.quabevel.mobilesheetspro.ui.audio;

public class MsAudioPlayer {
    // Called only after System.loadLibrary("MsAudioPlayer") succeeded, which it cannot here.
    public static native void licenseInit();
}
