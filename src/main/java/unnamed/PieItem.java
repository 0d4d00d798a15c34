/*
 * Holds the state that PieMenu reads when it lays out, draws and taps one entry. position picks
 * the slot and the angle. The flags decide how a tap changes checked and whether the menu returns
 * to the top ring. The colour fields choose the slot fill, the edge strip, the swatch and the text
 * colour. An item belongs to one group and may own a child ring or a slider, each linked back to
 * the item.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * An entry of the pie menu at one of eight slots (0 at the top, going clockwise). It can open a
 * ring of its own (childGroup), a value slider, or an option list, and it reports taps to its
 * listener.
 */
public class PieItem {
    public final PieMenu menu;
    public String title;
    /**
     * Slots run from 0 to 7; PieItemGroup.addItem keeps only the low three bits, so position 9
     * lands in slot 1.
     */
    public final int position;
    public PieItemListener listener;
    /**
     * A tap on a checkable item checks it and unchecks the others in its exclusive groups; a
     * toggleable item instead flips its own check.
     */
    public final boolean checkable;
    public boolean checked;
    public boolean toggleable;
    public boolean enabled = true;
    public boolean longPressEnabled;
    public boolean dismissOnClick = true;
    public boolean showValue;
    /** Value drawn in the small font under the icon; off draws it in the title font. */
    public boolean compactValue = true;
    public String value;
    public Bitmap icon;
    /** 0 keeps the icon's own colours. */
    public int iconTint;
    /** Colour of the strip along the item's outer edge; 0 for none. */
    public int accentColor;
    public boolean hasSwatch;
    public int swatchColor;
    /** Background tint marking the item (the current favorite); 0 for none. */
    public int highlightColor;
    public boolean darkText;
    public PieItemGroup group;
    public PieItemGroup childGroup;
    public PieSlider slider;
    public PieMenuListener optionMenu;
    /**
     * Set by PieMenu.layoutGroup and passed to listeners as the point of the tap.
     */
    public float centerX, centerY;

    public PieItem(PieMenu menu, String title, int position, PieItemListener listener, boolean checkable) {
        this.menu = menu;
        this.title = title;
        this.position = position;
        this.listener = listener;
        this.checkable = checkable;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setIconTint(int color) {
        this.iconTint = color;
    }

    public void setAccentColor(int color) {
        this.accentColor = color;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** Shows a colour swatch in place of an icon. */
    public void setSwatchColor(int color) {
        this.hasSwatch = true;
        this.swatchColor = color;
    }

    public void setDarkText(boolean dark) {
        this.darkText = dark;
    }

    public void setSubMenu(PieItemGroup group) {
        this.childGroup = group;
        group.parent = this;
    }

    public void setSubMenu(PieSlider slider) {
        this.slider = slider;
        slider.item = this;
    }

    /** Marks color as the selected one: the swatch shows it. */
    public void setSelectedColor(int color) {
        // Also turns hasSwatch on, and drawSlot then draws the swatch in place of any icon.
        setSwatchColor(color);
    }
}
