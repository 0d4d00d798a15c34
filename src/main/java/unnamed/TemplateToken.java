/*
 * Renders one piece of a song template. Literal text is copied as is, and a numbered placeholder
 * is replaced by the matching song field, list, date, rating, note or MIDI summary before appendTo
 * writes it into the shared StringBuilder. The TemplateFormatter passed in holds state shared by
 * all tokens: a DateFormat and a reusable Date, a counter advanced by type 45, and a MIDI
 * formatter created on first need by type 44, so tokens must be rendered in template order for the
 * counter to come out right. Null and empty results add nothing.
 */
package unnamed;

import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/// Single token (placeholder or plain text) in template format
public class TemplateToken {

    /// Token may be either a text or a placeholder
    public final String text;

    /// Type of the token (placeholder), -1 for plain text
    public final int type;

    /// Optional (depending on type) argument of the token
    public String argument = null;

    /// Append this token output to given StringBuilder
    public void appendTo(StringBuilder sb, Song song, TemplateFormatter helper) {

        // Literal tokens output their text; placeholders reset output below and ignore text.
        String output = text;

        // Without this return, a null literal would reach output.length() at the end and throw.
        if (type == -1 && text == null) {
            // nothing to do
            return;
        }

        if (type != -1) {
            output = "";

            // One Date from the helper is reset with setTime for each date placeholder instead of
            // creating a new one, and the helper's DateFormat sets the display form.
            DateFormat df = helper.dateFormat;
            Date d = helper.date;

            switch (type) {

                case 0:
                    output = song.title;
                    break;

                case 1:
                    // List fields pass ", " as the last join argument.
                    output = TemplateFormatter.join(argument, song.artists, ", ");
                    break;

                case 2:
                    output = TemplateFormatter.join(argument, song.books, ", ");
                    break;

                case 3:
                    output = TemplateFormatter.join(argument, song.genres, ", ");
                    break;

                case 4:
                    output = TemplateFormatter.join(argument, song.composers, ", ");
                    break;

                case 5:
                    output = TemplateFormatter.join(argument, song.sourceTypes, ", ");
                    break;

                case 6:
                    output = TemplateFormatter.join(argument, song.customGroups, ", ");
                    break;

                case 7:
                    output = TemplateFormatter.join(argument, song.keys, ", ");
                    break;

                case 8:
                    output = TemplateFormatter.join(argument, song.signatures, ", ");
                    break;

                case 9:
                    output = song.custom;
                    break;

                case 10:
                    output = song.custom2;
                    break;

                case 11:
                    output = TemplateFormatter.joinParts(argument, song.tempos, ", ");
                    break;

                case 12:
                    // Numeric fields always print, so a difficulty of zero still appends "0".
                    output = String.valueOf(song.difficulty);
                    break;

                case 13:
                    output = Clock.formatDuration(song.duration);
                    break;

                case 14:
                    output = String.valueOf(song.rating);
                    break;

                case 15:
                    output = TemplateFormatter.join(argument, song.years, ", ");
                    break;

                case 16:
                    output = TemplateFormatter.join(argument, song.collections, ", ");
                    break;

                case 17:
                    // Only the first document's page order is shown; with no documents the output stays
                    // empty.
                    if (song.files.size() > 0) {
                        output = (String) ((PdfDocumentState) song.files.get(0)).textBuffer.secondary;
                    }
                    break;

                case 18:
                    output = TemplateFormatter.joinItems(song.files, argument, true);
                    break;

                case 19:
                    output = TemplateFormatter.joinItems(song.files, argument, false);
                    break;

                case 20:
                    output = TemplateFormatter.joinItems(song.audioFiles, argument, true);
                    break;

                case 21:
                    output = TemplateFormatter.joinItems(song.audioFiles, argument, false);
                    break;

                case 22: {
                    // A null argument selects the ", " separator. The first title is written alone
                    // and each later one after the separator, so titles A, B and C with argument "
                    // / " give "A / B / C". With no audio files, output stays empty.
                    String sep = (argument != null ? argument : ", ");
                    final List<AudioFile> mfiles = song.audioFiles;
                    int count = mfiles.size();
                    if (count == 0) {
                        break;
                    }
                    StringBuilder sb1 = new StringBuilder(CommonUtils.joinCapacity(count, 1, sep.length(), count));
                    sb1.append(mfiles.get(0).title);
                    for (int ix = 1; ix < count; ix++) {
                        sb1.append(sep).append(mfiles.get(ix).title);
                    }
                    output = sb1.toString();
                    break;
                }

                case 23: {
                    String sep2 = (argument != null ? argument : ", ");
                    final List<AudioFile> mfiles = song.audioFiles;
                    int count = mfiles.size();
                    if (count == 0) {
                        break;
                    }
                    StringBuilder sb2 = new StringBuilder(CommonUtils.joinCapacity(count, 1, sep2.length(), count));
                    // Each duration is integer-divided by 1000 before formatting, so 61999 becomes
                    // 61.
                    sb2.append(Clock.formatDuration(mfiles.get(0).getDuration() / 1000));
                    for (int ix = 1; ix < count; ix++) {
                        sb2.append(sep2).append(Clock.formatDuration(mfiles.get(ix).getDuration() / 1000));
                    }
                    output = sb2.toString();
                    break;
                }

                case 24:
                    output = String.valueOf(song.files.size());
                    break;

                case 25:
                    d.setTime(song.dateCreated);
                    output = df.format(d);
                    break;

                case 26:
                    d.setTime(song.lastModified);
                    output = df.format(d);
                    break;

                case 27: {
                    // Formats every file's modification date first, then joins the dates the same
                    // way as the audio cases; a song with no files gives an empty result.
                    List<String> l = new ArrayList<>();
                    for (Object o : song.files) {
                        PdfDocumentState di = (PdfDocumentState) o;
                        d.setTime(di.lastModified);
                        String x = df.format(d);
                        l.add(x);
                    }
                    String sep3 = (argument != null ? argument : ", ");
                    final int count1 = l.size();
                    if (count1 == 0) {
                        break;
                    }
                    StringBuilder sb3 = new StringBuilder(CommonUtils.joinCapacity(count1, 1, sep3.length(), count1));
                    sb3.append(l.get(0));
                    for (int ix = 1; ix < count1; ix++) {
                        sb3.append(sep3).append(l.get(ix));
                    }
                    output = sb3.toString();
                    break;
                }

                case 28:
                    output = String.valueOf(song.id);
                    break;

                case 29:
                    output = song.sortTitle;
                    break;

                case 30: {
                    StringBuilder a = new StringBuilder();
                    // Page numbers are always separated by ", " between files; argument is ignored
                    // here.
                    for (Object o : song.files) {
                        PdfDocumentState di = (PdfDocumentState) o;
                        if (a.length() > 0) {
                            a.append(", ");
                        }
                        a.append(di.pageNumber);
                    }
                    output = a.toString();
                    break;
                }

                case 31:
                    output = String.valueOf(song.pageCount);
                    break;

                case 32:
                    // Prints one U+2605 per rating point for ratings 1 to 5, nothing for 0, and
                    // the plain number for any other value, e.g. 7 gives "7".
                    switch (song.rating) {
                        case 5:
                            output = "\u2605\u2605\u2605\u2605\u2605";
                            break;
                        case 4:
                            output = "\u2605\u2605\u2605\u2605";
                            break;
                        case 3:
                            output = "\u2605\u2605\u2605";
                            break;
                        case 2:
                            output = "\u2605\u2605";
                            break;
                        case 1:
                            output = "\u2605";
                            break;
                        case 0:
                            output = "";
                            break;
                        default:
                            output = String.valueOf(song.rating);
                    }
                    break;

                case 33:
                    // Always prints five symbols: U+2605 once per rating point, then U+2606 for
                    // the rest, e.g. 3 gives three filled and two hollow; 0 or any value outside 1
                    // to 5 gives five U+2606.
                    switch (song.rating) {
                        case 5:
                            output = "\u2605\u2605\u2605\u2605\u2605";
                            break;
                        case 4:
                            output = "\u2605\u2605\u2605\u2605\u2606";
                            break;
                        case 3:
                            output = "\u2605\u2605\u2605\u2606\u2606";
                            break;
                        case 2:
                            output = "\u2605\u2605\u2606\u2606\u2606";
                            break;
                        case 1:
                            output = "\u2605\u2606\u2606\u2606\u2606";
                            break;
                        default:
                            output = "\u2606\u2606\u2606\u2606\u2606";
                    }
                    break;

                case 34:
                    output = song.keywords;
                    break;

                case 41: {
                    // The capo is shown only when hasFiles() is true and the song has exactly one
                    // file; several files give an empty result.
                    if (!song.hasFiles() || song.files.size() > 1) {
                        output = "";
                    } else {
                        output = String.valueOf(((PdfDocumentState) song.files.get(0)).format.capo);
                    }
                    break;
                }

                case 42: {
                    // Notes come from helper.songSource, keyed by song id. A text is wrapped in
                    // newlines so it stands on its own line, while a missing source, a missing
                    // entry or empty text gives nothing.
                    if (helper.songSource == null || helper.songSource.songNotes == null) {
                        output = "";
                    } else {
                        ImageEntry n = (ImageEntry) helper.songSource.songNotes.get(song.id);
                        if (n == null || n.text == null || n.text.length() <= 0) {
                            output = "";
                        } else {
                            output = "\n" + n.text + "\n";
                        }
                    }
                    break;
                }

                case 43: {

                    // Uses the same newline wrapping as type 42, but reads the song's own notes.
                    if (song.notes == null || song.notes.text == null || song.notes.text.length() <= 0) {
                        output = "";
                    } else {
                        output = "\n" + song.notes.text + "\n";
                    }
                    break;
                }

                case 45:
                    // Prints the shared counter, then advances it; starting at 1, three songs
                    // render 1, 2 and 3, so each value depends on how many type-45 tokens were
                    // rendered before.
                    output = String.valueOf(helper.setlistIndex);
                    helper.setlistIndex++;
                    break;

                case 44: {
                    // Creates the MIDI formatter on first use, and only if a context can be
                    // obtained; if contextRef or its context is null, the result is empty and
                    // creation is tried again on the next type-44 token.
                    if (helper.midiSender == null && helper.contextRef != null) {
                        Context context = (Context) helper.contextRef.get();
                        if (context != null) {
                            helper.midiSender = new MidiCommandFormatter(context, false);
                        }
                    }

                    if (helper.midiSender != null) {
                        StringBuilder a2 = new StringBuilder(128);

                        for (Object o : song.midiCommands) {
                            MidiCommand mc = (MidiCommand) o;

                            // Commands are separated by " | ".
                            if (a2.length() > 0) {
                                a2.append(" | ");
                            }

                            String op;

                            // Type 0x07 shows only the formatted command, while others add " - "
                            // and describeValue's text when it is non-empty. With
                            // MidiSettings.autoConnect on, each command also gets the channel
                            // label and a one-based channel, so channel 0 prints as 1.
                            if (mc.commandType == 0x07) {
                                op = helper.midiSender.format(mc);
                                if (MidiSettings.autoConnect) {
                                    op += ", " + helper.midiSender.context.getString(R.string.midi_channel_label) + " " + (mc.channel + 1);
                                }
                            } else {
                                op = helper.midiSender.format(mc);
                                String cc = helper.midiSender.describeValue(mc);
                                if (cc.length() > 0) {
                                    op += " - " + cc;
                                }
                                if (MidiSettings.autoConnect) {
                                    op += ", " + helper.midiSender.context.getString(R.string.midi_channel_label) + " " + (mc.channel + 1);
                                }
                            }

                            a2.append(op);
                        }
                        output = a2.toString();
                        break;
                    } else {
                        output = "";
                    }
                    break;
                }

                // Unlisted types, such as 35 to 40, render nothing.
                default:
                    output = "";
                    break;

            }   // end switch

            // Song fields may be null; turning null into an empty string keeps the length check
            // below from throwing.
            if (output == null) {
                output = "";
            }
        }

        if (output.length() > 0) {
            sb.append(output);
        }
    }

    /**
     * argument is not set here and stays null until assigned; for types 22, 23 and 27, a null
     * argument selects the ", " separator.
     */
    public TemplateToken(int type, String text) {
        this.type = type;
        this.text = text;
    }

}
