/*
 * Finds the annotation editor through the owner according to kind, then applies the picked menu
 * position to the ToolPreset passed as arg. Kinds other than 5 and 12 return without acting, and
 * positions other than 0 and 1 are ignored.
 */
package unnamed;

/**
 * Handles the pick in a favourite tool's menu ("update to current", "delete"), for the menu's
 * owner chosen by kind: 5 the pie menu, 12 the command bar.
 */
public final class ActionDispatcher implements PieOptionListener {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public ActionDispatcher(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public void onOptionSelected(PopupListMenu menu, int position, int id) {
        AnnotationEditor host;
        switch (kind) {
            case 5:
                host = ((AnnotationPieMenu) owner).host;
                break;
            case 12:
                host = ((CommandBarView) owner).editor;
                break;
            default:
                return;
        }
        // For both owner kinds, arg must be a ToolPreset.
        ToolPreset preset = (ToolPreset) arg;
        // Position 0 takes the current tool settings into the favourite; 1 removes it.
        if (position == 0) {
            host.replaceAction(preset);
        } else if (position == 1) {
            host.removeStamp(preset);
        }
    }
}
