/*
 * Defers work to one of two static BorderDetectionFragment functions applied to the stored
 * fragment, chosen by kind when invoke runs rather than at construction.
 */
package unnamed;

import com.zalmerex.scanflow.BorderDetectionFragment;

public final class BorderDetectionThunk implements Initializer
{
    public final int kind;
    public final BorderDetectionFragment fragment;

    public BorderDetectionThunk(final BorderDetectionFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    
    @Override
    public final Object invoke() {
        // Only 0 selects q; every other kind selects v.
        switch (this.kind) {
            case 0: {
                return BorderDetectionFragment.q(this.fragment);
            }
            default: {
                return BorderDetectionFragment.v(this.fragment);
            }
        }
    }
}
