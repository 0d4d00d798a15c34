// Stands in for RadaeePDF's com.radaee.pdf.PageContent (not served): content drawing operations gathered for Page.J, which writes them through pdfbox-android.
package com.radaee.pdf;

import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PageContent {
    // The operations in order: a saved state (e), a matrix (f), an image by page resource index
    // (c) and a restored state (d).
    private final ArrayList<Object> ops = new ArrayList<>();
    private static final Object SAVE = new Object();
    private static final Object RESTORE = new Object();

    // Creates the content: an empty list.
    public void a() {
        ops.clear();
    }

    public void e() {
        ops.add(SAVE);
    }

    public void f(com.radaee.comm.Matrix matrix) {
        ops.add(new float[]{matrix.sx, 0, 0, matrix.sy, matrix.x0, matrix.y0});
    }

    public void d() {
        ops.add(RESTORE);
    }

    // Releases the content.
    public void b() {
        ops.clear();
    }

    // Draws the page resource image with the given index into the unit square of the current matrix.
    public void c(int imageIndex) {
        ops.add(imageIndex);
    }

    /** Writes the operations into stream; states still saved at the end are restored there. */
    void writeTo(PDPageContentStream stream, List<PDImageXObject> images) throws IOException {
        int saved = 0;
        for (Object op : ops) {
            if (op == SAVE) {
                stream.saveGraphicsState();
                saved++;
            } else if (op == RESTORE) {
                if (saved > 0) {
                    stream.restoreGraphicsState();
                    saved--;
                }
            } else if (op instanceof float[]) {
                float[] m = (float[]) op;
                stream.transform(new com.tom_roush.pdfbox.util.Matrix(m[0], m[1], m[2], m[3], m[4], m[5]));
            } else if (op instanceof Integer) {
                int index = (Integer) op;
                if (index >= 0 && index < images.size()) {
                    stream.drawImage(images.get(index), 0, 0, 1, 1);
                }
            }
        }
        for (; saved > 0; saved--) {
            stream.restoreGraphicsState();
        }
    }
}
