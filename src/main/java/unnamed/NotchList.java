/*
 * Append-only float buffer. add doubles the array when it is full, so starting from 4 slots the
 * fifth add grows it to 8; entries past count are unused.
 */
package unnamed;

import java.util.Arrays;

/**
 * Growable list of floats: the first count entries of values are in use.
 */
public class NotchList {
    public float[] values = new float[4];
    public int count = 0;

    public void add(float value) {
        if (count == values.length) {
            values = Arrays.copyOf(values, values.length * 2);
        }
        values[count++] = value;
    }
}
