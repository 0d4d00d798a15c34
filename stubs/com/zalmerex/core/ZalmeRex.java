// Stand-in for the scanning SDK's com.zalmerex.core.ZalmeRex (SDK not served); scales images with android.graphics.
package com.zalmerex.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ZalmeRex {
    /**
     * Writes the image at inputPath to outputPath with its longer side at most maxDimension
     * pixels (a smaller image is written unscaled); PNG input stays PNG, anything else is JPEG.
     */
    public static void scaleImage(String inputPath, String outputPath, int maxDimension) throws ProcessingException, IOException {
        Bitmap source = BitmapFactory.decodeFile(inputPath);
        if (source == null) {
            throw new IOException("Cannot decode " + inputPath);
        }
        if (maxDimension <= 0) {
            throw new ProcessingException("Invalid size " + maxDimension);
        }
        int longer = Math.max(source.getWidth(), source.getHeight());
        Bitmap scaled = source;
        if (longer > maxDimension) {
            float scale = maxDimension / (float) longer;
            scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)), Math.max(1, Math.round(source.getHeight() * scale)), true);
        }
        Bitmap.CompressFormat format = inputPath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(outputPath)) {
            if (!scaled.compress(format, 90, out)) {
                throw new IOException("Cannot write " + outputPath);
            }
        }
    }
}
