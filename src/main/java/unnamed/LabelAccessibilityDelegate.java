/*
 * Marks a view's accessibility node as labelled by the owning input layout's edit text, so
 * accessibility services can relate the two.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

public final class LabelAccessibilityDelegate extends View.AccessibilityDelegate {
    public final InputLayoutDelegate owner;

    public LabelAccessibilityDelegate(InputLayoutDelegate delegate) {
        super();
        this.owner = delegate;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(final View view, AccessibilityNodeInfo nodeInfo) {
        // The default node fields are filled first and the label link added after. With no edit
        // text the node keeps its defaults.
        super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
        EditText editText = this.owner.inputLayout.getEditText();
        if (editText != null) {
            nodeInfo.setLabeledBy(editText);
        }
    }
}
