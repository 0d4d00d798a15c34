// Stands in for CameraX's AndroidImageProxy (androidx.camera.core, not served): a frame over an android.media.Image.
package unnamed;

import android.media.Image;

public final class AndroidImageProxy implements ImageFrame {
    public final Image image;

    public AndroidImageProxy(Image image) {
        this.image = image;
    }

    @Override
    public void close() {
        image.close();
    }

    public Image getImage() {
        return image;
    }
}
