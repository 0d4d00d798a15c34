/*
 * Runs one scan request through the ScanProcessor: it picks an enhancement from the requested
 * filter, builds a processing configuration and writes the result to an app cache folder. It then
 * stores the output file, the applied corner quadrangle and the rotation state back on the
 * request. A request can be scanned again: the earlier output is deleted, and after the first pass
 * automatic rotation is switched off so the input is not rotated twice.
 */
package unnamed;

import android.content.Context;

import com.zalmerex.core.FilterConfiguration;
import com.zalmerex.core.ZalmeRex;
import com.zalmerex.core.LicenseException;
import com.zalmerex.core.ProcessingException;
import com.zalmerex.core.Quadrangle;
import com.zalmerex.core.RotationAngle;
import com.zalmerex.core.ScanProcessor;
import com.zalmerex.scanflow.ScanConfiguration;

import java.io.File;
import java.io.IOException;

public final class DocumentScanner {
    public final ContextHolder contextRef;
    public final ScanProcessor processor;

    public DocumentScanner(final Context context) {
        this.contextRef = new ContextHolder(context, 22);
        this.processor = new ScanProcessor(context);
    }

    public final boolean scan(final ScanRequest scanRequest) throws LicenseException, ProcessingException {
        // Results go to a cache folder under the app's external files directory, which is created
        // when missing.
        final File file = new File(((Context) this.contextRef.value).getExternalFilesDir(null), "cache");
        if (!file.exists()) {
            file.mkdirs();
        }
        ScanProcessor.Enhancement enhancement;
        // A null or AUTOMATIC filter uses the processor's default automatic enhancement. The three
        // automatic variants choose the document style with a grayscale, color or monochrome
        // palette, and any other filter turns enhancement off.
        if (scanRequest.filter != null && scanRequest.filter != ScanConfiguration.Filter.AUTOMATIC) {
            if (scanRequest.filter == ScanConfiguration.Filter.AUTOMATIC_BLACK_AND_WHITE) {
                enhancement = ScanProcessor.Enhancement.automatic(ScanProcessor.FilterStyle.DOCUMENT,
                    FilterConfiguration.Color.Palette.GRAYSCALE);
            }
            else if (scanRequest.filter == ScanConfiguration.Filter.AUTOMATIC_COLOR) {
                enhancement = ScanProcessor.Enhancement.automatic(ScanProcessor.FilterStyle.DOCUMENT,
                    FilterConfiguration.Color.Palette.COLOR);
            }
            else if (scanRequest.filter == ScanConfiguration.Filter.AUTOMATIC_MONOCHROME) {
                enhancement = ScanProcessor.Enhancement.automatic(ScanProcessor.FilterStyle.DOCUMENT,
                    FilterConfiguration.Color.Palette.MONOCHROME);
            }
            else {
                enhancement = ScanProcessor.Enhancement.none();
            }
        }
        else {
            enhancement = ScanProcessor.Enhancement.automatic();
        }
        // Given corners override automatic perspective detection, and automatic rotation runs only
        // while rotationApplied is false. Readability is always disabled. A .png input, matched
        // case-insensitively, forces PNG output, while any other extension lets the processor
        // choose.
        final ScanProcessor.Configuration configuration = new ScanProcessor.Configuration<>(
            (scanRequest.quadrangle == null) ? ScanProcessor.PerspectiveCorrection.automatic() : ScanProcessor.PerspectiveCorrection.withQuadrangle(scanRequest.quadrangle),
            ScanProcessor.CurvatureCorrection.create(scanRequest.curvature),
            enhancement,
            scanRequest.rotationApplied ? ScanProcessor.Rotation.none() : ScanProcessor.Rotation.automatic(),
            ScanProcessor.Readability.disabled(),
            ScanProcessor.OutputConfiguration.file(FileHelper.getFileExtension(scanRequest.input.getName()).equalsIgnoreCase("png") ? ScanProcessor.OutputFileFormat.PNG : ScanProcessor.OutputFileFormat.AUTO, file)
        );
        try {
            final ScanProcessor.Result result = this.processor.process(scanRequest.input, configuration);
            final File output = (File) result.output;
            // The previous output file is deleted before it is replaced, so repeated scans of one
            // request keep just the latest result.
            if (scanRequest.output != null) {
                scanRequest.output.delete();
            }
            scanRequest.output = output;
            Quadrangle appliedQuadrangle = result.appliedQuadrangle;
            final RotationAngle appliedRotation = result.appliedRotation;
            // A detected rotation is also applied to the input file in place, and the quadrangle
            // is rotated with it, so the stored corners refer to the rotated input; an IOException
            // here becomes an unchecked RuntimeException.
            if (appliedRotation != RotationAngle.ROTATION_0) {
                try {
                    final String absolutePath = scanRequest.input.getAbsolutePath();
                    ZalmeRex.rotateImage(absolutePath, absolutePath, appliedRotation);
                    appliedQuadrangle = appliedQuadrangle.rotate(appliedRotation);
                }
                catch (IOException cause) {
                    throw new RuntimeException(cause);
                }
            }
            scanRequest.quadrangle = appliedQuadrangle;
            // Marks rotation as done, so a rescan builds Rotation.none() and does not rotate the
            // input again.
            if (!scanRequest.rotationApplied) {
                scanRequest.rotationApplied = true;
            }
            return true;
        }
        catch (OutOfMemoryError outOfMemoryError) {
            return false;
        }
    }
}
