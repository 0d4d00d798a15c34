/*
 * Callback that receives a bitmap for each frame, along with its frame index, position and id.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapFrameListener {
	void onFrame(final int frameIndex, final int pos, final Bitmap bmp, final long id);
}
