/*
 * Two-method callback through which a smart button dialog hands back its result. The argument
 * order differs between the two methods.
 */
package unnamed;

/**
 * Receives the outcome of a smart button dialog. onSave gets the edited button and the original
 * one (null for a new button) when the dialog is confirmed; onSaved gets the original and the
 * working copy when the dialog closes to let the user pick the button's file, so editing can
 * resume afterwards.
 */
public interface SmartButtonSaveListener {
    void onSave(ElementData edited, ElementData original);

    void onSaved(ElementData original, ElementData edited);
}
