/*
 * Pairs an annotation with the title and icon its list row shows. Only selected can change after
 * construction, and it starts false.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/** One annotation in the annotation layers list: its label, its kind's icon and its check. */
public class AnnotationEntry {
    public final String title;
    public final Drawable icon;
    public final Annotation2 annotation;
    public boolean selected;

    public AnnotationEntry(String title, Drawable icon, Annotation2 annotation) {
        this.title = title;
        this.icon = icon;
        this.annotation = annotation;
    }
}
