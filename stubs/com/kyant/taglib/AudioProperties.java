// Stands in for TagLib's audio properties (com.kyant.taglib, not served): length in ms, bitrate in kb/s, sample rate in Hz.
package com.kyant.taglib;

public final class AudioProperties {
    public final int length;
    public final int bitrate;
    public final int sampleRate;
    public final int channels;

    public AudioProperties(int length, int bitrate, int sampleRate, int channels) {
        this.length = length;
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }
}
