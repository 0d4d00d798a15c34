// Stand-in for the scanning SDK's com.zalmerex.pdf.PDFImageProcessor (SDK not served).
package com.zalmerex.pdf;

import java.io.File;

public interface PDFImageProcessor {
    File process(File file);
}
