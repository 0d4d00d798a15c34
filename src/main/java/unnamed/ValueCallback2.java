/*
 * Callback interface that receives a HostActivity3 through its single onResult method.
 */
package unnamed;

public interface ValueCallback2 {

    void onResult(HostActivity3 host);

}
