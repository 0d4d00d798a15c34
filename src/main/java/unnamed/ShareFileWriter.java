/*
 * Serializes setlists and songs, along with the files they reference, into one binary share file.
 * A caller first calls openFile, which builds the output stream chain and writes the header. It
 * then calls writeSheet for a setlist or writePage for single songs, and ends with finishWrite,
 * which closes the streams and reports the result through the callback. Every write method goes
 * through the shared dataStream, and the four include flags decide which optional sections get
 * written. The writtenStreams map, which openFile resets, makes sure each referenced file's bytes
 * are embedded only once per output file.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.quabevel.mobilesheetsfree.R;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public final class ShareFileWriter {
    /**
     * Receives the finished file from finishWrite, or null when the user cancels the progress
     * dialog.
     */
    public final ListAdapterView callback;
    public final String progressMessage;
    /**
     * Holds 1,000,000 bytes and is reused by every copyStream call, so each embedded file is
     * copied in chunks of at most this size.
     */
    public final byte[] copyBuffer = new byte[1000000];
    /**
     * Held weakly so the writer does not keep the activity alive; each method that needs it calls
     * get() again and handles a null result.
     */
    public final WeakReference activityRef;
    public int bufferPosition = 0;
    public int bufferCount = 0;
    public ProgressDialog progressDialog;
    /**
     * Used only by writePage, to turn the text of smart buttons in modes 9 and 13 into relative
     * paths.
     */
    public final SongLibrary stringTable;
    public BufferedOutputStream bufferedStream;
    public DataOutputStream dataStream;
    /**
     * The innermost stream: either a plain FileOutputStream or the encrypted stream from
     * FileOpener. bufferedStream wraps it and dataStream wraps that.
     */
    public OutputStream outputStream;
    // Paths of files whose contents were already embedded, so each file is written only once
    public TreeMap writtenStreams;
    /**
     * Together with password, this is used only when encrypted is true, so both must be set before
     * openFile is called.
     */
    public DriveConfig cipherKey;
    public String password;

    /**
     * Flag A gates song metadata, per-song display data, anchor details, highlight boxes, smart
     * buttons, metronome, auto-scroll, display settings and per-file formatting.
     */
    public boolean includeFlagA = true;
    /**
     * Flag B gates the annotation layers written for each anchor.
     */
    public boolean includeFlagB = true;
    /**
     * Flag C gates the audio file entries and their embedded bytes.
     */
    public boolean includeFlagC = true;
    /**
     * Flag D gates the song's MIDI command list.
     */
    public boolean includeFlagD = true;
    public boolean encrypted = false;

    /**
     * The constructor's parameter order puts D before C, which differs from the field order; the
     * assignments pair each parameter with the field of the same name.
     */
    public ShareFileWriter(Activity activity, ListAdapterView callback, boolean includeFlagA, boolean includeFlagB, boolean includeFlagD, boolean includeFlagC, SongLibrary stringTable) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
        this.progressMessage = activity.getString(R.string.gen_share_progress_msg);
        this.includeFlagA = includeFlagA;
        this.includeFlagB = includeFlagB;
        this.includeFlagD = includeFlagD;
        this.includeFlagC = includeFlagC;
        this.stringTable = stringTable;
    }

    /**
     * Shows an indeterminate, cancelable dialog, and only when the activity still exists.
     * Cancelling it passes null to the callback, so the callback must treat null as "no file".
     */
    public final void showProgress() {
        Activity activity = (Activity) this.activityRef.get();
        if (activity != null) {
            this.progressDialog = new ProgressDialog(activity);
            this.progressDialog.setTitle(activity.getString(R.string.gen_share_file_title));
            this.progressDialog.setMessage(activity.getString(R.string.gen_share_file_msg));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(true);
            // A back press or cancel reports no file. A touch outside is turned off below, so only
            // an explicit cancel reaches this listener.
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    ShareFileWriter.this.callback.onFileChosen((File) null);
                }
            });
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }

    }

    /**
     * Closes the whole stream chain and drops the references, so a later openFile starts fresh.
     * A close error is reported as a failure, the same way as a false show.
     */
    public final void finishWrite(File file, boolean show) {
        // The closes run outermost first, since closing dataStream also flushes the buffered bytes
        // into the underlying stream. If one close throws, the later ones are skipped.
        if (this.dataStream != null) {
            try {
                this.dataStream.close();
                this.bufferedStream.close();
                this.outputStream.close();
            } catch (Exception error) {
                show = false;
            }
        }

        // All three references are cleared even after a failed close, so the write methods cannot
        // reuse a half-closed chain.
        this.dataStream = null;
        this.bufferedStream = null;
        this.outputStream = null;
        Activity activity = (Activity) this.activityRef.get();
        // When the activity is gone or finishing, neither the dialog dismissal nor the callback
        // nor the error message happens.
        if (activity != null && !activity.isFinishing()) {
            AppUtils.dismissDialogSafely(this.progressDialog);
            if (!show) {
                String text = activity.getString(R.string.share_file_failure, file);
                AppUtils.showMessageDialog(activity, text, null);
            } else {
                this.callback.onFileChosen(file);
            }

        }
    }

    /**
     * Returns false without creating anything if the activity is gone. If creating the file or
     * writing the header throws, it shows an error naming the path and returns false. On true,
     * dataStream is ready for writeSheet or writePage.
     */
    public final boolean openFile(File file) {
        Activity activity = (Activity) this.activityRef.get();
        if (activity == null) {
            return false;
        } else {
            this.outputStream = null;

            try {
                // Case-insensitive ordering means two paths that differ only in letter case count
                // as the same file, so only the first one has its bytes embedded. A fresh map per
                // open makes the dedup apply only within one output file.
                this.writtenStreams = new TreeMap(String.CASE_INSENSITIVE_ORDER);
                if (this.encrypted) {
                    this.outputStream = FileOpener.openDocumentOutputStream(activity, file, this.cipherKey, this.password);
                } else {
                    this.outputStream = new FileOutputStream(file);
                }

                this.bufferedStream = new BufferedOutputStream(this.outputStream);
                this.dataStream = new DataOutputStream(this.bufferedStream);
                // File header: magic, marker, format version, content flags, end marker
                this.dataStream.writeInt(-15755212);
                this.dataStream.writeInt(-65535);
                this.dataStream.writeInt(29);
                this.dataStream.writeByte(this.includeFlagA ? 1 : 0);
                this.dataStream.writeByte(this.includeFlagB ? 1 : 0);
                this.dataStream.writeByte(this.includeFlagD ? 1 : 0);
                this.dataStream.writeByte(this.includeFlagC ? 1 : 0);
                this.dataStream.writeInt(-65383);
                return true;
            } catch (Exception error) {
                String message = activity.getString(R.string.failed_create_file, file.getPath());
                AppUtils.showMessageDialog(activity, message, null);
                return false;
            }
        }
    }

    /**
     * Writes one render-state block between a start and an end marker. The head and body values
     * each take two ints, the letter and then the accidental.
     */
    public final void writeBounds(RenderState stateData) throws IOException {
        this.dataStream.writeInt(-64224);
        this.dataStream.writeFloat(stateData.offsetX);
        this.dataStream.writeFloat(stateData.offsetY);
        this.dataStream.writeFloat(stateData.spacing);
        this.dataStream.writeFloat(stateData.padding);
        this.dataStream.writeInt(stateData.head.letter);
        this.dataStream.writeInt(stateData.head.accidental);
        this.dataStream.writeFloat(stateData.alpha);
        this.dataStream.writeInt(stateData.body.letter);
        this.dataStream.writeInt(stateData.body.accidental);
        this.dataStream.writeInt(stateData.count);
        this.dataStream.writeInt(stateData.mode);
        this.dataStream.writeInt(-64223);
    }

    // Copies up to length bytes from the stream in buffer-sized chunks, then closes the stream
    public final void copyStream(InputStream stream, long length, DataOutputStream writer) throws IOException {
        long total = 0L;
        while (total < length) {
            int count = 0;
            while (count < this.copyBuffer.length) {
                int read = stream.read(this.copyBuffer, count, this.copyBuffer.length - count);
                // A read of -1, or a read of zero while nothing is available, ends the chunk so a
                // stalled stream does not spin forever.
                if (read < 0 || read == 0 && stream.available() == 0) {
                    break;
                }

                count += read;
                total += (long) read;
            }

            // If the stream yields fewer bytes than length, the next pass reads nothing and the
            // loop ends here, so only the bytes actually read are written.
            if (count == 0 || count > this.copyBuffer.length) {
                break;
            }

            writer.write(this.copyBuffer, 0, count);
        }

        stream.close();
    }

    /**
     * The reader must pass the same two flags for each style, because each flag adds one optional
     * field: includeSpacing adds highlightColor as an int, and includeUnderline adds visible as a
     * byte.
     */
    public final void writeFontSpec(SettingValue spec, boolean includeSpacing, boolean includeUnderline) throws IOException {
        this.dataStream.writeUTF(spec.fontName);
        // DataOutputStream.write(int) keeps only the low 8 bits, so each boolean here becomes a
        // single 0 or 1 byte.
        this.dataStream.write(spec.bold ? 1 : 0);
        this.dataStream.write(spec.italic ? 1 : 0);
        this.dataStream.writeInt(spec.size);
        this.dataStream.writeInt(spec.color);
        if (includeSpacing) {
            this.dataStream.writeInt(spec.highlightColor);
        }

        if (includeUnderline) {
            this.dataStream.write(spec.visible ? 1 : 0);
        }

    }

    /**
     * Writes a MIDI command depth first. The fixed fields come first, then type-specific data:
     * type 3 adds a length-prefixed sysex byte array, and type 7 adds a child count followed by
     * each child written recursively in list order. Numeric fields written with write() keep only
     * their low byte.
     */
    public final void writeTreeNode(MidiCommand node) throws IOException {
        this.dataStream.write(node.commandType);
        this.dataStream.write(node.cable);
        this.dataStream.write(node.channel);
        this.dataStream.write(node.msb);
        this.dataStream.write(node.lsb);
        this.dataStream.write(node.value);
        this.dataStream.writeInt(node.customField);
        this.dataStream.write(node.sendOnLoad ? 1 : 0);
        this.dataStream.write(node.loadOnReceive ? 1 : 0);
        this.dataStream.write(node.sendMsb ? 1 : 0);
        this.dataStream.write(node.sendLsb ? 1 : 0);
        this.dataStream.write(node.sendValue ? 1 : 0);
        this.dataStream.writeUTF(node.label);
        if (node.commandType == 3) {
            this.dataStream.writeInt(node.sysexBytes.length);
            this.dataStream.write(node.sysexBytes);
        } else if (node.commandType == 7) {
            ArrayList children = node.commands;
            this.dataStream.writeInt(children.size());
            Iterator childIter = children.iterator();

            while(childIter.hasNext()) {
                MidiCommand child = (MidiCommand)childIter.next();
                this.writeTreeNode(child);
            }
        }

    }

    /**
     * Writes a setlist as: start marker, name, song count, three reserved zero ints and a marker.
     * Then comes one notes record per song in list order, then a marker, then each song in full
     * through writePage, then an end marker.
     */
    public final void writeSheet(Setlist setlist, Runnable timeoutTask) throws IOException {
        this.dataStream.writeInt(-65279);
        this.dataStream.writeUTF(setlist.name);
        ArrayList songs = setlist.songs;
        this.dataStream.writeInt(songs.size());
        this.dataStream.writeInt(0);
        this.dataStream.writeInt(0);
        this.dataStream.writeInt(0);
        this.dataStream.writeInt(-65278);
        Iterator songIter = songs.iterator();

        // This loop body runs exactly once, because it ends with return.
        while(true) {
            Song song;
            SongNotes notes;
            while(songIter.hasNext()) {
                song = (Song)songIter.next();
                // Per-song setlist notes are looked up by song id. Each song writes either a 1
                // byte followed by its notes fields, or a single 0 byte when there is no notes map
                // or no entry for that song.
                SparseArray imageMap = setlist.songNotes;
                if (imageMap != null) {
                    notes = (ImageEntry) imageMap.get(song.id);
                    if (notes != null) {
                        this.dataStream.write(1);
                        this.dataStream.writeInt(song.id);
                        this.dataStream.writeUTF(notes.text);
                        this.dataStream.write(notes.showNotesOnLoad ? 1 : 0);
                        this.dataStream.writeInt(notes.displayTime);
                        this.dataStream.writeInt(notes.textSize);
                        this.dataStream.writeInt(notes.alignment);
                    } else {
                        this.dataStream.write(0);
                    }
                } else {
                    this.dataStream.write(0);
                }
            }

            this.dataStream.writeInt(-65277);
            timeoutTask.run();

            // writePage is in the loop's update clause, so it runs after each song is fetched, and
            // each song is written once in list order. timeoutTask is passed along so progress is
            // reported inside each song too.
            for(songIter = songs.iterator(); songIter.hasNext(); this.writePage(song, timeoutTask)) {
                song = (Song)songIter.next();
            }

            this.dataStream.writeInt(-65255);
            return;
        }
    }


    /**
     * Writes one song as a sequence of sections separated by markers, calling progress between
     * sections. If the activity is gone it returns before writing anything, which leaves the song
     * out of the stream entirely.
     */
    public final void writePage(Song song, Runnable progress) throws IOException {
        Activity activity = (Activity)this.activityRef.get();
        if (activity == null) {
            return;
        }

        this.dataStream.writeInt(-65248);
        this.dataStream.writeUTF(song.title);
        ArrayList pages = song.files;
        ArrayList midiCommands = song.midiCommands;
        ArrayList smartButtons = song.smartButtons;
        ArrayList highlightBoxes = song.links;
        ArrayList anchors = song.anchors;
        // Difficulty and, a few lines later, externalSongId are written whatever flag A is. The
        // metadata block between them exists only when flag A is set.
        this.dataStream.writeInt(song.difficulty);
        if (this.includeFlagA) {
            this.dataStream.writeUTF(song.sortTitle);
            // writeStringArray writes a count of 0 for a null array, so a reader cannot tell null
            // from empty.
            this.writeStringArray(song.artists);
            this.writeStringArray(song.books);
            this.writeStringArray(song.composers);
            this.writeStringArray(song.collections);
            this.dataStream.writeUTF(song.keywords);
            this.dataStream.writeUTF(song.custom);
            this.dataStream.writeUTF(song.custom2);
            this.writeStringArray(song.genres);
            this.writeStringArray(song.customGroups);
            this.dataStream.writeInt(song.rating);
            this.writeStringArray(song.keys);
            this.writeStringArray(song.years);
            this.writeStringArray(song.signatures);
            this.dataStream.writeInt(song.duration);
            this.dataStream.writeInt(song.lastPage);
            // The tempo list is written as its size followed by that many ints read from the
            // backing values array.
            this.dataStream.writeInt(song.tempos.size);

            BeatCounter beats;
            for(int beatIndex = 0; beatIndex < (beats = song.tempos).size; ++beatIndex) {
                this.dataStream.writeInt(beats.values[beatIndex]);
            }

            this.writeStringArray(song.sourceTypes);
        }

        this.dataStream.writeInt(song.externalSongId);
        if (this.includeFlagA) {
            this.dataStream.writeInt(song.sharpenLevel);
            this.dataStream.writeFloat(song.verticalZoom);
            this.dataStream.writeByte(song.sharpen ? 1 : 0);
            this.dataStream.writeInt(song.orientationLock);
            this.dataStream.writeByte(song.autoStartAudio ? 1 : 0);
            SongNotes notes = song.notes;
            // The notes block is preceded by a 1 byte when notes exist, or is replaced by a single
            // 0 byte when they do not.
            if (notes != null) {
                this.dataStream.write(1);
                this.dataStream.writeUTF(song.notes.text);
                this.dataStream.write(song.notes.showNotesOnLoad ? 1 : 0);
                this.dataStream.writeInt(song.notes.displayTime);
                this.dataStream.writeInt(song.notes.textSize);
                this.dataStream.writeInt(song.notes.alignment);
            } else {
                this.dataStream.write(0);
            }

            // Eight reserved zero ints keep the layout of this block fixed.
            this.dataStream.writeInt(0);
            this.dataStream.writeInt(0);
            this.dataStream.writeInt(0);
            this.dataStream.writeInt(0);
            this.dataStream.writeInt(0);
            this.dataStream.writeInt(0);
            this.dataStream.writeInt(0);
            this.dataStream.writeInt(0);
        }

        progress.run();
        int anchorCount = anchors.size();
        // The anchor count is written before the anchors. Each anchor then starts with its own
        // marker and, whatever the flags, always ends with the marker after the annotation
        // section.
        this.dataStream.writeInt(anchorCount);

        for(int anchorIndex = 0; anchorIndex < anchorCount; ++anchorIndex) {
            this.dataStream.writeInt(-65247);
            Anchor anchor = (Anchor)anchors.get(anchorIndex);
            this.dataStream.writeInt(anchor.filePage);
            this.dataStream.writeInt(anchor.page);
            if (this.includeFlagA) {
                this.dataStream.writeFloat(anchor.zoom);
                this.dataStream.writeFloat(anchor.portPanX);
                this.dataStream.writeFloat(anchor.portPanY);
                this.dataStream.writeFloat(anchor.landZoom);
                this.dataStream.writeFloat(anchor.landPanX);
                this.dataStream.writeFloat(anchor.landPanY);
                this.dataStream.writeInt(anchor.firstHalfY);
                this.dataStream.writeInt(anchor.secondHalfY);
                this.dataStream.writeInt(anchor.rotation);
                this.dataStream.writeInt(anchor.beatsPerPage);
                // The bookmark, bounds and half-page blocks are optional and have no presence
                // byte. Each one is recognised only by its own start marker, and a missing block
                // writes nothing at all.
                if (anchor.bookmark != null) {
                    this.dataStream.writeInt(-65246);
                    this.dataStream.writeUTF(anchor.bookmark.name);
                    this.dataStream.write(anchor.bookmark.showInLibrary ? 1 : 0);
                    this.dataStream.writeInt(-65245);
                }

                if (anchor.bounds != null) {
                    this.dataStream.writeInt(-65244);
                    this.dataStream.writeInt(anchor.bounds.left);
                    this.dataStream.writeInt(anchor.bounds.top);
                    this.dataStream.writeInt(anchor.bounds.right);
                    this.dataStream.writeInt(anchor.bounds.bottom);
                    this.dataStream.writeInt(-65243);
                }

                if (anchor.halfPagePosition != null) {
                    this.dataStream.writeInt(-65226);
                    this.dataStream.writeFloat(anchor.halfPagePosition.position);
                    this.dataStream.writeInt(-65225);
                }
            }

            // Annotations are written only when flag B is set and there is at least one layer.
            // Layer and annotation counts are not written, so a reader must rely on the per-layer
            // and per-annotation markers.
            if (this.includeFlagB && anchor.annotations != null && ((ArrayList) anchor.annotations.layers).size() > 0) {
                AnnotationList annotationSet = anchor.annotations;
                int groupCount = ((ArrayList) annotationSet.layers).size();

                for(int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
                    AnnotationGroup group;
                    this.dataStream.writeInt(-65152);
                    this.dataStream.writeUTF((group = annotationSet.getLayer(groupIndex)).name);
                    this.dataStream.writeInt(group.id);
                    this.dataStream.write(group.visible ? 1 : 0);
                    this.dataStream.writeInt(group.layerIndex);
                    this.dataStream.writeInt(-65143);
                    int annotationCount = group.annotations.size();

                    for(int annotationIndex = 0; annotationIndex < annotationCount; ++annotationIndex) {
                        Annotation2 annotation = group.getAnnotation(annotationIndex);
                        this.dataStream.writeInt(-65242);
                        this.dataStream.writeInt(annotation.id);
                        this.dataStream.write(annotation.type);
                        this.dataStream.write(annotation.opacity);
                        this.dataStream.writeFloat(annotation.zoom);
                        this.dataStream.writeFloat(annotation.zoomY);
                        this.dataStream.writeInt(annotation.layer);
                        this.dataStream.writeFloat(annotation.sourcePageWidth);
                        this.dataStream.writeFloat(annotation.sourcePageHeight);
                        // kind is the annotation's type field and subtype comes from getType().
                        // Kind 1, or kind 2 with subtype 2, takes the short stroke-only form
                        // below. Kinds 0, 3, and 2 or 6 with other subtypes each have their own
                        // form, and any other kind adds nothing beyond the common fields and the
                        // points.
                        int kind = annotation.type;
                        int subtype = annotation.getType();
                        if (kind != 1 && (kind != 2 || subtype != 2)) {
                            if (kind == 0) {
                                TextLabel textLabel = (TextLabel)annotation;
                                this.dataStream.writeInt(textLabel.textColor);
                                this.dataStream.writeUTF(textLabel.text);
                                this.dataStream.writeInt(textLabel.alignment);
                                this.dataStream.write(textLabel.fontWeight);
                                this.dataStream.writeFloat(textLabel.textSize);
                                this.dataStream.writeInt(textLabel.fontStyle);
                                this.dataStream.writeInt(textLabel.fillColor);
                                this.dataStream.writeInt(textLabel.strokeColor);
                                this.dataStream.write(textLabel.hasStroke ? 1 : 0);
                                this.dataStream.writeFloat(textLabel.strokeWidth);
                                this.dataStream.write(textLabel.autoSize ? 1 : 0);
                                this.dataStream.writeFloat(textLabel.getLineSpacing());
                            } else if (kind == 3) {
                                FreeTextAnnotation freeText = (FreeTextAnnotation)annotation;
                                AnnotationData source = freeText.content;
                                this.dataStream.writeInt(source.sourceType);
                                this.dataStream.writeFloat(source.scale);
                                this.dataStream.writeInt(freeText.color);
                                // Source type 2 stores inline text and opacity. Any other source
                                // type stores the file name and, unless the path starts with
                                // "raw:", a length and the file's bytes. A "raw:" path writes
                                // nothing after the name.
                                if (source.sourceType == 2) {
                                    this.dataStream.writeUTF(source.text);
                                    this.dataStream.writeInt(source.opacity);
                                } else {
                                    this.dataStream.writeUTF(FileHelper.getFileNameFromPath(source.path));
                                    if (!source.path.startsWith("raw:")) {
                                        File sourceFile = new File(source.path);
                                        long sourceLength = sourceFile.length();
                                        // A missing source file writes a length of 0 and no bytes.
                                        // These embedded bytes are not tracked in writtenStreams,
                                        // so an image shared by two annotations is copied twice.
                                        if (sourceFile.exists()) {
                                            this.dataStream.writeLong(sourceLength);

                                            try {
                                                InputStream input = FileOpener.openInputStream((Context)this.activityRef.get(), sourceFile);

                                                // If the copy fails, the input is closed with any
                                                // close error attached as suppressed, the error is
                                                // rethrown, and the outer catch wraps it in an
                                                // IOException.
                                                try {
                                                    this.copyStream(input, sourceLength, this.dataStream);
                                                } catch (Throwable error) {
                                                    if (input != null) {
                                                        try {
                                                            input.close();
                                                        } catch (Throwable closeError) {
                                                            error.addSuppressed(closeError);
                                                        }
                                                    }

                                                    throw error;
                                                }

                                                input.close();
                                            } catch (Exception error) {
                                                throw new IOException(error);
                                            }
                                        } else {
                                            this.dataStream.writeLong(0L);
                                        }
                                    }
                                }
                            } else if (kind == 2 || kind == 6) {
                                this.dataStream.write(subtype);
                                this.dataStream.writeInt(annotation.getStrokeColor());
                                this.dataStream.writeInt(annotation.getFillColor());
                                this.dataStream.writeFloat(annotation.getStrokeWidth());
                                // Only AnnotationBase carries a pen mode; other annotation classes
                                // write 0 in its place so every record has the same length.
                                if (annotation instanceof AnnotationBase) {
                                    this.dataStream.writeInt(((AnnotationBase)annotation).penMode);
                                } else {
                                    this.dataStream.writeInt(0);
                                }
                            }
                        } else {
                            this.dataStream.write(subtype);
                            this.dataStream.writeInt(annotation.getStrokeColor());
                            this.dataStream.writeFloat(annotation.getStrokeWidth());
                            this.dataStream.writeInt(((AnnotationBase)annotation).penMode);
                        }

                        // The point array is sized from getPointCount and filled by getPoints. It
                        // is written as a count followed by that many floats, with no grouping
                        // into pairs.
                        float[] points = new float[annotation.getPointCount()];
                        annotation.getPoints(points);
                        this.dataStream.writeInt(points.length);

                        for (float point : points) {
                            this.dataStream.writeFloat(point);
                        }

                        this.dataStream.writeInt(-65227);
                    }
                }
            }

            this.dataStream.writeInt(-65223);
        }

        progress.run();
        int audioCount;
        // Audio entries are written only when flag C is set. No count precedes them; each entry
        // starts with its own marker.
        if (this.includeFlagC && (audioCount = song.audioFiles.size()) > 0) {
            for(int audioIndex = 0; audioIndex < audioCount; ++audioIndex) {
                AudioFile audio = (AudioFile)song.audioFiles.get(audioIndex);
                InputStream stream = null;

                try {
                    File audioFile = audio.getFile();
                    long audioLength;
                    this.dataStream.writeInt(-65216);
                    this.dataStream.writeInt(audio.id);
                    this.dataStream.writeUTF(audio.title);
                    this.dataStream.writeInt(audio.startPos);
                    this.dataStream.writeInt(audio.endPos);
                    this.dataStream.writeInt(audio.aPosition);
                    this.dataStream.writeInt(audio.bPosition);
                    this.dataStream.write(audio.abEnabled ? 1 : 0);
                    this.dataStream.writeInt(audio.fullDuration);
                    this.dataStream.writeFloat(audio.volume);
                    this.dataStream.writeUTF(audio.artist);
                    this.dataStream.writeInt(audio.pitchShift);
                    this.dataStream.writeUTF(audio.getName());
                    this.dataStream.writeInt(audio.fileHash);
                    this.dataStream.writeFloat(audio.tempoSpeed);
                    if (audioFile.exists()) {
                        // The stored fileSize is used when it is nonzero; otherwise the file's
                        // current length is used. A missing file writes 0. For example, a stored
                        // size of 0 with a 4,000-byte file on disk writes 4000.
                        audioLength = audio.fileSize;
                        if (audioLength == 0L) {
                            audioLength = audioFile.length();
                        }
                    } else {
                        audioLength = 0L;
                    }

                    this.dataStream.writeLong(audioLength);
                    String audioKey = audio.path;
                    this.dataStream.writeUTF(audioKey);
                    // The length and path are always written, but the bytes are embedded only the
                    // first time a path (compared without case) appears in this output file. A
                    // reader must match later entries to the earlier copy by path.
                    if (audioLength > 0L) {
                        Boolean written;
                        if ((written = (Boolean)this.writtenStreams.get(audioKey)) == null || !written) {
                            stream = FileOpener.openInputStream(activity, audioFile);
                            this.copyStream(stream, audioLength, this.dataStream);
                            stream.close();
                            this.writtenStreams.put(audioKey, true);
                        }
                    }
                } catch (IOException error) {
                    // On an I/O error the open input is closed before the error is passed on, so a
                    // failed share does not leave the audio file open.
                    if (stream != null) {
                        stream.close();
                    }
                    throw error;
                }

                this.dataStream.writeInt(-65212);
            }
        }

        progress.run();
        // Highlight boxes and smart buttons are written only with flag A, with no count before
        // them; each record has its own start and end marker.
        if (this.includeFlagA) {
            int boxCount = highlightBoxes.size();

            for(int boxIndex = 0; boxIndex < boxCount; ++boxIndex) {
                this.dataStream.writeInt(-65211);
                HighlightBox box = (HighlightBox)highlightBoxes.get(boxIndex);
                this.dataStream.writeInt(box.id);
                this.dataStream.writeInt(box.startPage);
                this.dataStream.writeInt(box.endPage);
                this.dataStream.writeFloat(box.startX);
                this.dataStream.writeFloat(box.startY);
                this.dataStream.writeFloat(box.endX);
                this.dataStream.writeFloat(box.endY);
                this.dataStream.writeFloat(box.zoomXStart);
                this.dataStream.writeFloat(box.zoomYStart);
                this.dataStream.writeFloat(box.zoomXEnd);
                this.dataStream.writeFloat(box.zoomYEnd);
                this.dataStream.writeInt(box.radius);
                this.dataStream.writeInt(box.version);
                this.dataStream.writeInt(-65209);
            }

            int buttonCount = smartButtons.size();

            for(int buttonIndex = 0; buttonIndex < buttonCount; ++buttonIndex) {
                ArrayList children;
                ElementData button = (ElementData)smartButtons.get(buttonIndex);
                this.dataStream.writeInt(-65192);
                // A null label is written as an empty string, because writeUTF cannot encode null.
                if (button.label == null) {
                    this.dataStream.writeUTF("");
                } else {
                    this.dataStream.writeUTF(button.label);
                }

                this.dataStream.writeInt(button.index);
                this.dataStream.writeInt(button.mode);
                this.dataStream.writeInt(button.valueA);
                this.dataStream.writeInt(button.valueB);
                this.dataStream.writeFloat(button.width);
                this.dataStream.writeFloat(button.height);
                this.dataStream.writeFloat(button.marginX);
                this.dataStream.writeFloat(button.marginY);
                this.dataStream.writeInt(button.order);
                this.dataStream.writeInt(button.extra);
                // Mode 0 with a child list writes a count and then each MIDI command. Mode 0
                // without children writes nothing extra. Modes 9 and 13 write their text as a path
                // relative to the library, and mode 14 writes its text unchanged.
                if (button.mode == 0 && (children = button.children) != null) {
                    this.dataStream.writeInt(children.size());
                    Iterator childIter = children.iterator();

                    while(childIter.hasNext()) {
                        MidiCommand child = (MidiCommand)childIter.next();
                        this.writeTreeNode(child);
                    }
                } else if (button.mode == 9 || button.mode == 13 || button.mode == 14) {
                    int mode = button.mode;
                    String text;
                    if (mode != 9 && mode != 13) {
                        text = button.text;
                    } else {
                        text = this.stringTable.toRelativePath(button.text);
                    }

                    this.dataStream.writeUTF(text);
                }

                this.dataStream.writeInt(-65183);
            }

            progress.run();
        }

        if (this.includeFlagD) {
            int commandCount;
            // Each MIDI command is written between its own pair of markers, with no overall count.
            if ((commandCount = midiCommands.size()) > 0) {
                for(int commandIndex = 0; commandIndex < commandCount; ++commandIndex) {
                    this.dataStream.writeInt(-65208);
                    MidiCommand command = (MidiCommand)midiCommands.get(commandIndex);
                    this.writeTreeNode(command);
                    this.dataStream.writeInt(-65197);
                }
            }

            progress.run();
        }

        if (this.includeFlagA) {
            MetronomeSettings metronome;
            if ((metronome = song.metronome) != null) {
                this.dataStream.writeInt(-65196);
                this.dataStream.writeInt(metronome.sig1);
                this.dataStream.writeInt(song.metronome.sig2);
                this.dataStream.writeInt(song.metronome.subdivision);
                this.dataStream.writeInt(song.metronome.soundFx);
                this.dataStream.write(song.metronome.accentFirst ? 1 : 0);
                this.dataStream.write(song.metronome.autoStart ? 1 : 0);
                this.dataStream.write(song.metronome.countIn ? 1 : 0);
                this.dataStream.writeInt(song.metronome.numberCount);
                this.dataStream.write(song.metronome.autoTurn ? 1 : 0);
                this.dataStream.writeInt(-65193);
            }

            progress.run();
            if (song.autoScroll != null) {
                this.dataStream.writeInt(-65168);
                this.dataStream.writeInt(song.autoScroll.behavior);
                this.dataStream.writeInt(song.autoScroll.speed);
                this.dataStream.writeInt(song.autoScroll.pauseDuration);
                // Behavior 3 stores songLengthDuration and every other behavior stores
                // fixedDuration, both in the same int slot, so a reader decides between them from
                // the behavior value.
                if (song.autoScroll.behavior == 3) {
                    this.dataStream.writeInt(song.autoScroll.songLengthDuration);
                } else {
                    this.dataStream.writeInt(song.autoScroll.fixedDuration);
                }

                this.dataStream.writeInt(song.autoScroll.scrollPercent);
                this.dataStream.write(song.autoScroll.scrollOnLoad ? 1 : 0);
                this.dataStream.writeInt(song.autoScroll.timeBeforeScroll);
                this.dataStream.writeInt(-65159);
            }

            progress.run();
            if (song.displaySettings != null) {
                this.dataStream.writeInt(-65136);
                this.dataStream.write(song.displaySettings.useDefaultAdapter ? 1 : 0);
                this.dataStream.writeInt(song.displaySettings.portraitAdapterType);
                this.dataStream.writeInt(song.displaySettings.landscapeAdapterType);
                this.dataStream.write(song.displaySettings.useDefaultScaleMode ? 1 : 0);
                this.dataStream.writeInt(song.displaySettings.portraitScaleMode);
                this.dataStream.writeInt(song.displaySettings.landscapeScaleMode);
                this.dataStream.writeInt(-65127);
            }

            progress.run();
        }

        // Each song file is written as a record between markers; this part is not gated by any
        // flag.
        int pageCount = pages.size();
        for(int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
            PdfDocumentState page = (PdfDocumentState)pages.get(pageIndex);
            InputStream stream = null;

            try {
                this.dataStream.writeInt(-64255);
                this.dataStream.writeInt(page.id);
                this.dataStream.writeInt(page.type);
                this.dataStream.writeUTF((String)page.textBuffer.secondary);
                this.dataStream.writeUTF(page.getName());
                // A null password is written as an empty string, because writeUTF cannot encode
                // null.
                if (page.password != null) {
                    this.dataStream.writeUTF(page.password);
                } else {
                    this.dataStream.writeUTF("");
                }

                // A page count of 0 is computed from the file and stored back into the page
                // object, so this write also updates the song's in-memory data.
                if (page.pageNumber == 0) {
                    page.pageNumber = SongFileUtils.getPageCount((Context)this.activityRef.get(), page.path, page.password);
                }

                this.dataStream.writeInt(page.pageNumber);
                this.dataStream.writeInt(page.flags);
                this.dataStream.writeInt(page.width);
                this.dataStream.writeInt(page.height);
                File pageFile = new File(page.path);
                long pageLength = 0L;
                if (pageFile.exists()) {
                    pageLength = pageFile.length();
                }

                this.dataStream.writeLong(pageLength);
                this.dataStream.writeUTF(page.path);
                // Type 5 files never embed bytes. Other types embed them only when the file exists
                // with a nonzero length and its path has not yet been embedded in this output
                // file.
                if (page.type != 5 && pageLength > 0L) {
                    Boolean written = (Boolean)this.writtenStreams.get(page.path);
                    if (written == null || !written) {
                        stream = FileOpener.openInputStreamForPath(activity, page.path);
                        this.copyStream(stream, pageLength, this.dataStream);
                        this.writtenStreams.put(page.path, true);
                    }
                }

                // With flag A, types 2 and 3 add a presence byte and a text style, and type 11
                // adds a presence byte and render bounds. Every other type adds nothing here.
                if (this.includeFlagA) {
                    if (page.type == 2 || page.type == 3) {
                        if (page.format != null) {
                            this.dataStream.write(1);
                            this.writeTextStyle(page.format);
                        } else {
                            this.dataStream.write(0);
                        }
                    } else if (page.type == 11) {
                        if (page.pageBounds != null) {
                            this.dataStream.write(1);
                            this.writeBounds(page.pageBounds);
                        } else {
                            this.dataStream.write(0);
                        }
                    }
                }
            } catch (IOException error) {
                if (stream != null) {
                    stream.close();
                }
                throw error;
            }

            this.dataStream.writeInt(-64215);
        }

        this.dataStream.writeInt(-63079);
        progress.run();
    }


    /**
     * Writes a count followed by each element's toString() in modified UTF-8. A null array becomes
     * a count of 0, and a null element inside a non-null array would fail on toString.
     */
    public final void writeStringArray(Object[] stringArray) throws IOException {
        if (stringArray != null) {
            this.dataStream.writeInt(stringArray.length);
            int count = stringArray.length;

            for (int index = 0; index < count; ++index) {
                Object item = stringArray[index];
                this.dataStream.writeUTF(item.toString());
            }
        } else {
            this.dataStream.writeInt(0);
        }

    }

    /**
     * Writes the text formatting block between markers. The flags passed to writeFontSpec are part
     * of the format: the chords, comments-italic, comment-box and grid-comments styles include
     * highlightColor, while the chorus, grid-comments and diagram-text styles leave out the
     * visible byte.
     */
    public final void writeTextStyle(DisplaySettings displaySettings) throws IOException {
        this.dataStream.writeInt(-64254);
        this.dataStream.write(displaySettings.encoding);
        this.dataStream.write(displaySettings.rtl ? 1 : 0);
        this.dataStream.writeUTF(displaySettings.fontFamily);
        this.writeFontSpec(displaySettings.titleStyle, false, true);
        this.writeFontSpec(displaySettings.subtitleStyle, false, true);
        this.writeFontSpec(displaySettings.metaStyle, false, true);
        this.writeFontSpec(displaySettings.lyricsStyle, false, true);
        this.writeFontSpec(displaySettings.chordsStyle, true, true);
        this.writeFontSpec(displaySettings.chorusStyle, false, false);
        this.writeFontSpec(displaySettings.tabStyle, false, true);
        this.writeFontSpec(displaySettings.gridStyle, false, true);
        this.writeFontSpec(displaySettings.commentsItalicStyle, true, true);
        this.writeFontSpec(displaySettings.commentBoxStyle, true, true);
        this.writeFontSpec(displaySettings.commentsStyle, false, true);
        this.writeFontSpec(displaySettings.footerStyle, false, true);
        this.dataStream.write(displaySettings.showDiagrams ? 1 : 0);
        this.writeFontSpec(displaySettings.gridCommentsStyle, true, false);
        this.writeFontSpec(displaySettings.labelsStyle, false, true);
        this.writeFontSpec(displaySettings.diagramTextStyle, false, false);
        this.dataStream.writeInt(displaySettings.sectionIndent);
        this.dataStream.writeFloat(displaySettings.lineSpacing);
        this.dataStream.writeFloat(displaySettings.chordLineSpacing);
        this.dataStream.writeFloat(displaySettings.gridLineThickness);
        this.dataStream.writeInt(displaySettings.gridLineColor);
        this.dataStream.writeFloat(displaySettings.diagramScale);
        this.dataStream.write(displaySettings.showChorusLabel ? 1 : 0);
        this.dataStream.write(displaySettings.changed ? 1 : 0);
        this.dataStream.writeInt(displaySettings.originalKey.letter);
        this.dataStream.writeInt(displaySettings.originalKey.accidental);
        // capo and numberChords are written with write(), so only their low 8 bits are stored.
        this.dataStream.write(displaySettings.capo);
        this.dataStream.write(displaySettings.numberChords);
        // A null instrument is written as an empty string, because writeUTF cannot encode null.
        if (displaySettings.instrument == null) {
            this.dataStream.writeUTF("");
        } else {
            this.dataStream.writeUTF(displaySettings.instrument);
        }

        this.dataStream.writeInt(displaySettings.targetKey.letter);
        this.dataStream.writeInt(displaySettings.targetKey.accidental);
        this.dataStream.write(displaySettings.enableTranspose ? 1 : 0);
        this.dataStream.write(displaySettings.enableCapo ? 1 : 0);
        this.dataStream.write(displaySettings.useImprovedSpacing ? 1 : 0);
        this.dataStream.writeInt(displaySettings.numberOfSteps);
        this.dataStream.writeInt(-64231);
    }
}
