/*
 * One-method callback that receives the confirmed name after NameInputDialog has trimmed it.
 */
package unnamed;

/**
 * Takes the name typed into a NameInputDialog once it is confirmed.
 */
public interface NameEnteredListener {
    void onNameEntered(String name);
}
