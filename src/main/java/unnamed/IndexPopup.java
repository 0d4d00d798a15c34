/*
 * Shows a popup beside an anchor view with a numeric editor preset to an index. The constructor
 * inflates a dark or light layout and wires the editor, the dismiss listener and the editor-action
 * listener. show() measures the content and places the popup above or below the anchor, whichever
 * side has more room. It also points one of two arrows at the anchor's centre, picks an animation
 * and posts a delayed task.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;

public final class IndexPopup extends BasePopup {

    public final DispatchingListener listener;

    /**
     * Measured on the first show and reused afterwards, so later calls keep the first width.
     */
    public int popupWidth = 0;
    public final int animationType;
    public final View contentView;
    public final ViewGroup tracksContainer;
    public final ImageView arrowDown;
    public final ImageView arrowUp;
    public final NumericEditText numberEditor;

    public IndexPopup(Context context, DispatchingListener listener, int index, boolean hideNoteTitles) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Fixed at 5, which makes show() choose the animation from where the anchor sits across
        // the screen.
        this.animationType = 5;

        this.contentView = inflater.inflate(hideNoteTitles ? R.layout.index_popup_dark : R.layout.index_popup, null);
        this.tracksContainer = (ViewGroup) contentView.findViewById(R.id.tracks);
        this.arrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
        this.arrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);
        this.numberEditor = (NumericEditText) contentView.findViewById(R.id.editNumber);

        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView = contentView;
        popupWindow.setContentView(rootView);

        // The light layout forces black editor text, and the dark layout gets applyDarkTheme
        // instead.
        if (!hideNoteTitles) {
            numberEditor.getEditText().setTextColor(Color.BLACK);
        }

        numberEditor.setValue(index);
        numberEditor.setMaximum(1000000);
        if (hideNoteTitles) {
            numberEditor.applyDarkTheme();
        }

        this.listener = listener;
        popupWindow.setOnDismissListener(new DismissListener(this, 2));

        numberEditor.getEditText().setOnEditorActionListener(new PageOrderEditorActionListener(this, 4));
    }

    public final void show(final View anchor) {
        dismiss();

        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        // The rectangle keeps the anchor's width but only two thirds of its height, so a popup
        // placed below it overlaps the anchor's lower third.
        Rect anchorRect = new Rect(location[0],
                location[1], location[0] + anchor.getWidth(),
                location[1] + (int) ((anchor.getHeight() / 1.5f)));
        View contentView = this.contentView;
        contentView.measure(-2, -2);
        int measuredViewHeight = contentView.getMeasuredHeight();
        if (popupWidth == 0) {
            popupWidth = contentView.getMeasuredWidth();
        }
        Point displaySize = new Point();
        windowManager.getDefaultDisplay().getSize(displaySize);
        int displayWidth = displaySize.x;
        int displayHeight = displaySize.y;
        int xPos = anchorRect.left;
        int anchorWidth = anchor.getWidth();
        int popupWidth = this.popupWidth;
        int calculatedXPos;
        int relativePos;
        int anchorX;
        boolean showArrow;
        int arrowYOffset;
        int arrowXOffset;
        int yPos;
        // If the popup would run past the right edge, its right edge is lined up with the anchor's
        // right edge, clamped at 0. Otherwise it is centred under a wider anchor or left-aligned
        // with it. Example: a 1000-pixel screen, an anchor at 900 of width 50 and a popup of 200
        // give x 750 and an arrow offset of 925 - 750 = 175.
        if (xPos + popupWidth > displayWidth) {
            relativePos = xPos - (popupWidth - anchorWidth);
            calculatedXPos = relativePos < 0 ? 0 : relativePos;
            anchorX = anchorRect.centerX();
        } else {
            if (anchor.getWidth() > popupWidth) {
                calculatedXPos = anchorRect.centerX() - popupWidth / 2;
            } else {
                calculatedXPos = anchorRect.left;
            }
            anchorX = anchorRect.centerX();
        }
        arrowXOffset = anchorX - calculatedXPos;
        int popupTopSpace = anchorRect.top;
        // xPos is reused here for the anchor's bottom, and relativePos for the space below it.
        xPos = anchorRect.bottom;
        relativePos = displayHeight - xPos;
        // True when more room lies above the anchor, in which case the popup opens upward with the
        // down arrow.
        showArrow = (popupTopSpace > relativePos);
        ViewGroup tracksContainer = this.tracksContainer;
        if (showArrow) {
            // Content taller than the room above is cut to that room minus the anchor's full
            // height and placed at y 15. Otherwise its bottom edge sits on the anchor's top.
            if (measuredViewHeight > popupTopSpace) {
                tracksContainer.getLayoutParams().height = popupTopSpace - anchor.getHeight();
                arrowYOffset = 15;
            } else {
                arrowYOffset = popupTopSpace - measuredViewHeight;
            }
        } else {
            // Below the anchor the popup starts at the shortened rectangle's bottom, and the track
            // list is clamped to the height left under it.
            arrowYOffset = xPos;
            if (measuredViewHeight > relativePos) {
                tracksContainer.getLayoutParams().height = relativePos;
            }
        }

        // yPos holds the id of the arrow to show, not a coordinate.
        yPos = showArrow ? R.id.arrow_down : R.id.arrow_up;

        ImageView arrowUp = this.arrowUp;
        ImageView arrowViewToShow = (yPos == R.id.arrow_up ? arrowUp : this.arrowDown);
        ImageView arrowViewToHide = (yPos == R.id.arrow_up ? this.arrowDown : arrowUp);

        // Both arrows are placed using the up arrow's measured width, and subtracting half of it
        // centres the visible arrow on the anchor.
        int arrowWidth = arrowUp.getMeasuredWidth();
        arrowViewToShow.setVisibility(View.VISIBLE);
        ((ViewGroup.MarginLayoutParams) (arrowViewToShow.getLayoutParams())).leftMargin = arrowXOffset - (arrowWidth / 2);
        arrowViewToHide.setVisibility(View.INVISIBLE);
        int popupTriangleCenter = anchorRect.centerX() - this.arrowUp.getMeasuredWidth() / 2;
        PopupWindow popupWindow = this.popupWindow;
        int quarter;
        switch (this.animationType) {
            case 2:
                popupWindow.setAnimationStyle(showArrow ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                break;
            case 3:
                popupWindow.setAnimationStyle(showArrow ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                break;
            case 4:
                popupWindow.setAnimationStyle(showArrow ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
                break;
            case 5:
                // The anchor centre less half the arrow width picks the animation: left in the
                // first quarter, centre up to three quarters, and right beyond that. On a
                // 1000-pixel screen, 200 gives left, 500 centre and 800 right.
                quarter = displayWidth / 4;
                if (popupTriangleCenter <= quarter) {
                    popupWindow.setAnimationStyle(showArrow ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                    break;
                } else if (popupTriangleCenter > quarter && popupTriangleCenter < quarter * 3) {
                    popupWindow.setAnimationStyle(showArrow ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                    break;
                } else {
                    popupWindow.setAnimationStyle(showArrow ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                    break;
                }
            case 1:
                popupWindow.setAnimationStyle(showArrow ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                break;
        }

        try {
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, calculatedXPos, arrowYOffset);
        } catch (Exception ignored) {
            // failures to show the popup are ignored
        }
        // The delayed task is posted 250 ms later even when showing the popup failed.
        anchor.postDelayed(new DelayedRunnable(this, 5), 250);
    }
}
