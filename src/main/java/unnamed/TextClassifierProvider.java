/*
 * Returns the TextClassifier for a TextView's context. When the context provides no
 * TextClassificationManager, it falls back to TextClassifier.NO_OP instead of returning null.
 */
package unnamed;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

public abstract class TextClassifierProvider {
    public static TextClassifier getTextClassifier(TextView view) {
        TextClassificationManager manager = view.getContext().getSystemService(TextClassificationManager.class);
        if (manager != null) {
            return manager.getTextClassifier();
        } else {
            return TextClassifier.NO_OP;
        }
    }
}
