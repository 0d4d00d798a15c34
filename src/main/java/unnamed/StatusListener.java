/*
 * Callback that receives a numeric status code together with a text message.
 */
package unnamed;

public interface StatusListener {
    void onStatus(int code, String message);
}
