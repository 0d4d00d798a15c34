/*
 * Holds the ReaderToolbar that NextUpBanner.hideNextUp notifies through owner.onNextUpHidden
 * whenever the banner goes from shown to hidden.
 */
package unnamed;

/**
 * Links the next-up banner (NextUpBanner) to the reader toolbar, which lays itself out again when
 * the banner hides, since the banner's height is part of the toolbar's top padding.
 */
public final class NextUpAnimation {
    public final ReaderToolbar owner;
    public final int kind;

    public NextUpAnimation(ReaderToolbar owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
