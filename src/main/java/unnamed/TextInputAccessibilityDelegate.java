/*
 * Fills the accessibility node of a TextInputLayout's field from its text, hint, placeholder,
 * error text, counter and prefix. It then lets the icon delegate reached through layout.c add to
 * both the node and the populated events.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public final class TextInputAccessibilityDelegate extends AccessibilityDelegateCompat {
   public final TextInputLayout layout;

   public TextInputAccessibilityDelegate(TextInputLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
      super.onInitializeAccessibilityNodeInfo(host, info);
      AccessibilityNodeInfo nodeInfo = info.mInfo;
      TextInputLayout layout = this.layout;
      EditText editText = layout.getEditText();
      CharSequence text;
      if (editText != null) {
         text = editText.getText();
      } else {
         text = null;
      }

      CharSequence hint = layout.getHint();
      CharSequence error = layout.getError();
      CharSequence placeholderText = layout.getPlaceholderText();
      int counterMaxLength = layout.getCounterMaxLength();
      CharSequence counterOverflowDescription = layout.getCounterOverflowDescription();
      boolean textEmpty = TextUtils.isEmpty(text);
      boolean hintEmpty = TextUtils.isEmpty(hint);
      boolean hintFlag = layout.l1;
      boolean errorEmpty = TextUtils.isEmpty(error);
      boolean contentInvalid;
      // The field counts as invalid when there is either an error text or a counter-overflow
      // description.
      if (!errorEmpty || !TextUtils.isEmpty(counterOverflowDescription)) {
         contentInvalid = true;
      } else {
         contentInvalid = false;
      }

      String hintText;
      if (!hintEmpty) {
         hintText = hint.toString();
      } else {
         hintText = "";
      }

      StartLayout startLayout = layout.b;
      View prefixView = startLayout.prefixView;
      // A visible prefix (0 is VISIBLE) labels the field and is read just before it; otherwise the
      // icon view comes first.
      if (prefixView.getVisibility() == 0) {
         nodeInfo.setLabelFor(prefixView);
         nodeInfo.setTraversalAfter(prefixView);
      } else {
         nodeInfo.setTraversalAfter(startLayout.iconView);
      }

      // Text wins over the hint, and the hint wins over the placeholder. For example, empty text,
      // hint "Size" and placeholder "0" with hintFlag false gives "Size, 0".
      if (!textEmpty) {
         info.setText(text);
      } else if (!TextUtils.isEmpty(hintText)) {
         info.setText(hintText);
         if (!hintFlag && placeholderText != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(hintText);
            builder.append(", ");
            builder.append(placeholderText);
            info.setText(builder.toString());
         }
      } else if (placeholderText != null) {
         info.setText(placeholderText);
      }

      if (!TextUtils.isEmpty(hintText)) {
         // From API 26 the hint has its own node property. Below that it is folded into the text:
         // text "5" and hint "Size" give "5, Size", and with empty text the hint alone replaces
         // the text set above.
         if (Build.VERSION.SDK_INT >= 26) {
            info.setHintText(hintText);
         } else {
            if (!textEmpty) {
               StringBuilder builder = new StringBuilder();
               builder.append(text);
               builder.append(", ");
               builder.append(hintText);
               hintText = builder.toString();
            }

            info.setText(hintText);
         }

         info.setShowingHintText(textEmpty);
      }

      int maxTextLength;
      // The maximum length is reported only when the text is exactly at the counter limit. For
      // example, a limit of 10 reports 10 for a 10-character text and -1 for a 9-character text.
      if (text != null && text.length() == counterMaxLength) {
         maxTextLength = counterMaxLength;
      } else {
         maxTextLength = -1;
      }

      nodeInfo.setMaxTextLength(maxTextLength);
      if (contentInvalid) {
         // An empty error text falls back to the counter-overflow description.
         if (errorEmpty) {
            error = counterOverflowDescription;
         }

         nodeInfo.setError(error);
      }

      CompatTextView helperTextView = layout.k.helperTextView;
      if (helperTextView != null) {
         nodeInfo.setLabelFor(helperTextView);
      }

      layout.c.getIconDelegate().onInitializeAccessibilityNodeInfo(info);
   }

   @Override
   public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
      super.onPopulateAccessibilityEvent(host, event);
      this.layout.c.getIconDelegate().onPopulateAccessibilityEvent(event);
   }
}
