/*
 * One class serving four roles chosen by kind: 0 for a BottomSheetBehavior, 1 for a
 * SideSheetBehavior, 2 for a builder and 3 for the built result. For kinds 0 and 1, onSlide
 * records the newest offset. It posts the task runnable on the sheet's view only while scheduled
 * is false, so repeated slides share one pending animation callback. The builder reuses the same
 * fields as slots, and build copies them into a kind-3 object.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

/**
 * Posts at most one pending animation task for a sheet behavior and records the latest offset.
 * Kinds 2 and 3 hold builder and built state instead.
 */
public final class SheetSlideHelper {
    public final int kind;
    public Object owner;
    public boolean scheduled;
    public Object task;
    public int lastOffset;
    public SheetSlideHelper(SheetSlideHelper source, NamedVersion[] versions, boolean enabled, int lastOffset) {
        this.kind = 3;
        this.owner = source;
        this.task = versions;
        // True only when versions is non-null and enabled is set.
        this.scheduled = versions != null && enabled;
        this.lastOffset = lastOffset;
    }
    public SheetSlideHelper(SideSheetBehavior sideSheetBehavior) {
        this.kind = 1;
        this.owner = sideSheetBehavior;
        this.task = new SwitchRunnable(this, 15);
    }
    public SheetSlideHelper(BottomSheetBehavior bottomSheetBehavior) {
        this.kind = 0;
        this.owner = bottomSheetBehavior;
        this.task = new LongPressRunnable(this, 6);
    }

    public void onSlide(int i) {
        // Only kind 0 takes the bottom-sheet path. Every other kind casts owner to
        // SideSheetBehavior.
        switch (kind) {
            case 0: {
                BottomSheetBehavior bottomSheetBehavior1 = (BottomSheetBehavior) owner;
                Reference reference = bottomSheetBehavior1.W;
                // Without a live view the offset is not recorded and nothing is posted.
                if (reference == null || reference.get() == null) {
                    return;
                }
                lastOffset = i;
                // When a post is already pending, only the offset changes, so the pending runnable
                // will see the newest value.
                if (scheduled) {
                    return;
                }
                ((View) bottomSheetBehavior1.W.get()).postOnAnimation((LongPressRunnable) task);
                scheduled = true;
                break;
            }
            default: {
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) owner;
                Reference reference = sideSheetBehavior.p;
                if (reference == null || reference.get() == null) {
                    return;
                }
                lastOffset = i;
                if (scheduled) {
                    return;
                }
                ((View) sideSheetBehavior.p.get()).postOnAnimation((SwitchRunnable) task);
                scheduled = true;
                break;
            }
        }
    }
    public static SheetSlideHelper create() {
        SheetSlideHelper helper = new SheetSlideHelper();
        // Builder defaults: scheduled true and offset 0.
        helper.scheduled = true;
        helper.lastOffset = 0;
        return helper;
    }
    public SheetSlideHelper() {
        this.kind = 2;
    }
    public SheetSlideHelper build() {
        // build requires task to be set. It then passes owner as the version array, scheduled as
        // the enabled flag, and lastOffset.
        Checks3.checkArgument((Checkable) this.task != null, "execute parameter required");
        return new SheetSlideHelper(this, (NamedVersion[]) this.owner, this.scheduled, this.lastOffset);
    }
}
