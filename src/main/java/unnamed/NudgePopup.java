/*
 * Turns presses on four arrow buttons into repeated moves of the editor's selected annotations. On
 * touch down it copies the selection, moves one step, and schedules a repeat that fires first
 * after 400 ms and then every 60 ms while any arrow flag is set. On up or cancel it stops the
 * repeat and gives the editor the before and after copies. The pressed flags are shared by the
 * touch handler, the repeat runnable and step, and the selection must keep its order between down
 * and up because the copies are paired by index.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * The nudge popup of the selection's edit toolbar: holding an arrow moves the selected
 * annotations a step in that direction, repeated while it is held; one undo step is recorded for
 * each hold. The pin button keeps the nudge window shown from then on, and the speed button
 * picks the step size (Settings.nudgeSpeed).
 */
public final class NudgePopup extends PopupBase implements View.OnTouchListener, View.OnClickListener {
    /** Screen pixels moved by one step at nudge speed 0, 1 and 2. */
    private static final float[] STEP_PIXELS = {1.0F, 4.0F, 12.0F};
    /**
     * Delay before the first repeat, so a short tap moves exactly one step.
     */
    private static final long FIRST_REPEAT_DELAY = 400L;
    /**
     * Interval between repeats while an arrow is held, about 16 steps a second.
     */
    private static final long REPEAT_DELAY = 60L;

    public final View popupView;
    public AnnotationEditor controller;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean upPressed;
    public boolean downPressed;
    public ImageButton leftArrow;
    public ImageButton rightArrow;
    public ImageButton upArrow;
    public ImageButton downArrow;
    public ImageButton pinButton;
    public ImageButton speedButton;
    /** Copies of the selected annotations from before the current hold, for the undo step. */
    private final ArrayList<Annotation2> before = new ArrayList<>();
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // Once every flag is cleared, the runnable stops scheduling itself.
            if (leftPressed || rightPressed || upPressed || downPressed) {
                step();
                popupView.postDelayed(this, REPEAT_DELAY);
            }
        }
    };

    public NudgePopup(Context context, int layoutRes) {
        super(context, layoutRes);
        this.popupView = contentView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            setPressed(view, true);
            // The copies are taken before the first step, so they hold the positions from before
            // the hold.
            before.clear();
            ArrayList selected = controller.selectedAnnotations;
            for (int i = 0; i < selected.size(); i++) {
                before.add(((Annotation2) selected.get(i)).copy());
            }
            step();
            popupView.postDelayed(repeat, FIRST_REPEAT_DELAY);
            view.setPressed(true);
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setPressed(view, false);
            popupView.removeCallbacks(repeat);
            view.setPressed(false);
            // Each release records its own edits, from the copies taken at the matching press.
            finish();
            return true;
        }
        // Moves and other actions are not consumed.
        return false;
    }

    private void setPressed(View view, boolean pressed) {
        if (view == leftArrow) {
            leftPressed = pressed;
        } else if (view == rightArrow) {
            rightPressed = pressed;
        } else if (view == upArrow) {
            upPressed = pressed;
        } else if (view == downArrow) {
            downPressed = pressed;
        }
    }

    /** Moves every selected annotation one step in the held directions. */
    private void step() {
        // The speed setting is clamped to 0 to 2, so a stored value out of range still picks the
        // slow or fast step: speed 5 gives 12 px, and -1 gives 1 px.
        float pixels = STEP_PIXELS[Math.max(0, Math.min(Settings.nudgeSpeed, STEP_PIXELS.length - 1))];
        // Opposite arrows cancel, so left and right together give dx 0; up is negative y and down
        // positive, as in screen coordinates.
        float dx = (rightPressed ? pixels : 0.0F) - (leftPressed ? pixels : 0.0F);
        float dy = (downPressed ? pixels : 0.0F) - (upPressed ? pixels : 0.0F);
        ArrayList selected = controller.selectedAnnotations;
        for (int i = 0; i < selected.size(); i++) {
            Annotation2 annotation = (Annotation2) selected.get(i);
            // The screen step is scaled by this annotation's page factor, e.g. a 4 px step at
            // factor 0.5 moves the centre by 2.
            float factor = controller.getPageScaleFactor(annotation);
            PointF center = annotation.center;
            // The current centre goes to updateDragPosition just before move is given the new
            // absolute centre.
            annotation.updateDragPosition(center.x, center.y);
            annotation.move(center.x + dx * factor, center.y + dy * factor, true);
            controller.invalidatePageAnnotations(annotation.page);
        }
    }

    /** Stores the moved annotations and records the hold as one undo step. */
    private void finish() {
        ArrayList selected = controller.selectedAnnotations;
        // Copies are paired with the current selection by index. Using the smaller size stops a
        // selection that changed size during the hold from indexing past either list.
        int count = Math.min(before.size(), selected.size());
        for (int i = 0; i < count; i++) {
            Annotation2 annotation = (Annotation2) selected.get(i);
            // Each pair gives the editor the copy from before the hold and a fresh copy of the
            // moved annotation; only the first pair passes true.
            controller.recordEdit(before.get(i), annotation.copy(), i == 0);
            controller.updateAnnotation(annotation);
            controller.invalidatePageAnnotations(annotation.page);
        }
        // Once the copies are cleared, a release without a press records nothing.
        before.clear();
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        if (view == pinButton) {
            // The flag is set in memory and also persisted under its key, so it survives a
            // restart; the popup then closes.
            Settings.nudgeWindowWasShown = true;
            Settings.persist(context, "nudge_window_was_shown", true);
            dismiss();
        } else if (view == speedButton) {
            PopupListMenu menu = new PopupListMenu(context, false);
            menu.addItem(new ListItem(context.getString(R.string.nudge_speed_slow)));
            menu.addItem(new ListItem(context.getString(R.string.nudge_speed_medium)));
            menu.addItem(new ListItem(context.getString(R.string.nudge_speed_fast)));
            // The choice goes to a MultiListener of kind 17 built with this popup and the context;
            // the items are added in the order slow, medium, fast.
            menu.listener = new MultiListener(17, this, context);
            menu.show(speedButton, speedButton);
        }
    }
}
