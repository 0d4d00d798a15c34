/*
 * Builds a popup with a seek bar, value label and minus and plus buttons for a signed value in
 * -valueOffset..valueOffset, reporting changes through an IntBooleanCallback. The constructor
 * inflates the layout and wires a kind 5 SliderChangeListener and two StepClickListeners;
 * showAnchoredTo then sizes and places the popup beside an anchor view and picks an animation from
 * its screen position. Progress is the value plus valueOffset, and stepDown and the listener
 * convert back by subtracting it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

public final class SliderPopup extends BasePopup
{
    /**
     * Set to 100 in the constructor, so progress 0..200 maps to values -100..100.
     */
    public final int valueOffset;  // offset for slider
    /**
     * Set to 5 in the constructor, so showAnchoredTo picks the animation from the anchor's
     * horizontal position.
     */
    public final int animationMode;

    /**
     * Zero until the first showAnchoredTo stores the measured width; later calls reuse it, and a
     * width set beforehand is kept.
     */
    public int popupWidth = 0;

    /**
     * May be null; every use below checks it first.
     */
    public final IntBooleanCallback changeListener;

    public final View contentView;
    /**
     * Its height is reduced in showAnchoredTo when the popup would not fit above or below the
     * anchor.
     */
    public final ViewGroup tracksContainer;
    public final SeekBar slider;
    public final TextView valueText;
    public final TintableImageButton minusButton;
    public final TintableImageButton plusButton;

    public SliderPopup(Context context, IntBooleanCallback callback, int initialValue)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");

        valueOffset = 100;
        animationMode = 5;
        contentView = inflater.inflate(R.layout.popup_slider, null);

        tracksContainer = (ViewGroup)contentView.findViewById(R.id.tracks);
        slider = (SeekBar)contentView.findViewById(R.id.slider);
        valueText = (TextView)contentView.findViewById(R.id.sliderValue);
        minusButton = (TintableImageButton)contentView.findViewById(R.id.btnMinus);
        plusButton = (TintableImageButton)contentView.findViewById(R.id.btnPlus);
        // The range is twice the offset so value zero sits in the middle.
        slider.setMax(2 * valueOffset);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        // The base popup's root view and window content are both set to the inflated layout before
        // any show.
        super.rootView = contentView;
        super.popupWindow.setContentView(super.rootView);

        // The initial value is shifted into seek bar range; 0 places the thumb at 100, the
        // middle.
        slider.setProgress(initialValue + valueOffset, true);

        valueText.setText(String.valueOf(initialValue));

        // Listeners are attached only after the initial progress is set, so that change triggers
        // no callback.
        changeListener = callback;
        slider.setOnSeekBarChangeListener(new SliderChangeListener(this, 5));
        minusButton.setOnClickListener(new StepClickListener(this, 0));
        plusButton.setOnClickListener(new StepClickListener(this, 1));


    }

    /**
     * Shows the popup beside view, below it unless there is more room above; the base prepare()
     * runs first.
     */
    public final void showAnchoredTo(View view)
    {
        super.prepare();

        int location[] = new int[2];
        view.getLocationInWindow(location);
        Rect rect = new Rect(location[0], location[1], view.getWidth() + location[0], view.getHeight() + location[1]);
        // Measuring at wrap-content gives the height for the above-or-below choice and, on the
        // first show, the width.
        contentView.measure(-2, -2);
        int measuredHeight = contentView.getMeasuredHeight();
        if (popupWidth == 0)
            popupWidth = contentView.getMeasuredWidth();
        boolean showAbove = false;
        Point point = new Point();
        super.windowManager.getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        int left = rect.left;
        int width = popupWidth;
        int xPos;
        // If the popup would run past the right screen edge it is right-aligned with the anchor
        // and clamped at 0; else it is centred on a wider anchor or left-aligned. Example: screen
        // 1080, anchor left 900 and width 100, popup 300 give xPos max(900 - 200, 0) = 700, ending
        // at 1000 with the anchor.
        if (left + width > screenWidth)
            xPos = Math.max(rect.left - (width - view.getWidth()), 0);
        else
        if (view.getWidth() > popupWidth)
            xPos = rect.centerX() - popupWidth / 2;
        else
            xPos = rect.left;
        int yPos;
        // Goes above only when the space above the anchor's top exceeds the space below its
        // bottom; ties go below.
        if (rect.top > screenHeight - rect.bottom)
            showAbove = true;
        if (showAbove)
        {
            // Too tall for the space above: the tracks area is shrunk to rect.top minus the anchor
            // height and the popup is pinned 15 px from the top; otherwise its bottom meets the
            // anchor's top.
            if (measuredHeight > rect.top)
            {
                tracksContainer.getLayoutParams().height = rect.top - view.getHeight();
                yPos = 15;
            } else
            {
                yPos = rect.top - measuredHeight;
            }
        } else
        {
            // Below the anchor the tracks area is capped at the remaining screen height, and the
            // popup always starts at the anchor's bottom.
            if (measuredHeight > screenHeight - rect.bottom)
                tracksContainer.getLayoutParams().height = screenHeight - rect.bottom;
            yPos = rect.bottom;
        }
        // Cases 1 to 4 fix a left, right, centre or reflect animation, case 5 picks one by
        // position, and other modes leave the window's style unchanged.
        switch (animationMode)
        {
        default:
            break;

        case 1:
            PopupWindow leftWindow = super.popupWindow;
            int leftStyle;
            if (showAbove)
                leftStyle = R.style.Animations_PopUpMenu_Left;
            else
                leftStyle = R.style.Animations_PopDownMenu_Left;
            leftWindow.setAnimationStyle(leftStyle);
            break;

        case 2:
            PopupWindow rightWindow = super.popupWindow;
            int rightStyle;
            if (showAbove)
                rightStyle = R.style.Animations_PopUpMenu_Right;
            else
                rightStyle = R.style.Animations_PopDownMenu_Right;
            rightWindow.setAnimationStyle(rightStyle);
            break;

        case 3:
            PopupWindow centerWindow = super.popupWindow;
            int centerStyle;
            if (showAbove)
                centerStyle = R.style.Animations_PopUpMenu_Center;
            else
                centerStyle = R.style.Animations_PopDownMenu_Center;
            centerWindow.setAnimationStyle(centerStyle);
            break;

        case 4:
            PopupWindow reflectWindow = super.popupWindow;
            int reflectStyle;
            if (showAbove)
                reflectStyle = R.style.Animations_PopUpMenu_Reflect;
            else
                reflectStyle = R.style.Animations_PopDownMenu_Reflect;
            reflectWindow.setAnimationStyle(reflectStyle);
            break;

        case 5:
            // pick the animation by the horizontal quarter of the screen the anchor is in
            int centerX = rect.centerX();
            // Example: screen width 1080 gives bounds 270 and 810, so a centre x up to 270
            // animates from the left, 271 to 809 from the centre, and 810 or more from the right.
            if (centerX <= screenWidth / 4)
            {
                PopupWindow window = super.popupWindow;
                int style;
                if (showAbove)
                    style = R.style.Animations_PopUpMenu_Left;
                else
                    style = R.style.Animations_PopDownMenu_Left;
                window.setAnimationStyle(style);
            } else
            if (centerX > screenWidth / 4 && centerX < (screenWidth / 4) * 3)
            {
                PopupWindow window = super.popupWindow;
                int style;
                if (showAbove)
                    style = R.style.Animations_PopUpMenu_Center;
                else
                    style = R.style.Animations_PopDownMenu_Center;
                window.setAnimationStyle(style);
            } else
            {
                PopupWindow window = super.popupWindow;
                int style;
                if (showAbove)
                    style = R.style.Animations_PopUpMenu_Right;
                else
                    style = R.style.Animations_PopDownMenu_Right;
                window.setAnimationStyle(style);
            }
            break;
        }
        try
        {
            // With gravity 0 (no gravity) xPos and yPos are used directly as the window's
            // position.
            super.popupWindow.showAtLocation(view, 0, xPos, yPos);
        }
        catch (Exception exception)
        {
        }
    }

    /**
     * Moves the thumb one step down and reports the new value with false; nothing happens at the
     * bottom, which is getMin() on API 26 and up, else 0. Example: progress 100 becomes 99 and
     * reports -1.
     */
    public final void stepDown()
    {
        SeekBar seekbar = slider;
        int progress = seekbar.getProgress();
        if (progress > (SdkVersion.isAtLeast(26) ? seekbar.getMin() : 0))
        {
            // The attached kind 5 listener ignores this programmatic change, so the callback and
            // label are updated directly below.
            seekbar.setProgress(progress - 1);
            int offset = valueOffset;
            if (changeListener != null)
                changeListener.onValueChanged((progress - offset) - 1, false);
            valueText.setText(String.valueOf(progress - offset - 1));
        }
    }
}
