/*
 * Single-method callback through which an edit field reports its new float.
 */
package unnamed;

/**
 * Told the new value of a FloatEditText.
 */
public interface FloatValueListener {
    void onValueChanged(float value);
}
