/*
 * Draws and drives a floating radial menu. Callers add items, rings and exclusive groups, and
 * finishLayout then places each item's centre. A tap on the centre button expands the menu with a
 * 200 ms animation or goes one level back. A tap on a slot is stored in pendingItem and later
 * carried out by performClick, which updates checks, switches currentGroup or currentSlider and
 * calls the item's listeners. onDraw reads the same state, and dragging the centre button moves
 * the view through its translation.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The radial tool menu of the annotation editor. Collapsed it is a round button; expanded it shows
 * a ring of eight slots around that button. An item with a ring of its own opens it in place, an
 * item with a slider turns the ring into a dial, and the centre button goes one ring back (or
 * collapses the menu from the top ring).
 */
public class PieMenu extends View {
    /**
     * Each slot covers 45 degrees, centred on its item's direction.
     */
    public static final int SLOTS = 8;

    public final PieItemGroup rootGroup;
    /** Ring now shown; null while the top ring is shown. */
    public PieItemGroup currentGroup;
    /** Dial now shown in place of a ring, or null. */
    public PieSlider currentSlider;
    /**
     * An item may sit in several groups; selectItem clears the other items in each of them.
     */
    public final ArrayList<PieItem[]> exclusiveGroups = new ArrayList<>();

    public boolean isExpanded;
    /**
     * While this is set, setExpanded ignores calls, and onMeasure and onDraw treat the menu as
     * expanded.
     */
    public boolean isAnimating;
    /** Paint of the centre button: white expanded, collapsedColor collapsed. */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int collapsedColor = 0xFF3D7EC2;
    /** Item whose tap is still to be carried out (see processPending). */
    public PieItem pendingItem;

    public final Paint slotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final RectF oval = new RectF();
    public final Path path = new Path();

    /**
     * Pixel sizes derived from 28, 36 and 120 dp; at density 2 they are 56, 72 and 240.
     */
    public float centerRadius, innerRadius, outerRadius;
    /** Expansion from 0 (button only) to 1 (full ring), moved by the expand animation. */
    public float expansion;

    public PieItem pressedItem;
    public boolean pressedCenter;
    public boolean longPressed;
    /**
     * Raw screen coordinates and the translation at ACTION_DOWN; a drag adds the raw finger
     * movement to these values, which stays correct even though the view itself moves.
     */
    public float downX, downY, downTranslationX, downTranslationY;
    public boolean dragging;
    /**
     * Posted 500 ms after a press on an item with longPressEnabled; setting longPressed stops
     * ACTION_UP from also treating the press as a tap.
     */
    public final Runnable longPressAction = new Runnable() {
        @Override
        public void run() {
            PieItem item = pressedItem;
            if (item != null && item.longPressEnabled && item.enabled && item.listener != null) {
                longPressed = true;
                item.listener.onItemLongPress(item, item.centerX, item.centerY);
            }
        }
    };

    public PieMenu(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        centerRadius = 28 * density;
        innerRadius = 36 * density;
        outerRadius = 120 * density;
        rootGroup = new PieItemGroup(this);
        paint.setColor(collapsedColor);
        slotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        linePaint.setColor(0xFF9E9E9E);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
    }

    public void addItem(PieItem item) {
        rootGroup.addItem(item);
    }

    /** Items of which at most one is checked at a time. */
    public void addExclusiveGroup(PieItem... items) {
        exclusiveGroups.add(items);
    }

    /** Works out each item's centre once all items and rings are added. */
    public void finishLayout() {
        layoutGroup(rootGroup);
    }

    /**
     * Places each item halfway across the ring at position × 45° − 90°, so position 0 is straight
     * up and position 2 is to the right. At density 1 the mid radius is 78, the view size 242 and
     * the centre 121, so position 2 is centred at (199, 121). It measures from getViewSize rather
     * than getWidth, so it works before the view has its full size, and child rings reuse the same
     * slots.
     */
    public void layoutGroup(PieItemGroup group) {
        float mid = (innerRadius + outerRadius) / 2;
        for (PieItem item : group.items) {
            if (item == null) {
                continue;
            }
            double angle = Math.toRadians(item.position * 45.0 - 90.0);
            item.centerX = getViewSize() / 2f + (float) (Math.cos(angle) * mid);
            item.centerY = getViewSize() / 2f + (float) (Math.sin(angle) * mid);
            if (item.childGroup != null) {
                layoutGroup(item.childGroup);
            }
        }
    }

    /**
     * The full ring diameter plus 2 pixels, for example 242 when outerRadius is 120.
     */
    public int getViewSize() {
        return (int) (outerRadius * 2 + 2);
    }

    public PieItemGroup getCurrentMenu() {
        return currentGroup;
    }

