// Stands in for TagLib's Java binding (com.kyant.taglib, not served); it reads through MediaMetadataRetriever.
package com.kyant.taglib;

import android.media.MediaMetadataRetriever;

import java.io.File;

public final class TagLib {
    private TagLib() {
    }

    public static AudioProperties getAudioProperties(File file) {
        return getAudioProperties(file, AudioPropertiesReadStyle.Average);
    }

    // The read style only tunes the native reader; the retriever reads one way. Null when the
    // file can't be read as audio.
    public static AudioProperties getAudioProperties(File file, AudioPropertiesReadStyle readStyle) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            int length = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int bitrate = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) / 1000;
            int sampleRate = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE));
            // The last value is always 0 here, whatever the file holds, unlike TagLib, which reads
            // every audio property from the file itself.
            return new AudioProperties(length, bitrate, sampleRate, 0);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // The file's tags; readPictures only asks the native reader for cover art, which no caller
    // here reads. Null when the file can't be read.
    public static Metadata getMetadata(File file, boolean readPictures) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            return new Metadata(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
