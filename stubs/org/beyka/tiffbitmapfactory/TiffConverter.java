// Stands in for TiffBitmapFactory's org.beyka.tiffbitmapfactory.TiffConverter (native libtiff, not served): it converts nothing, so callers take their failure path.
package org.beyka.tiffbitmapfactory;

public class TiffConverter {
    public static class ConverterOptions {
        public boolean throwExceptions;
        public long availableMemory;
        public int readTiffDirectory;
    }

    public interface IProgressListener {
        void reportProgress(long processedPixels, long totalPixels);
    }

    public static boolean convertTiffPng(String tiff, String png, ConverterOptions options, IProgressListener listener) {
        // Returns false even with throwExceptions set, where TiffConverter throws.
        return false;
    }
}
