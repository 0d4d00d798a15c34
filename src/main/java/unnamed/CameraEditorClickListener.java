/*
 * Routes clicks from camera-editor buttons to one fragment, picking the behaviour by the action
 * code fixed at construction. Action 0 resets the quadrangle to the full frame. Action 1 runs a
 * background task and continues on the main executor. Any other code hands the current quadrangle
 * back to the target fragment.
 */
package unnamed;

import android.view.View;

import com.zalmerex.core.Quadrangle;
import com.quabevel.mobilesheetspro.ui.editor.camera.CameraEditorFragment;

public final class CameraEditorClickListener implements View.OnClickListener {
    public final int action;
    public final CameraEditorFragment cameraFragment;

    public CameraEditorClickListener(CameraEditorFragment fragment, int action ) {
        this.action = action;
        this.cameraFragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // After the quad is replaced, the view is redrawn and the detect button refreshed
                // so both match the new shape.
                cameraFragment.quadView.setQuad(Quadrangle.createFullQuadrangle());
                cameraFragment.quadView.invalidate();
                cameraFragment.updateDetectButton();
                break;
            case 1:
                final CameraEditorFragment cameraFragment = this.cameraFragment;
                // The progress view is shown before the work starts, and the continuation is
                // scheduled on the main executor.
                cameraFragment.progressView.setVisibility(View.VISIBLE);
                TgsUtils.runInBackground(new FragmentTaskCallable(cameraFragment, 5))
                        .continueWith(new CameraEditorContinuation(cameraFragment, 1), TgsUtils.MAIN_EXECUTOR);
                break;
            default:
                final CameraEditorFragment cameraFragment2 = this.cameraFragment;
                cameraFragment2.scanResult.quadrangle = cameraFragment2.quadView.getQuad();
                // -1 is Activity.RESULT_OK. The quadrangle travels through the shared scanResult
                // field rather than an Intent, so the data argument is null.
                cameraFragment2.getTargetFragment().onActivityResult(cameraFragment2.getTargetRequestCode(), -1, null);
                break;
        }
    }
}
