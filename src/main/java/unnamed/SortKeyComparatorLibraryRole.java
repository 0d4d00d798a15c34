// Library roles moved out of SortKeyComparator (MIDI-file event order kind 1, commons-lang class order kind 4, crash-file name prefix kind 8, indexed/keyed/crash sort entries kinds 11, 13, 14, media renderer order kind 21 with its constructor): cases of compare(); no app code creates these kinds.
package unnamed;

import android.media.MediaCodec;
import android.util.Size;
import java.io.File;
import java.util.Comparator;
import org.apache.commons.lang3.ClassUtils;

final class SortKeyComparatorLibraryRole {
    /**
     * Selects the comparison used by compare; a value not listed there makes compare throw
     * IllegalStateException.
     */
    public final int mode;

    public SortKeyComparatorLibraryRole(ChangeFlag sortOption) {
        // The sort option is not read; this constructor always selects renderer ordering.
        this.mode = 21;
    }

    /**
     * Returns a negative, zero or positive result like Comparator.compare. Both arguments must be
     * of the type the current mode casts to, or a ClassCastException follows.
     */
    public int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 1: {
                MidiEvent first = (MidiEvent) obj;
                MidiEvent second = (MidiEvent) obj2;
                // The tick difference is cast to int before scaling by 256, so very distant ticks
                // can overflow and flip the sign.
                int i = (int) (first.tick - second.tick);
                int i2 = 0;
                if (i != 0) {
                    // Events at different ticks are ordered by tick alone, earlier first: ticks 10
                    // and 12 give -2 * 256 = -512.
                    i *= 256;
                } else {
                    // events at the same tick are ordered by their status byte
                    int i3 = first.status;
                    int i4 = second.status;
                    // A status of -1 means the status is taken from the first data byte, or 0 when
                    // there is no data.
                    if (i3 == -1) {
                        byte[] data = first.data;
                        // Missing or empty data counts as status 0.
                        if (data == null || data.length < 1) {
                            i3 = 0;
                        } else {
                            // data[0] is a signed byte, but the masks below keep only bits of the
                            // low eight, so 0x90 read as -112 still normalises just as 0x90 would.
                            i3 = data[0];
                        }
                    }
                    if (i4 == -1) {
                        byte[] data2 = second.data;
                        if (!(data2 == null || data2.length < 1)) {
                            // i2 was preset to 0, so the same empty-data rule holds for the second
                            // event.
                            i2 = data2[0];
                        }
                    } else {
                        i2 = i4;
                    }
                    // Masking with 144 picks note-off (0x80 family) bytes: they become high nibble
                    // plus 16, e.g. 0x83 becomes 0x90. Other bytes keep only their top three bits.
                    if ((i3 & 144) == 128) {
                        i3 = (i3 & 240) | 16;
                    } else {
                        // For example, 0x90 becomes 0x80 and 0xB0 becomes 0xA0.
                        i3 &= 224;
                    }
                    if ((i2 & 144) == 128) {
                        i2 = (i2 & 240) | 16;
                    } else {
                        i2 &= 224;
                    }
                    // Negated, so the higher normalised status sorts first within a tick.
                    i = -(i3 - i2);
                }
                // Example: a note-off 0x80 (normalised 0x90) against a note-on 0x90 (normalised
                // 0x80) at the same tick gives -16, so the note-off comes first.
                return i;
            }

            case 4:
                // Delegates to the commons-lang ClassUtils helper.
                return ClassUtils.g((Class) obj, (Class) obj2);

            case 8: {
                File file = (File) obj;
                File file2 = (File) obj2;
                // Compares only the first FileNames.prefixLength characters; a shorter name throws
                // StringIndexOutOfBoundsException.
                return file.getName().substring(0, FileNames.prefixLength).compareTo(file2.getName().substring(0, FileNames.prefixLength));
            }

            case 11: {
                IndexedItem x = (IndexedItem) obj;
                // Integer.compare avoids the overflow that subtracting two indices could hit.
                return Integer.compare(x.index, ((IndexedItem) obj2).index);
            }

            case 13: {
                KeyedItem keyedItem = (KeyedItem) obj;
                // Ascending by the keys' natural order.
                return keyedItem.key.compareTo(((KeyedItem) obj2).key);
            }
            case 14: {
                SortEntry sortEntry = (SortEntry) obj;
                // Both entries must really be KeyedSortEntry at run time despite the SortEntry
                // cast, or the cast throws.
                return ((KeyedSortEntry) sortEntry).key.compareTo(((KeyedSortEntry) ((SortEntry) obj2)).key);
            }

            case 21: {
                // MediaCodec-backed renderers sort last, the two codec classes below first
                Renderer renderer = ((RendererEntry) obj).renderer;
                Renderer renderer2 = ((RendererEntry) obj2).renderer;
                int i13;
                int i;
                // Ranks are MediaCodec 2, SoftwareCodec or FallbackCodec 0, and any other class 1.
                // For example, a SoftwareCodec renderer against a MediaCodec one gives 0 - 2 = -2.
                Class cls = renderer.codecClass;
                if (cls == MediaCodec.class) {
                    i13 = 2;
                } else if (cls != SoftwareCodec.class && cls != FallbackCodec.class) {
                    i13 = 1;
                } else {
                    i13 = 0;
                }
                Class cls2 = renderer2.codecClass;
                if (cls2 == MediaCodec.class) {
                    i = 2;
                } else if (cls2 != SoftwareCodec.class && cls2 != FallbackCodec.class) {
                    i = 1;
                } else {
                    i = 0;
                }
                // Ranks are 0 to 2, so the difference cannot overflow.
                return i13 - i;
            }
            default:
                throw new IllegalStateException();
        }
    }

}
