/*
 * Callback that receives one named boolean option per call.
 */
package unnamed;

public interface OptionListener {
    void setOption(String name, boolean value);
}
