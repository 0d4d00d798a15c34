// Stand-in for the scanning SDK's com.zalmerex.core.ZalmeRex (SDK not served): a fixed answer, the SDK holds no licence here, so every call refuses with LicenseException.
package com.zalmerex.core;

import java.io.IOException;

public final class ZalmeRex {
    /**
     * Would write the image at inputPath to outputPath with its longer side at most maxDimension
     * pixels; without a licence the SDK refuses.
     */
    public static void scaleImage(String inputPath, String outputPath, int maxDimension) throws LicenseException, ProcessingException, IOException {
        throw new LicenseException("The scanning SDK is not licensed");
    }
}
