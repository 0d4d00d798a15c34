/*
 * Builds a batch command that holds two child commands, one built from MIDI values and one from
 * SysEx bytes, clones it, and checks `sameCommand` on the original and the copy. The test shows
 * that the third argument of `sameCommand` decides whether `id` counts: with `true`, a changed
 * `id` makes two commands differ.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Two commands are the same when they send the same thing; a copy of a batch is deep, so editing
 * the copy leaves the original as it was.
 */
public class MidipedalsCommandTest {

    @Test
    public void batchCopyIsDeepAndComparedByContent() {
        ArrayList children = new ArrayList();
        children.add(new MidiCommand("", 1, 1, 0, 3, 7, 0, 100, 0, false, false, true, true, true, "", ""));
        children.add(new MidiCommand("", 2, 0, 0, new byte[]{(byte) 0xF0, 0x43, (byte) 0xF7}, false, false, "", ""));
        MidiCommand batch = new MidiCommand("Intro", 5, 0, 0, children, true, false, "", "");

        // `assertNotSame` on the first child proves that `clone` made new child objects and did
        // not share the original's.
        MidiCommand copy = batch.clone();
        assertNotSame(batch.commands.get(0), copy.commands.get(0));
        assertTrue(MidiCommand.sameCommand(batch, copy, true));

        ((MidiCommand) copy.commands.get(1)).sysexBytes[1] = 0x41;
        assertFalse(MidiCommand.sameCommand(batch, copy, false));
        assertTrue(((MidiCommand) batch.commands.get(1)).sysexBytes[1] == 0x43);

        // A fresh clone is taken so that the SysEx edit above does not affect the `id` check.
        copy = batch.clone();
        copy.id = 6;
        assertTrue(MidiCommand.sameCommand(batch, copy, false));
        assertFalse(MidiCommand.sameCommand(batch, copy, true));
    }
}
