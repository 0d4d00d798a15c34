/*
 * A single static method builds the bitmap. The page size from pageData sets the bitmap's bounds,
 * while the text position and the wrap width come from the display's metrics. Long messages are
 * split with Paint.breakText into lines stacked downward from the vertical centre. The result is
 * converted to RGB_565, which has no alpha channel and uses half the memory per pixel of
 * ARGB_8888.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.quabevel.mobilesheetsfree.R;

/** The grey page shown in place of a page whose file could not be rendered. */
public final class ErrorPageBitmap {
    /**
     * Draws the failure message centred on a grey page-sized bitmap. Returns an RGB_565 copy and
     * recycles the ARGB_8888 original.
     */
    public static Bitmap createErrorBitmap(PageLayoutManager layout, PageData pageData, PdfDocumentState document) {
        // The page size is cut down to whole pixels, and a width or height of zero or less makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap((int) pageData.size.x, (int) pageData.size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        String message = layout.getActivity().getString(R.string.text_document_failed, document.getName());
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        DisplayMetrics displayMetrics = layout.getActivity().getResources().getDisplayMetrics();
        // The text size is 20 density-independent units, so density 2.0 gives 40px.
        paint.setTextSize(displayMetrics.density * 20.0f);
        // -1 is 0xFFFFFFFF, which is opaque white.
        paint.setColor(-1);
        // Fills the whole bitmap with dark grey before any text is drawn over it.
        canvas.drawRGB(75, 75, 75);
        float measureText = paint.measureText(message);
        // Text wraps at 75% of the screen width; a 1080px screen allows 810px per line.
        float maxWidth = displayMetrics.widthPixels * 0.75f;
        float offsetY = 0.0f;
        if (measureText > maxWidth) {
            Rect rect = new Rect();
            paint.getTextBounds(message, 0, message.length(), rect);
            // The line step is 1.25 times the bounds height of the full message.
            float height = rect.height() * 1.25f;
            // draw the message line by line while it is wider than the allowed width
            while (measureText > maxWidth) {
                // With measureForward true, breakText counts how many leading characters fit in
                // maxWidth, and the line ends there even in the middle of a word.
                int breakIndex = paint.breakText(message, true, maxWidth, null);
                String line = message.substring(0, breakIndex);
                message = message.substring(breakIndex);
                canvas.drawText(line, displayMetrics.widthPixels / 2.0f, (displayMetrics.heightPixels / 2.0f) + offsetY, paint);
                // The first line sits at the vertical centre and each later line goes one step
                // lower, so the text block grows downward from the centre rather than being
                // centred as a whole.
                offsetY += height;
                measureText = paint.measureText(message);
            }
        }
        // Draws the remainder below the wrapped lines, or the whole message if it never needed
        // wrapping.
        canvas.drawText(message, displayMetrics.widthPixels / 2.0f, (displayMetrics.heightPixels / 2.0f) + offsetY, paint);
        bitmap.prepareToDraw();
        // The copy is mutable. The original is recycled only after the copy exists.
        Bitmap bitmapCopy = bitmap.copy(Bitmap.Config.RGB_565, true);
        bitmap.recycle();
        return bitmapCopy;
    }
}
