/*
 * One click listener serves the link panel's buttons, with kind choosing the action. Only kind 1
 * does anything: it turns on the overlay's link mode through links.editor.
 */
package unnamed;

import android.view.View;

/**
 * Buttons of the link panel. Kind 1 (add) puts the reader in link mode, where the next touches
 * place a new link. Kind 0 is the settings button; nothing in the code names what it opens.
 */
public final class LinkClickListener implements View.OnClickListener {
    public final LinkController links;
    public final int kind;

    public LinkClickListener(LinkController links, int kind) {
        this.links = links;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 1) {
            links.editor.overlay.setLinkMode(true);
        }
    }
}
