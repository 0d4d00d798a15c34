/*
 * Parses a preference string of key codes into the slot's key set and keeps the chosen action
 * beside the fixed one.
 */
package unnamed;

/**
 * One pedal slot: the action it runs and the key codes that trigger it. The keys are stored in
 * the preferences as a comma-separated list of key codes, e.g. "21,19,92".
 */
public final class PedalAction {
    public final int action;
    public BeatCounter keyCodes = new BeatCounter();
    // The action chosen for the slot on the pedal settings screen, stored as pedal_N_action.
    public int selection;

    public PedalAction(int action) {
        this.action = action;
        // The chosen action starts equal to the slot's own action.
        this.selection = action;
    }

    /**
     * Replaces the key codes with those in the list; an empty string leaves the slot without keys.
     */
    public void setKeys(String keys) {
        BeatCounter codes = new BeatCounter();
        // Parts are trimmed and empty ones skipped, so " 21, 19,,92" gives 21, 19 and 92; a part
        // that is not a number throws NumberFormatException.
        for (String part : keys.split(",")) {
            part = part.trim();
            if (part.length() > 0) {
                codes.add(Integer.parseInt(part));
            }
        }
        // The field is assigned only after every part has parsed, so a failing parse keeps the old
        // keys.
        this.keyCodes = codes;
    }
}
