/*
 * Computes three positions for a side sheet from fields of a SideSheetBehavior and a view, with
 * kind 0 using one set of formulas and any other kind a second set.
 */
package unnamed;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetOffsets {
    public final int kind;
    public final SideSheetBehavior behavior;

    public SideSheetOffsets(SideSheetBehavior sideSheetBehavior, int n) {
        this.kind = n;
        this.behavior = sideSheetBehavior;
    }

    public final int getHiddenOffset(View view) {
        SideSheetBehavior sideSheetBehavior = this.behavior;
        switch (this.kind) {
            case 0:
                // Kind 0 adds field o beyond the view's right edge; other kinds subtract it from
                // the left edge.
                return view.getRight() + sideSheetBehavior.o;
            default:
                return view.getLeft() - sideSheetBehavior.o;
        }
    }

    public final int getMaxOffset() {
        SideSheetBehavior sideSheetBehavior = this.behavior;
        switch (this.kind) {
            case 0:
                return -sideSheetBehavior.l - sideSheetBehavior.o;
            default:
                return sideSheetBehavior.m;
        }
    }

    public final int getMinOffset() {
        SideSheetBehavior sideSheetBehavior = this.behavior;
        switch (this.kind) {
            case 0:
                // Both results are clamped at 0, e.g. m 1080, l 300 and o 16 give 764 for kinds
                // other than 0.
                return Math.max(0, sideSheetBehavior.n + sideSheetBehavior.o);
            default:
                return Math.max(0, sideSheetBehavior.m - sideSheetBehavior.l - sideSheetBehavior.o);
        }
    }
}
