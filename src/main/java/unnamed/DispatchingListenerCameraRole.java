// Library roles moved out of DispatchingListener (camera/scan-flow frame conversion, scan events and results, image-reader callback); no app code creates these kinds.
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.zalmerex.camera.ScanFragmentX;
import com.zalmerex.camera.realtime.BorderDetector;
import com.zalmerex.core.RotationAngle;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity;
import com.zalmerex.scanflow.ScanActivity;
import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.util.concurrent.ListenableFuture;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.synclibrary.SyncToFolderActivity;
import com.quabevel.mobilesheetspro.ui.activities.RestoreActivity;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.function.ToBooleanBiFunction;

/**
 * Holds a kind and an untyped target that each method casts to the type it needs; only onEvent
 * looks at kind, so the other methods assume their target type regardless of it.
 */
final class DispatchingListenerCameraRole {
    public final int kind;
    public final Object target;

    DispatchingListenerCameraRole(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // Packs the Y, V and U planes of the frame into an NV21 buffer for the border detector.
    public void convertPreviewFrame(CameraFrame frame) {
        ScanPreviewAnalyzer analyzer = (ScanPreviewAnalyzer) this.target;

        // The overlay takes the frame's rotation on every frame, before the planes are read.
        analyzer.quadrangleView.setQuadrangleRotationAngle(RotationAngle.fromDegrees(frame.rotation.getDegrees()));
        ImageFrame image = frame.image;
        ImagePlane yPlane = image.getPlanes()[0];
        ImagePlane uPlane = image.getPlanes()[1];
        ImagePlane vPlane = image.getPlanes()[2];
        ByteBuffer yBuffer = yPlane.getBuffer();
        ByteBuffer uBuffer = uPlane.getBuffer();
        ByteBuffer vBuffer = vPlane.getBuffer();
        ((Buffer) yBuffer).rewind();
        ((Buffer) uBuffer).rewind();
        ((Buffer) vBuffer).rewind();
        // After the rewinds every read starts at position 0; remaining is the Y plane's full byte
        // count, used to size the output and to cap each row seek.
        int remaining = yBuffer.remaining();
        int width = frame.width;
        int height = frame.height;
        // The buffer is sized by InternalUtils.frameSize from the frame size and the Y plane's
        // remaining bytes.
        byte[] nv21 = new byte[InternalUtils.frameSize(height, width, 2, remaining)];
        int offset = 0;
        // Each luma row copies width bytes, then moves to the row start plus the row stride,
        // capped at remaining for the last row. E.g. width 640, stride 768: after row 0 the
        // position is 768, skipping 128 padding bytes; with a stride equal to the width nothing is
        // skipped.
        for (int row = 0; row < height; row++) {
            yBuffer.get(nv21, offset, width);
            offset += width;
            int rowStart = yBuffer.position() - width;
            ((Buffer) yBuffer).position(Math.min(remaining, yPlane.getRowStride() + rowStart));
        }
        // Chroma is subsampled by 2 in both directions; each pair written is V then U, which is
        // the NV21 order.
        int chromaHeight = height / 2;
        int chromaWidth = width / 2;
        int vRowStride = vPlane.getRowStride();
        int uRowStride = uPlane.getRowStride();
        int vPixelStride = vPlane.getPixelStride();
        int uPixelStride = uPlane.getPixelStride();
        // Each chroma row is read into a stride-sized buffer, and each get advances its plane by
        // that much, so the next row starts one stride further on.
        byte[] vRow = new byte[vRowStride];
        byte[] uRow = new byte[uRowStride];
        for (int row = 0; row < chromaHeight; row++) {
            // Reads at most the remaining bytes, because the last chroma row can be shorter than
            // the stride.
            vBuffer.get(vRow, 0, Math.min(vRowStride, vBuffer.remaining()));
            uBuffer.get(uRow, 0, Math.min(uRowStride, uBuffer.remaining()));
            int vIndex = 0;
            int uIndex = 0;
            // offset carries on from the end of the luma block, so the pairs land right after it.
            // The plane indexes step by the pixel stride, which is 1 for planar and 2 for
            // interleaved chroma: with stride 2, V comes from vRow[0], vRow[2] and so on.
            for (int column = 0; column < chromaWidth; column++) {
                int next = offset + 1;
                nv21[offset] = vRow[vIndex];
                offset += 2;
                nv21[next] = uRow[uIndex];
                vIndex += vPixelStride;
                uIndex += uPixelStride;
            }
        }

        BorderDetector detector = analyzer.borderDetector;
        int frameWidth = frame.width;
        // 17 is passed as the image format, with the frame width as the row stride of the packed
        // buffer.
        detector.onPreviewFrame(nv21, frameWidth, frame.height, frameWidth, 17);
        // The frame is closed only after the detector call, because the planes read above belong
        // to it.
        frame.close();
    }


    public void onEvent(Object obj) {
        switch (this.kind) {
            // Kind 15 hands a Boolean event to the readable-code scan activity; any other kind
            // treats the event as a Uri for the scan activity.
            case 15:
                ReadableCodeScanActivity.k0((ReadableCodeScanActivity) this.target, (Boolean) obj);
                return;
            default:
                ScanActivity.n0((ScanActivity) this.target, (Uri) obj);
                return;
        }
    }


    public void onScanResult(ScanOutput scanResult) {
        ImageFrame listener = (ImageFrame) this.target;
        ScanFragmentX.p(listener, scanResult);
    }


    public void onImageAvailable(ImageReaderProxy imageReader) {
        FrameReader reader = (FrameReader) this.target;
        Object lock = reader.lock;

        // The count is raised under the reader's lock; the image itself is handled outside it.
        synchronized (lock) {
            reader.imageCount++;
        }

        // handleImage runs outside the lock, so other threads waiting for the lock to touch the
        // count are not held up by image handling.
        reader.handleImage(imageReader);
    }


}
