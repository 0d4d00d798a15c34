package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The floating layers panel of the annotation editor: a command bar whose list of pages, layers
 * and annotations is run by controller.
 */
public final class AnnotationHost extends CommandBar {
    public AnnotationAdapterUpdater controller;

    public AnnotationHost(Activity activity, View contentView, int moveHandleId, PopupAlignment alignment, int backgroundLayout) {
        super(activity, contentView, moveHandleId, alignment, backgroundLayout);
    }
}
