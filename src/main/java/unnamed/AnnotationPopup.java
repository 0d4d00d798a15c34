/*
 * Extends CommandBar so the stamp picker can be moved by hand. Dragging is off until enableDrag
 * registers the title (moveButton) and dragHandle as touch views. Their touches then go to
 * onTouch, which moves contentView with the finger.
 */
package unnamed;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

/**
 * The stamp picker panel of the annotation editor, floating over the page. In the vertical list
 * layout it can be dragged by its title and its drag handle; otherwise a filler takes the handle's
 * place.
 */
public final class AnnotationPopup extends CommandBar {
    public AnnotationEditor editor;
    public StampBoardController controller;
    public TintableImageButton closeButton;
    public View filler;
    public final View dragHandle;
    public boolean dragEnabled;
    public float touchX, touchY;

    public AnnotationPopup(Activity activity, View contentView, int moveHandleId, PopupAlignment alignment, int backgroundLayout) {
        super(activity, contentView, moveHandleId, alignment, backgroundLayout);
        dragHandle = contentView.findViewById(R.id.dragHandle);
    }

    /** Lets the title and the drag handle move the panel. */
    public void enableDrag() {
        touchViews.add(moveButton);
        touchViews.add(dragHandle);
        moveButton.setOnTouchListener(this);
        dragHandle.setOnTouchListener(this);
        // filler must already be assigned before this call, since it is hidden here.
        filler.setVisibility(View.GONE);
        dragEnabled = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets views that are not drag targets, or touches while dragging is off,
        // keep their normal handling.
        if (!dragEnabled || !touchViews.contains(v)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The finger's offset inside the panel is kept, so the panel does not jump to put
                // its corner under the touch.
                touchX = event.getRawX() - contentView.getX();
                touchY = event.getRawY() - contentView.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                contentView.setX(event.getRawX() - touchX);
                // Example: with the panel top at 200 and a touch at raw y 230, touchY is 30.
                // Moving to raw y 100 puts the top at 70, or at topOffset if that is larger.
                contentView.setY(Math.max(topOffset, event.getRawY() - touchY));
                return true;
        }
        // Other actions on a drag view are consumed too, so those views never get their own click
        // handling.
        return true;
    }
}
