package unnamed;

/**
 * Reader-wide settings held in static fields, read by the annotation editor.
 */
public final class Settings2 {
    // Annotations of the whole setlist are saved when the editor closes.
    public static boolean syncSetlistAnnotations;
    // A text edit is copied to the other members of its annotation group.
    public static boolean syncGroupText;
    // Text annotations are drawn without outlines.
    public static boolean noOutlines;
    // Annotations are scaled to the page's fitted size.
    public static boolean fitAnnotationScale;
    // An action queued for when the editor is ready; 0 means none.
    public static int pendingAction;
    // The reader's display mode; 1 centres the pages.
    public static int displayMode;
    // Pages are shown on an external display.
    public static boolean externalDisplay;
}
