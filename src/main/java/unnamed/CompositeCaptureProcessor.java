/*
 * Fans one capture result out to every step in the owner's processors list and merges their
 * futures into one, which is then transformed on a direct executor. Repeat checks and release are
 * delegated the same way, so this acts as a single step for the whole list.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class CompositeCaptureProcessor implements CaptureStep {

  public final CameraCaptureCoordinator owner;

  public CompositeCaptureProcessor(CameraCaptureCoordinator owner) {
    this.owner = owner;
  }

  @Override
  public final ListenableFuture process(TotalCaptureResult captureResult) {
    List<ListenableFuture> futures = new ArrayList<>();
    for (CaptureStep processor : owner.processors) {
      futures.add(processor.process(captureResult));
    }
    return FutureUtils.transform(new CombinedFuture(new ArrayList<>(futures), true, DirectExecutors.get()),
        new ContextHolder(new Log2(24), 20), DirectExecutors.get());
  }

  @Override
  public final boolean needsRepeat() {
    for (CaptureStep processor : owner.processors) {
      // One step that wants a repeat is enough, so the scan stops at the first.
      if (processor.needsRepeat()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final void release() {
    for (CaptureStep processor : owner.processors) {
      processor.release();
    }
  }
}