    /** Checks the item and clears the check of every other item of its exclusive groups. */
    public void selectItem(PieItem item) {
        // The item is checked even when no exclusive group holds it; null members are skipped.
        item.checked = true;
        for (PieItem[] group : exclusiveGroups) {
            boolean member = false;
            for (PieItem other : group) {
                if (other == item) {
                    member = true;
                    break;
                }
            }
            if (member) {
                for (PieItem other : group) {
                    if (other != item && other != null) {
                        other.checked = false;
                    }
                }
            }
        }
        invalidate();
    }

    public void setExpanded(boolean expanded) {
        // A second call during the 200 ms animation is dropped.
        if (expanded == isExpanded || isAnimating) {
            return;
        }
        // The menu always returns to the top ring. isAnimating is set before requestLayout, so
        // onMeasure gives the full size both while expanding and while collapsing.
        currentGroup = null;
        currentSlider = null;
        isAnimating = true;
        requestLayout();
        ValueAnimator animator = expanded ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                expansion = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new ExpandAnimatorListener(this, expanded ? 0 : 1));
        animator.start();
    }

    /** Runs a while after the expand animation ended: the ring is laid out at full size. */
    public void onExpandEnd() {
        expansion = 1f;
        layoutGroup(rootGroup);
        invalidate();
    }

    /** Carries out the tap on pendingItem and clears it. */
    public void processPending() {
        PieItem item = pendingItem;
        // pendingItem is cleared before the tap runs, so running this again without a new press
        // does nothing.
        pendingItem = null;
        if (item != null) {
            performClick(item);
        }
    }

    public void finishPending() {
        invalidate();
    }

    /**
     * A tap on an item: a toggleable item flips its check, a checkable one becomes the checked
     * item of its exclusive groups; then its ring or dial opens, its option list is shown, and the
     * listener is told. A plain item with dismissOnClick takes the menu back to the top ring.
     */
    public void performClick(PieItem item) {
        // A disabled item changes nothing, and no listener hears of the tap.
        if (!item.enabled) {
            return;
        }
        if (item.toggleable) {
            item.checked = !item.checked;
        } else if (item.checkable) {
            selectItem(item);
        }
        // The check state is settled before navigation and listeners, so listeners see the new
        // checked value. A slider keeps currentGroup, so goBack returns to the ring it was opened
        // from. An item with an option list stays on its ring.
        if (item.childGroup != null) {
            currentGroup = item.childGroup;
            currentSlider = null;
        } else if (item.slider != null) {
            currentSlider = item.slider;
        } else if (item.dismissOnClick && item.optionMenu == null) {
            currentGroup = null;
            currentSlider = null;
        }
        if (item.optionMenu != null) {
            item.optionMenu.onItemSelected(item, item.centerX, item.centerY);
        }
        if (item.listener != null) {
            item.listener.onItemClick(item, item.centerX, item.centerY);
        }
        invalidate();
    }

    /** One step back: from a dial to its ring, from a ring to the ring holding its item. */
    public void goBack() {
        if (currentSlider != null) {
            currentSlider = null;
        } else if (currentGroup != null) {
            PieItem parent = currentGroup.parent;
            // For example, root item A opens ring G1 and item B of G1 opens G2. From G2 this gives
            // G1, which is B's group. From G1 it gives null, since A sits in the root group, and
            // the next call collapses the menu.
            currentGroup = parent == null || parent.group == rootGroup ? null : parent.group;
        } else {
            setExpanded(false);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When collapsed, only the button is measured: 58 pixels at density 1.
        int size = isExpanded || isAnimating ? getViewSize() : (int) (centerRadius * 2 + 2);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (isExpanded || isAnimating) {
            // During the animation the outer edge grows with expansion; at density 1, an expansion
            // of 0.5 gives 36 + 84 × 0.5 = 78.
            float outer = innerRadius + (outerRadius - innerRadius) * (isAnimating ? expansion : 1f);
            oval.set(cx - outer, cy - outer, cx + outer, cy + outer);
            if (currentSlider != null) {
                drawSlider(canvas, currentSlider, cx, cy, outer);
            } else {
                PieItemGroup group = currentGroup != null ? currentGroup : rootGroup;
                for (int slot = 0; slot < SLOTS; slot++) {
                    drawSlot(canvas, group.items[slot], slot, cx, cy, outer);
                }
            }
        }
        // Drawn after the ring or dial, whose full disc would otherwise cover the button.
        canvas.drawCircle(cx, cy, centerRadius, paint);
        canvas.drawCircle(cx, cy, centerRadius, linePaint);
    }

    public void drawSlot(Canvas canvas, PieItem item, int slot, float cx, float cy, float outer) {
        // Each slot starts 22.5° before its direction, so slot 0 spans −112.5° to −67.5° in Canvas
        // angles, centred on straight up. The outer arc runs clockwise and the inner arc runs
        // back, closing an annular wedge.
        float start = slot * 45f - 90f - 22.5f;
        path.reset();
        path.arcTo(oval, start, 45f);
        path.arcTo(new RectF(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius), start + 45f, -45f);
        path.close();
        // The fill goes to disabled grey first, then pressed, then highlightColor, then checked;
        // an empty slot is white and is still outlined.
        int fill = Color.WHITE;
        if (item != null) {
            if (!item.enabled) {
                fill = 0xFFE0E0E0;
            } else if (item == pressedItem) {
                fill = 0xFFBBDEFB;
            } else if (item.highlightColor != 0) {
                fill = item.highlightColor;
            } else if (item.checked) {
                fill = 0xFFFFE0B2;
            }
        }
        slotPaint.setColor(fill);
        canvas.drawPath(path, slotPaint);
        canvas.drawPath(path, linePaint);
        // Icons, swatches and text are drawn only while isExpanded is set; without it, a growing
        // ring shows bare wedges.
        if (item == null || !isExpanded) {
            return;
        }
        if (item.accentColor != 0) {
            slotPaint.setColor(item.accentColor);
            float edge = outer - linePaint.getStrokeWidth() * 3;
            path.reset();
            path.arcTo(oval, start, 45f);
            path.arcTo(new RectF(cx - edge, cy - edge, cx + edge, cy + edge), start + 45f, -45f);
            path.close();
            canvas.drawPath(path, slotPaint);
        }
        float x = item.centerX;
        float y = item.centerY;
        // Contents are spaced in units of a fifth of the ring width, 16.8 pixels at density 1. The
        // icon square runs from 1.5 units above the item centre to 0.5 below it, the title sits
        // 1.2 units below and the value 2.2 units below.
        float half = (outerRadius - innerRadius) / 5;
        if (item.hasSwatch) {
            slotPaint.setColor(item.swatchColor);
            canvas.drawCircle(x, y - half / 2, half, slotPaint);
            canvas.drawCircle(x, y - half / 2, half, linePaint);
        } else if (item.icon != null) {
            Bitmap icon = item.icon;
            iconPaint.setColorFilter(item.iconTint != 0 ? new PorterDuffColorFilter(item.iconTint, PorterDuff.Mode.SRC_IN) : null);
            RectF dst = new RectF(x - half, y - half * 1.5f, x + half, y + half * 0.5f);
            canvas.drawBitmap(icon, null, dst, iconPaint);
        }
        // Text is white only on a highlighted slot without darkText, and a disabled item's text is
        // always grey.
        textPaint.setColor(!item.enabled ? Color.GRAY : item.darkText || item.highlightColor == 0 ? Color.BLACK : Color.WHITE);
        if (item.title != null) {
            canvas.drawText(item.title, x, y + half * 1.2f, textPaint);
        }
        if (item.showValue && item.value != null) {
            float size = textPaint.getTextSize();
            // textPaint is shared, so the smaller size is put back after the value is drawn.
            if (item.compactValue) {
                textPaint.setTextSize(size * 0.85f);
            }
            canvas.drawText(item.value.trim(), x, y + half * 2.2f, textPaint);
            textPaint.setTextSize(size);
        }
    }

    public void drawSlider(Canvas canvas, PieSlider slider, float cx, float cy, float outer) {
        // The dial covers the whole ring disc. Its track runs at mid-radius, grey across the
        // slider's full range and orange up to the current value, with a knob at the value. Slider
        // angles count clockwise from the top, as angleAt returns them, and the −90 turns them
        // into Canvas angles.
        float mid = (innerRadius + outer) / 2;
        RectF track = new RectF(cx - mid, cy - mid, cx + mid, cy + mid);
        slotPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, outer, slotPaint);
        canvas.drawCircle(cx, cy, outer, linePaint);
        Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth((outer - innerRadius) / 4);
        trackPaint.setColor(0xFFBDBDBD);
        float start = slider.getStartAngle();
        canvas.drawArc(track, start - 90f, slider.getEndAngle() - start, false, trackPaint);
        trackPaint.setColor(0xFFFC811B);
        float angle = slider.angleOf(slider.value);
        canvas.drawArc(track, start - 90f, angle - start, false, trackPaint);
        double rad = Math.toRadians(angle - 90f);
        slotPaint.setColor(0xFF3D7EC2);
        canvas.drawCircle(cx + (float) Math.cos(rad) * mid, cy + (float) Math.sin(rad) * mid, (outer - innerRadius) / 5, slotPaint);
        textPaint.setColor(Color.BLACK);
        // The value text sits above the centre button, one text height clear of it.
        canvas.drawText(slider.getText().trim(), cx, cy - centerRadius - textPaint.getTextSize(), textPaint);
    }

    /** The item of the shown ring under the point, or null (centre, gaps, outside). */
    public PieItem itemAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        double dist = Math.sqrt(dx * dx + dy * dy);
        // Uses the fixed outerRadius rather than the animated one, so hits are tested against the
        // full ring.
        if (dist < innerRadius || dist > outerRadius) {
            return null;
        }
        // Adding 22.5° centres each slot's range on its direction: 350° gives floor(372.5 / 45) =
        // 8, and 8 % 8 is slot 0; 100° gives slot 2.
        int slot = (int) Math.floor((angleAt(x, y) + 22.5) / 45.0) % SLOTS;
        PieItemGroup group = currentGroup != null ? currentGroup : rootGroup;
        return group.items[slot];
    }

    /** Degrees clockwise from the top, 0 to 360. */
    public float angleAt(float x, float y) {
        // atan2 measures from three o'clock with y pointing down; adding 90 and wrapping negative
        // values makes straight up 0 and straight left 270.
        double deg = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f)) + 90.0;
        return (float) (deg < 0 ? deg + 360 : deg);
    }

    public boolean isInCenter(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        return dx * dx + dy * dy <= centerRadius * centerRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedCenter = isInCenter(x, y);
                longPressed = false;
                dragging = false;
                downX = event.getRawX();
                downY = event.getRawY();
                downTranslationX = getTranslationX();
                downTranslationY = getTranslationY();
                // Items can be hit only while the menu is expanded and no dial is shown.
                pressedItem = !pressedCenter && isExpanded && currentSlider == null ? itemAt(x, y) : null;
                // Returning false hands the touch on, and Android then sends no more events of
                // this gesture to the menu.
                if (!pressedCenter && currentSlider == null && pressedItem == null) {
                    return false;
                }
                if (pressedItem != null && pressedItem.longPressEnabled) {
                    postDelayed(longPressAction, 500);
                }
                // On a dial, any touch outside the centre moves the value at once.
                if (currentSlider != null && !pressedCenter && currentSlider.moveTo(angleAt(x, y))) {
                    invalidate();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentSlider != null && !pressedCenter) {
                    if (currentSlider.moveTo(angleAt(x, y))) {
                        invalidate();
                    }
                } else if (pressedCenter) {
                    float mx = event.getRawX() - downX;
                    float my = event.getRawY() - downY;
                    // Dragging starts once the finger moves more than half the button radius,
                    // measured as |dx| + |dy| (14 pixels at density 1). Once started, it follows
                    // the finger until release.
                    if (dragging || Math.abs(mx) + Math.abs(my) > centerRadius / 2) {
                        dragging = true;
                        setTranslationX(downTranslationX + mx);
                        setTranslationY(downTranslationY + my);
                    }
                } else if (pressedItem != null && itemAt(x, y) != pressedItem) {
                    removeCallbacks(longPressAction);
                    pressedItem = null;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressAction);
                if (pressedCenter && !dragging) {
                    if (isExpanded) {
                        goBack();
                    } else {
                        setExpanded(true);
                    }
                } else if (pressedItem != null && !longPressed) {
                    // The tap is not carried out inside the touch handler: the item is stored and
                    // a SwitchRunnable is posted. No tap follows a long press.
                    pendingItem = pressedItem;
                    post(new SwitchRunnable(this, 8));
                }
                pressedItem = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressAction);
                pressedItem = null;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Opens the ring of item's sub-items, as a tap on the item would, without telling listeners. */
    public void openMenu(PieItem item) {
        // Unlike performClick, no check state changes and no listener is called; an item without a
        // ring only causes a redraw.
        if (item.childGroup != null) {
            currentGroup = item.childGroup;
            currentSlider = null;
        }
        invalidate();
    }

    /**
     * Field initializers run after View's constructor, so getContext already returns the context
     * here.
     */
    public final android.view.WindowManager windowManager = (android.view.WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    public final android.graphics.Point displaySize = new android.graphics.Point();

    /** Keeps a dragged menu inside the display after the display size was read again. */
    public void recalculateLayout() {
        int size = getViewSize();
        // Clamps the on-screen left and top (layout position plus translation) to between 0 and
        // the display size minus the full menu size, then turns them back into translations. For
        // example, with a display 1080 wide, a size of 482, left 0 and a translation of 900, x =
        // min(900, 598) = 598. The full size is used even when collapsed, and a display smaller
        // than the menu pins it to 0.
        float x = Math.max(0, Math.min(getLeft() + getTranslationX(), displaySize.x - size));
        float y = Math.max(0, Math.min(getTop() + getTranslationY(), displaySize.y - size));
        setTranslationX(x - getLeft());
        setTranslationY(y - getTop());
        layoutGroup(rootGroup);
        requestLayout();
    }
}
