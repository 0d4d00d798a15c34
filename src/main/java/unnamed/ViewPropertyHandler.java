/*
 * Dispatches get, set and compare on kind so that one class serves four View properties. The
 * constructor fills the tag key, value type and SDK-level fields held by ViewPropertyBase.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

/**
 * Typed View property holder covering boolean flag, text and state-description properties.
 *
 */
public final class ViewPropertyHandler extends ViewPropertyBase {
  // kind 0: BooleanFlag, 1: TextValue, 2: StateDescription, default: FlagAlt
  public final int kind;

  public ViewPropertyHandler(int tagKey, Class valueType, int minSdk, int frameworkMinSdk, int kind) {
    super(0);
    this.kind = kind;
    this.tagKey = tagKey;
    this.valueType = valueType;
    this.minSdk = minSdk;
    this.frameworkMinSdk = frameworkMinSdk;
  }

  @Override
  public Object getValue(View view) {
    switch (kind) {
      case 0 -> {
              return ViewCompatHelper.getBooleanFlag(view);
            }
      case 1 -> {
              return ViewCompatHelper.getTextValue(view);
            }
      case 2 -> {
              return ViewApi30Helper.getStateDescription(view);
            }
      
          default -> {
              return ViewCompatHelper.getFlagAlt(view);
            }
        }
  }

  @Override
  public void setValue(View view, Object value) {
    switch (kind) {
      // Each value is cast to the type its kind expects, so passing a value of another type throws
      // ClassCastException.
      case 0 -> ViewCompatHelper.setBooleanFlag(view, (Boolean) value);
      case 1 -> ViewCompatHelper.setTextValue(view, (CharSequence) value);
      case 2 -> ViewApi30Helper.setStateDescription(view, (CharSequence) value);
      
          default -> ViewCompatHelper.setFlagAlt(view, (Boolean) value);
        }
  }

  @Override
  public boolean valuesDiffer(Object value, Object newValue) {
    return switch (kind) {
      default -> {
                // For both boolean kinds null counts as false: (null, FALSE) gives false, meaning
                // no change, while (null, TRUE) gives true.
                Boolean first = (Boolean) value;
                Boolean second = (Boolean) newValue;
                yield (first == null || !first) != (second == null || !second);
              }
      // Text kinds compare content with TextUtils.equals, which treats two nulls as equal and a
      // null and a non-null value as different.
      case 1 -> !TextUtils.equals((CharSequence) value, (CharSequence) newValue);
      case 2 -> !TextUtils.equals((CharSequence) value, (CharSequence) newValue);
        };
  }
}
