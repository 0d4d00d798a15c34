/*
 * Turns ABC music files into SVG page files by running a JavaScript renderer inside QuickJS, and
 * caches each result by source path and layout. render first asks findLatest for a cached entry;
 * otherwise it writes a work copy of the tune with page-size, margin, chord-name and transpose
 * directives added. It then copies the script assets into the app's files folder through
 * copyAssets, evaluates the script, and cuts the log it produces at page-break markers into
 * numbered SVG files. The static counter nextKey prefixes every work, log and SVG name and becomes
 * the result's id, so later renders sort after earlier ones. applyMetadata moves header fields
 * that render collected onto a song, removeCached deletes a file's cached pages and entries, and
 * lock guards cacheByKey on the shared object from getInstance.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.shiqi.quickjs.JSContext;
import com.shiqi.quickjs.JSRuntime;
import com.shiqi.quickjs.QuickJS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ImageRenderFactory {
  /**
   * Shared counter that names each render's work file, log and SVG pages and becomes the result
   * id; render raises it in a finally block once the work file is written, so a failed script run
   * still uses up a number, while an early return or a read or write error on the source leaves it
   * unchanged.
   */
  public static int nextKey;
  /**
   * Created on the first getInstance call and reused afterwards.
   */
  public static ImageRenderFactory instance;
  /**
   * Cleared after copyAssets has gone through its list once, even when some assets failed to copy,
   * so later calls return at once.
   */
  public static boolean assetsPending = true;
  /**
   * Monitor held for every access to cacheByKey; cacheById is updated outside it.
   */
  public final Object lock = new Object();
  /**
   * Results indexed by their id, the nextKey value at render time.
   */
  public final SparseArray<RenderResult> cacheById = new SparseArray<>();
  /**
   * Results indexed by the full cache key built in render, which begins with the source path;
   * findLatest scans it by prefix and removeCached by file name.
   */
  public final HashMap<String, RenderResult> cacheByKey = new HashMap<>();

  /**
   * Copies header fields that render read from an ABC file onto a song; each non-empty text field
   * is added as a group through addGroupByName with its own column set, number and target list,
   * and null fields add nothing.
   */
  public static void applyMetadata(RenderResult cacheEntry, SongLibrary tagWriter, Song songInfo, TagLists tagLists, PdfDocumentState file) {
    // The parsed key is attached to the page bounds state whether or not the song already has
    // keys.
    RenderState keyState = file.pageBounds;
    if (keyState != null) {
      keyState.tail = cacheEntry.keyInfo;
    }
    Key[] keyTags = songInfo.keys;
    // the key is only taken over when the song has none yet
    if (keyTags == null || keyTags.length == 0) {
      String keySignature = cacheEntry.keySignature;
      if (keySignature != null && keySignature.length() > 0) {
        tagWriter.addGroupByName(Key.COLUMNS, keySignature, 5, tagLists.keys);
      }
    }
    String book = cacheEntry.book;
    if (book != null && book.length() > 0) {
      tagWriter.addGroupByName(AlbumListItem.COLUMNS, cacheEntry.book, 3, tagLists.albums);
    }
    String composer = cacheEntry.composer;
    if (composer != null && composer.length() > 0) {
      tagWriter.addGroupByName(ComposerItem.COLUMNS, cacheEntry.composer, 8, tagLists.composers);
    }
    String group = cacheEntry.group;
    if (group != null && group.length() > 0) {
      tagWriter.addGroupByName(CustomGroupItem.COLUMNS, cacheEntry.group, 1, tagLists.customGroups);
    }
    String meter = cacheEntry.meter;
    if (meter != null && meter.length() > 0) {
      tagWriter.addGroupByName(SignatureItem.COLUMNS, cacheEntry.meter, 9, tagLists.signatures);
    }
    String source = cacheEntry.source;
    if (source != null && source.length() > 0) {
      tagWriter.addGroupByName(SourceType.COLUMNS, cacheEntry.source, 6, tagLists.sourceTypes);
    }
    // render leaves -1 when no Q: field was read and caps values at 280; only a positive value
    // replaces the whole tempo list with that single entry.
    int tempo = cacheEntry.tempo;
    if (tempo > 0) {
      BeatCounter tempoSetting = songInfo.tempos;
      tempoSetting.clear();
      tempoSetting.add(tempo);
    }
  }

  /**
   * Reads the stream to its end in the platform default charset; every line gains a "\n", so a
   * last line without one ends with it too and "\r\n" endings become "\n". Closing the reader also
   * closes the stream.
   */
  public static String readAll(FileInputStream stream) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
    StringBuilder builder = new StringBuilder();
    String line;
    while ((line = reader.readLine()) != null) {
      builder.append(line);
      builder.append("\n");
    }
    reader.close();
    return builder.toString();
  }

  // returns the time signature that appears first in the text
  public static String findTimeSignature(String text) {
    String[] signatures = {"2/4", "2/2", "3/8", "3/4", "3/2", "4/8", "4/4", "4/2", "6/8", "6/4", "9/8", "9/4", "12/8",
        "12/4", "12/16", "24/16"};
    // Keeps the lowest index found: for "12/4" the search first sees "2/4" at index 1, then "12/4"
    // at index 0 replaces it, so the longer signature wins. Returns null when no listed signature
    // occurs.
    int firstIndex = Integer.MAX_VALUE;
    String found = null;
    for (String signature : signatures) {
      int index = text.indexOf(signature);
      if (index >= 0 && index < firstIndex) {
        found = signature;
        firstIndex = index;
      }
    }
    return found;
  }

  // key name in ABC notation: '^' for sharp, '_' for flat
  public static String keyName(KeyInfo key, boolean lowerCase) {
    // A double sharp or flat, or anything further out, is rebuilt through transpose with zero
    // steps in the key's own mode before formatting, so the accidental tested below comes from
    // that result.
    int accidental = key.accidental;
    if (accidental <= -2 || accidental >= 2) {
      key = new KeyInfo(key.transpose(0, 0, 0, key.getMode()));
    }
    String name = KeyInfo.format(key.letter, key.accidental, false, lowerCase, true, 0);
    // Only the first character survives an accidental: a formatted "F#" gives "^F" and "Bb" gives
    // "_B", while a plain letter such as "C" is returned as formatted, in whatever case format
    // produced for lowerCase.
    if (name.contains("#")) {
      return "^" + name.charAt(0);
    }
    return name.length() > 1 && name.charAt(1) == 'b' ? "_" + name.charAt(0) : name;
  }

  public static ImageRenderFactory getInstance() {
    if (instance == null) {
      instance = new ImageRenderFactory();
    }
    return instance;
  }

  /**
   * Copies each listed file from the app's assets into the files folder under the same name, in
   * 4096-byte chunks through FileOpener; render then reads "abcqjs" from that folder as its
   * script. It does the work once per process, since assetsPending stays false afterwards.
   */
  public static void copyAssets(Context context) {
    if (!assetsPending) {
      return;
    }
    String[] assetNames = new String[]{"abcqjs", "tropt-1.js", "abc2svg-1.js", "ambitus-1.js", "break-1.js", "capo-1.js", "chordnames-1.js", "clair-1.js", "clip-1.js", "cpp-1.js", "cmdline.js", "combine-1.js", "diag-1.js", "equalbars-1.js", "fit2box-1.js", "gamelan-1.js", "grid-1.js", "grid2-1.js", "grid3-1.js", "jazzchord-1.js", "jianpu-1.js", "mdnn-1.js", "MIDI-1.js", "nns-1.js", "page-1.js", "pedline-1.js", "perc-1.js", "psvg-1.js", "roman-1.js", "soloffs-1.js", "sth-1.js", "strtab-1.js", "swing-1.js", "temper-1.js", "tblt-1.js", "tosvg.js", "tunhd-1.js"};
    // The trailing slash lets concat join each asset name directly.
    String filesDir = context.getFilesDir().getAbsolutePath() + "/";
    for (String assetName : assetNames) {
      String targetPath = ListUtils.concat(filesDir, assetName);
      try (InputStream input = context.getAssets().open(assetName)) {
        byte[] buffer = new byte[4096];
        OutputStream output = FileOpener.openOutputStreamForPath(context, targetPath);
        int read;
        while ((read = input.read(buffer)) > 0) {
          output.write(buffer, 0, read);
        }
        output.close();
      } catch (Exception ignore) {
        // a missing or unreadable asset is skipped
      }
    }
    assetsPending = false;
  }

  public final void removeCached(PdfDocumentState file) {
    String path = file.getName();

    // Removes one matching entry per pass: the match is found under the lock, then its SVG files
    // are deleted and it leaves both maps, and the scan restarts until no key matches. Restarting
    // keeps cacheByKey from changing while it is iterated, and a file that fails to delete still
    // lets the entry go, so each pass shrinks the map and the loop ends.
    while (true) {
      RenderResult cacheEntry = null;

      synchronized (this.lock) {
        for (Map.Entry<String, RenderResult> entry : this.cacheByKey.entrySet()) {
          // The cache key begins with the full source path, so the prefix test is made on the
          // file-name part FileHelper takes from it.
          String originalFileName = FileHelper.getFileNameFromPath(entry.getKey());
          if (originalFileName.startsWith(path)) {
            cacheEntry = entry.getValue();
            break;
          }
        }
      }

      if (cacheEntry == null) {
        return;
      } else {
        for (String filePath : cacheEntry.files) {
          try {
            (new File(filePath)).delete();
          } catch (Exception ignore) {
          }
        }

        this.cacheById.remove(cacheEntry.id);

        synchronized (this.lock) {
          this.cacheByKey.remove(cacheEntry.key);
        }
      }
    }
  }

  /**
   * Returns the entry with the highest id among keys starting with the given text, or null; ids
   * come from the rising nextKey counter, so this is the latest render. latestId starts at -1 so
   * an entry with id 0 still qualifies.
   */
  public final RenderResult findLatest(String key) {
    RenderResult latest;
    synchronized (this.lock) {
      latest = null;
      int latestId = -1;
      for (Map.Entry<String, RenderResult> entry : this.cacheByKey.entrySet()) {
        if (entry.getKey().startsWith(key) && entry.getValue().id > latestId) {
          latest = entry.getValue();
          latestId = latest.id;
        }
      }
    }
    return latest;
  }

  /**
   * Returns the cached or new result for one ABC file at one layout, or null when the source is
   * missing, cannot be copied or read, or yields no page. Sizes and margins are pixels, turned
   * into inches at 96 per inch for the directives. The method is synchronized, so two renders on
   * this object never overlap.
   */
  public final synchronized RenderResult render(Context context, String songFolder, String xmlPath, String fileName, int imageWidth, int imageHeight, float leftMargin, float topMargin, float rightMargin, float bottomMargin, float pageScale, boolean fit, KeyInfo originalKey, KeyInfo transposedKey, int offset) {
    // ß becomes "s" and the base name is sanitized while the extension is kept; the result names
    // the SVG pages.
    String safeFileName = fileName.replace("ß", "s");
    String normalizedFileName = AppUtils.sanitizeFileName(FileHelper.removeExtension(safeFileName, false)) + "." + FileHelper.getFileExtension(safeFileName);
    // The size and margins are joined with no separators, so different inputs can give the same
    // text. That is why a hit is checked field by field below.
    String cacheKey = xmlPath + imageWidth + imageHeight + leftMargin + topMargin + rightMargin + bottomMargin + "|" + pageScale + "|" + fit + "|" + offset + "|" + (originalKey == null ? "-" : originalKey.letter + "," + originalKey.accidental) + "|" + (transposedKey == null ? "-" : transposedKey.letter + "," + transposedKey.accidental) + "|";
    // A hit is used only while its first SVG file still exists; otherwise the tune is rendered
    // again under a new id, which findLatest then prefers.
    RenderResult cacheEntry = this.findLatest(cacheKey);
    if (cacheEntry != null && cacheEntry.pageWidth == imageWidth && cacheEntry.pageHeight == imageHeight && cacheEntry.leftMargin == leftMargin && cacheEntry.topMargin == topMargin && cacheEntry.rightMargin == rightMargin && cacheEntry.bottomMargin == bottomMargin && new File(cacheEntry.files[0]).exists()) {
      return cacheEntry;
    }
    if (!new File(xmlPath).exists()) {
      return null;
    }
    String sourceName = FileHelper.getFileNameFromPath(xmlPath).replace("ß", "s");
    String normalizedSourceName = AppUtils.sanitizeFileName(FileHelper.removeExtension(sourceName, false)) + "." + FileHelper.getFileExtension(sourceName);
    boolean copied = false;
    // A source outside the song folder is copied into it under its normalized name and that copy
    // becomes the work file; a failed copy returns null before anything else is touched.
    if (!xmlPath.startsWith(songFolder)) {
      try {
        FileHelper.copyFile(xmlPath, songFolder + "/" + normalizedSourceName);
      } catch (Exception e) {
        return null;
      }
      copied = true;
    }
    // A source already in the folder gets a separate work file named with the current nextKey and
    // "_work_".
    String workPath = copied ? songFolder + "/" + normalizedSourceName : songFolder + "/" + nextKey + "_work_" + normalizedSourceName;

    try {
      ArrayList<String> lines = new ArrayList<>();
      String title = null;
      String subtitle = null;
      String keySignature = null;
      KeyInfo songKey = null;
      String book = null;
      String composer = null;
      String source = null;
      String meter = null;
      String group = null;
      // -1 stays when no Q: field is read.
      int tempo = -1;

      // The source, not the work copy, is read as UTF-8, and every line is kept for the rewrite
      // below whether or not it is a field.
      try (FileInputStream input = new FileInputStream(xmlPath);
           InputStreamReader inputReader = new InputStreamReader(input, "UTF8");
           BufferedReader lineReader = new BufferedReader(inputReader)) {
        try {
          String line;
          while ((line = lineReader.readLine()) != null) {
            lines.add(line);
            // header fields are only collected in fit mode
            if (!fit || line.length() <= 2 || line.charAt(1) != ':') {
              continue;
            }
            // A field is a letter, a colon and at least one more character; a later field of the
            // same letter overwrites an earlier one, except T:, where the first gives title and
            // the second subtitle. K: sets songKey even when extractMetadata is off; every other
            // field needs it.
            switch (line.charAt(0)) {
              case 'B':
                if (AppFileTypes.extractMetadata) {
                  book = line.substring(2).trim();
                }
                break;
              case 'C':
                if (AppFileTypes.extractMetadata) {
                  composer = line.substring(2).trim();
                }
                break;
              case 'G':
                if (AppFileTypes.extractMetadata) {
                  group = line.substring(2).trim();
                }
                break;
              case 'K': {
                // The key is the first space-separated word after "K:"; a minor key is kept in its
                // major form through toMajor, and a word Chord.parse rejects, or one with letter
                // -1, leaves songKey as it was.
                String name = line.substring(2).trim().split(" ")[0];
                Chord chord = Chord.parse(AppFileTypes.chordNotation, name, false, AppFileTypes.noteNaming);
                if (chord != null && chord.letter != -1) {
                  if (chord.isMinor()) {
                    chord = chord.toMajor();
                  }
                  songKey = new KeyInfo(chord);
                }
                if (AppFileTypes.extractMetadata) {
                  keySignature = name;
                }
                break;
              }
              case 'M':
                if (AppFileTypes.extractMetadata) {
                  // Keeps the first listed time signature in the text, or null when none is found.
                  meter = findTimeSignature(line.substring(2).trim());
                }
                break;
              case 'Q':
                if (AppFileTypes.extractMetadata) {
                  // Takes the first comma-separated part and what follows its '=': "Q:1/4=120"
                  // gives 120, and "Q:1/4=300" is capped to 280.
                  String tempoText = line.substring(2).trim().split(",")[0];
                  int equalsIndex = tempoText.indexOf("=");
                  if (equalsIndex >= 0) {
                    tempoText = tempoText.substring(equalsIndex + 1);
                  }
                  int value = AppUtils.parseInt(-1, tempoText);
                  tempo = value > 280 ? 280 : value;
                }
                break;
              case 'S':
                if (AppFileTypes.extractMetadata) {
                  source = line.substring(2).trim();
                }
                break;
              case 'T':
                if (AppFileTypes.extractMetadata) {
                  if (title == null) {
                    title = line.substring(2).trim();
                  } else if (subtitle == null) {
                    subtitle = line.substring(2).trim();
                  }
                }
                break;
              default:
                break;
            }
          }
        } catch (Exception ignore) {
          // reading stops at the first failing line
        }
      }

      // targetKey starts as the requested key and may be shifted by %%mstranspose lines during the
      // rewrite.
      KeyInfo targetKey = transposedKey;
      // Transposing needs both keys and a target letter; a change of letter or accidental turns it
      // on, and so does an offset of 12 or more either way, which covers an octave move within one
      // key, such as C to C with offset 12.
      boolean transpose = originalKey != null && transposedKey != null && transposedKey.letter >= 0 && (originalKey.letter != transposedKey.letter || originalKey.accidental != transposedKey.accidental || Math.abs(offset) >= 12);

      try (FileOutputStream output = new FileOutputStream(workPath);
           OutputStreamWriter writer = new OutputStreamWriter(output, "UTF8")) {
        ArrayList<String> pendingHeader = new ArrayList<>();
        boolean inHeader = true;
        boolean firstTune = true;
        for (String line : lines) {
          // page layout is replaced by the requested one
          if (line.startsWith("%%leftmargin") || line.startsWith("%%topmargin") || line.startsWith("%%rightmargin") || line.startsWith("%%botmargin") || line.startsWith("%%pagewidth") || line.startsWith("%%pageheight") || line.startsWith("%%pagescale")) {
            continue;
          }
          // While transposing, a %%transpose line in a tune body is dropped; one inside a header
          // block is buffered like any %% line and kept.
          if (transpose && !inHeader && line.startsWith("%%transpose")) {
            continue;
          }
          // The text after the 13 characters of "%%mstranspose" is a step count; a non-zero count
          // with an original key shifts targetKey, or the original key when no target was given,
          // and turns transposing on. Several such lines add up, the line itself is never copied,
          // and the new key only reaches directives written for headers flushed afterwards.
          if (line.startsWith("%%mstranspose")) {
            int steps = AppUtils.parseInt(0, line.substring(13).trim());
            if (steps != 0 && originalKey != null) {
              if (targetKey != null) {
                targetKey = targetKey.transpose(0, 0, steps, targetKey.getMode());
              } else {
                targetKey = originalKey.transpose(0, 0, steps, originalKey.getMode());
              }
              transpose = true;
            }
            continue;
          }
          // inHeader starts true, so lines before the first body line form the file header; each
          // header block is buffered until its first non-header line and then flushed with the
          // added directives.
          if (inHeader) {
            if (line.startsWith("#")) {
              pendingHeader.add(line);
              continue;
            }
            // A line starting with '|' is excluded so a bar such as "|:" does not count as a
            // field; any other line, blank ones included, ends the header.
            if (line.length() >= 3 && (line.charAt(0) != '|' && line.charAt(1) == ':' || line.startsWith("%%"))) {
              pendingHeader.add(line);
              continue;
            }
            // Side margins, and page height in fit mode, are written before the buffered lines,
            // repeating for each flushed block until one containing X: has been flushed; at 96
            // pixels per inch a 48-pixel margin becomes "0.50in".
            if (firstTune) {
              String left = String.format(LocaleSettings.LOCALE, "%.2f", leftMargin / 96.0F);
              String right = String.format(LocaleSettings.LOCALE, "%.2f", rightMargin / 96.0F);
              writer.write("%%leftmargin " + left + "in");
              writer.write("\n%%rightmargin " + right + "in");
              if (fit) {
                writer.write("\n%%pageheight " + String.format(LocaleSettings.LOCALE, "%.2f", imageHeight / 96.0F) + "in");
              }
            }
            // Each X: line is followed by the per-tune width, top and bottom margins and scale, so
            // every tune gets them even though the source's own layout lines were dropped.
            for (String headerLine : pendingHeader) {
              writer.write("\n" + headerLine);
              if (!headerLine.startsWith("X:")) {
                continue;
              }
              writer.write("\n%%pagewidth " + String.format(LocaleSettings.LOCALE, "%.2f", imageWidth / 96.0F) + "in");
              String top = String.format(LocaleSettings.LOCALE, "%.2f", topMargin / 96.0F);
              String bottom = String.format(LocaleSettings.LOCALE, "%.2f", bottomMargin / 96.0F);
              writer.write("\n%%topmargin " + top + "in");
              writer.write("\n%%botmargin " + bottom + "in");
              writer.write("\n%%pagescale " + String.format(LocaleSettings.LOCALE, "%.2f", pageScale));
              int noteNaming = AppFileTypes.noteNaming;
              // Chord-name directives are written only for noteNaming 1, 2 or 3.
              if (noteNaming == 1 || noteNaming == 2) {
                writer.write("\n%%chordnames Bb:B,B:H");
              } else if (noteNaming == 3) {
                writer.write("\n%%chordnames Bb:Bb,B:H");
              }
              // A %%transpose from the original to the target key is added only when transposing
              // with a non-zero offset; noteIndex walks the notes table from the original letter
              // to the target letter in the offset's direction, and the target name is made
              // lower-case when the walk lands at index 7 or above.
              if (transpose && offset != 0 && originalKey != null && targetKey != null) {
                String fromName = keyName(originalKey, offset < 0);
                // upper row is one octave, lower-case row the next one up
                char[] notes = {'C', 'D', 'E', 'F', 'G', 'A', 'B', 'c', 'd', 'e', 'f', 'g', 'a', 'b'};
                // Going down, the original name is lower-case and the walk starts from its slot in
                // the lower-case row.
                int noteIndex = originalKey.letter + (offset < 0 ? 7 : 0);
                char upperNote = notes[targetKey.letter];
                char lowerNote = notes[targetKey.letter + 7];
                boolean resolved = false;
                // For a half step within one letter, such as "C" to "^C" or "_D" to "D", both
                // names share the letter, so the target takes the start's row, index 0 going up
                // and 7 going down, and the walk is skipped.
                if (offset == 1 || offset == -1) {
                  String toName = keyName(targetKey, false);
                  String fromLetter = String.valueOf(fromName.length() > 1 ? fromName.charAt(1) : fromName.charAt(0));
                  if (fromName.length() == 1 && toName.length() > 1) {
                    if (fromLetter.equalsIgnoreCase(String.valueOf(toName.charAt(1)))) {
                      noteIndex = offset < 0 ? 7 : 0;
                      resolved = true;
                    }
                  } else if (fromName.length() > 1 && toName.length() == 1 && fromLetter.equalsIgnoreCase(String.valueOf(toName.charAt(0)))) {
                    noteIndex = offset >= 0 ? 0 : 7;
                    resolved = true;
                  }
                }
                if (!resolved) {
                  // Step forward until either row holds the target letter: from D (1) to F the
                  // walk stops at 3, and from A (5) to C it passes B and stops at 7. An offset of
                  // 12 or more that still ends below 7 moves up one row, so C to D with offset 14
                  // ends at 8.
                  if (offset > 0) {
                    while (++noteIndex < 14) {
                      char note = notes[noteIndex];
                      if (note == upperNote || note == lowerNote) {
                        break;
                      }
                    }
                    if (noteIndex < 7 && offset >= 12) {
                      noteIndex += 7;
                    }
                  } else {
                    while (--noteIndex >= 0) {
                      char note = notes[noteIndex];
                      if (note == upperNote || note == lowerNote) {
                        break;
                      }
                    }
                    if (noteIndex >= 7 && offset <= -12) {
                      noteIndex -= 7;
                    }
                  }
                }
                // The directive is written only when the walk stayed inside the 14-entry table.
                if (noteIndex >= 0 && noteIndex < 14) {
                  writer.write("\n%%transpose " + fromName + keyName(targetKey, noteIndex >= 7));
                }
              }
              firstTune = false;
            }
            pendingHeader.clear();
            inHeader = false;
          }
          // The line that ended a header falls through to here: an X: outside a header starts a
          // new buffered header, and anything else is copied.
          if (line.startsWith("X:")) {
            pendingHeader.add(line);
            inHeader = true;
          } else {
            writer.write("\n" + line);
          }
        }
        writer.flush();
      }

      RenderResult entry = null;
      try {
        // Names use the current nextKey: "song.abc" with nextKey 7 gives svgName "7_song.svg" and
        // baseName "7_song", so the first page written, baseName plus ".svg", is files[0], and
        // later pages are "7_song1.svg", "7_song2.svg".
        String svgName = nextKey + "_" + normalizedFileName.replace(".abc", ".svg");
        copyAssets(context);
        String script;
        try (FileInputStream scriptInput = new FileInputStream(context.getFilesDir().getAbsolutePath() + "/abcqjs")) {
          script = readAll(scriptInput);
        }
        String filesDir = context.getFilesDir().getAbsolutePath() + "/";
        // One placeholder gets the entry script name and the quoted work path with single quotes
        // escaped, the other the files folder path ending in '/'.
        script = script.replace("REPLACEMEWITHARGS", "tosvg.js \"" + workPath.replace("'", "\\'") + "\"").replace("REPLACEMEWITHPATH", filesDir);
        String baseName = nextKey + "_" + normalizedFileName.replace(".abc", "");
        int pageCount = 0;
        try (JSRuntime runtime = new QuickJS.Builder().build().createJSRuntime();
             JSContext jsContext = runtime.createJSContext()) {
          // the script writes the SVG output into the log file
          String logPath = songFolder + "/" + baseName + ".log";
          jsContext.setLogPath(logPath);
          jsContext.evaluate(script, svgName + ".js");
          // page holds the current page, defs every style or defs block seen so far, and svgHeader
          // the first svg opening tag with its size rewritten, which opens each page after a
          // break.
          StringBuilder page = new StringBuilder();
          StringBuilder defs = new StringBuilder();
          StringBuilder svgHeader = new StringBuilder();
          if (new File(logPath).exists()) {
            try (FileInputStream logInput = new FileInputStream(logPath);
                 InputStreamReader logReader = new InputStreamReader(logInput, "UTF8");
                 BufferedReader logLines = new BufferedReader(logReader)) {
              boolean afterBreak = false;
              boolean inStyle = false;
              boolean inSvgTag = false;
              boolean firstSvg = true;
              boolean inFirstSvgTag = false;
              try {
                String line;
                while ((line = logLines.readLine()) != null) {
                  // After a break the first line either is "</svg>", which ends reading, or opens
                  // the new page with the saved header.
                  if (afterBreak && page.length() == 0) {
                    if (line.equals("</svg>")) {
                      break;
                    }
                    page.append(svgHeader);
                  }
                  // Style and defs blocks outside an svg tag are gathered into defs while still
                  // being copied to the page below; a block runs until a line ending with its
                  // closing tag.
                  if (!inSvgTag && !inStyle && (line.startsWith("<style>") || line.startsWith("<defs>"))) {
                    defs.append(line);
                    inStyle = true;
                  } else if (inStyle && (line.endsWith("</style>") || line.endsWith("</defs>"))) {
                    defs.append("\n");
                    defs.append(line);
                    inStyle = false;
                  } else if (inStyle) {
                    defs.append("\n");
                    defs.append(line);
                  }
                  // The first svg opening tag is copied line by line into svgHeader and the page;
                  // the first later line ending with '>' holds its size and is replaced instead of
                  // copied.
                  if (firstSvg && line.startsWith("<svg")) {
                    svgHeader.append(line);
                    svgHeader.append('\n');
                    firstSvg = false;
                    inFirstSvgTag = true;
                  } else if (inFirstSvgTag) {
                    if (line.endsWith(">")) {
                      // the closing line of the first svg tag gets the page size
                      int viewBoxIndex = line.indexOf("viewBox=\"");
                      // With a viewBox, its third and fourth numbers are rounded up: "0 0 793.7
                      // 1122.5" gives 794 by 1123, and in fit mode with imageHeight 1000 the
                      // height is cut to 1000. A missing or non-positive number falls back to the
                      // requested size.
                      if (viewBoxIndex >= 0) {
                        int start = viewBoxIndex + 9;
                        String[] parts = line.substring(start, line.indexOf("\"", start)).split(" ");
                        int boxWidth;
                        int boxHeight;
                        if (parts.length >= 4) {
                          boxWidth = (int) Math.ceil(AppUtils.parseFloat(parts[2], -1.0F));
                          if (boxWidth <= 0) {
                            boxWidth = imageWidth;
                          }
                          boxHeight = (int) Math.ceil(AppUtils.parseFloat(parts[3], -1.0F));
                          if (boxHeight <= 0) {
                            boxHeight = imageHeight;
                          }
                        } else {
                          boxWidth = imageWidth;
                          boxHeight = imageHeight;
                        }
                        if (boxHeight > imageHeight && fit) {
                          boxHeight = imageHeight;
                        }
                        svgHeader.append(" viewBox=\"0 0 ");
                        svgHeader.append(boxWidth);
                        svgHeader.append(" ");
                        svgHeader.append(boxHeight);
                        svgHeader.append("\">\n");
                        if (page.length() > 0) {
                          page.append("\n");
                        }
                        page.append(" viewBox=\"0 0 ");
                        page.append(boxWidth);
                        page.append(" ");
                        page.append(boxHeight);
                        page.append("\">\n");
                      } else {
                        // Without a viewBox, width and height attributes in "px" are read the same
                        // way, with the same fallback and fit cap.
                        int widthIndex = line.indexOf("width=\"");
                        int pageWidth;
                        if (widthIndex >= 0) {
                          widthIndex += 7;
                          pageWidth = (int) Math.ceil(AppUtils.parseFloat(line.substring(widthIndex, line.indexOf("px\"", widthIndex)), -1.0F));
                          if (pageWidth <= 0) {
                            pageWidth = imageWidth;
                          }
                        } else {
                          pageWidth = imageWidth;
                        }
                        int heightIndex = line.indexOf("height=\"");
                        int pageHeight;
                        if (heightIndex >= 0) {
                          heightIndex += 8;
                          pageHeight = (int) Math.ceil(AppUtils.parseFloat(line.substring(heightIndex, line.indexOf("px\"", heightIndex)), -1.0F));
                          if (pageHeight <= 0) {
                            pageHeight = imageHeight;
                          }
                        } else {
                          pageHeight = imageHeight;
                        }
                        if (pageHeight > imageHeight && fit) {
                          pageHeight = imageHeight;
                        }
                        svgHeader.append(" width=\"");
                        svgHeader.append(pageWidth);
                        svgHeader.append("px\" height=\"");
                        svgHeader.append(pageHeight);
                        svgHeader.append("px\">\n");
                        if (page.length() > 0) {
                          page.append("\n");
                        }
                        page.append(" width=\"");
                        page.append(pageWidth);
                        page.append("px\" height=\"");
                        page.append(pageHeight);
                        page.append("px\">\n");
                      }
                      inFirstSvgTag = false;
                      continue;
                    }
                    svgHeader.append(line);
                    svgHeader.append('\n');
                  }
                  // A page-break marker outside any tag or style block closes the page with
                  // "</svg>", writes it as the next numbered file and empties page; the marker
                  // itself is not copied.
                  if (!inSvgTag && !inStyle && line.equals("<!--PAGE_BREAK-->")) {
                    page.append("</svg>");
                    String pagePath = pageCount > 0
                        ? songFolder + "/" + baseName + pageCount + ".svg"
                        : songFolder + "/" + baseName + ".svg";
                    try (FileOutputStream pageOutput = new FileOutputStream(pagePath);
                         OutputStreamWriter pageWriter = new OutputStreamWriter(pageOutput, "UTF8")) {
                      pageWriter.write(page.toString());
                    }
                    pageCount++;
                    page.setLength(0);
                    afterBreak = true;
                    continue;
                  }
                  // After a break the next svg tag is tracked until its closing line, where the
                  // gathered defs are added so the new page carries the styles of earlier ones.
                  if (afterBreak && !inSvgTag && !inStyle && line.startsWith("<svg")) {
                    inSvgTag = true;
                  } else if (inSvgTag && afterBreak && line.endsWith(">")) {
                    page.append("\n");
                    page.append(line);
                    page.append("\n");
                    page.append(defs);
                    afterBreak = false;
                    inSvgTag = false;
                  }
                  if (page.length() > 0) {
                    page.append("\n");
                  }
                  page.append(line);
                }
              } catch (Exception ignore) {
                // output parsing stops at the first failing line
              }
            }
            // The log is deleted once read.
            new File(logPath).delete();
          }
          // Whatever follows the last marker becomes the final page, written without the "</svg>"
          // added at breaks.
          if (page.length() > 0) {
            String pagePath = pageCount > 0
                ? songFolder + "/" + baseName + pageCount + ".svg"
                : songFolder + "/" + baseName + ".svg";
            try (FileOutputStream pageOutput = new FileOutputStream(pagePath);
                 OutputStreamWriter pageWriter = new OutputStreamWriter(pageOutput, "UTF8")) {
              pageWriter.write(page.toString());
            }
            pageCount++;
          }
        }
        // An entry is made only when at least one page was written; its file list repeats the
        // paths used above, and it stores the requested size and margins rather than those read
        // from the SVG, so the cache check can match them.
        if (pageCount > 0) {
          String[] files = new String[pageCount];
          files[0] = songFolder + "/" + svgName;
          for (int pageIndex = 1; pageIndex < pageCount; pageIndex++) {
            files[pageIndex] = songFolder + "/" + baseName + pageIndex + ".svg";
          }
          entry = new RenderResult();
          entry.pageWidth = imageWidth;
          entry.pageHeight = imageHeight;
          entry.leftMargin = leftMargin;
          entry.topMargin = topMargin;
          entry.rightMargin = rightMargin;
          entry.bottomMargin = bottomMargin;
          entry.key = cacheKey;
          entry.pageCount = pageCount;
          entry.files = files;
          entry.title = title;
          // Without a usable K: field the key is created with letter -1 and then set to 0; the
          // entry holds the same object, so it sees letter 0 too.
          if (songKey == null) {
            songKey = new KeyInfo(-1, 0, false);
          }
          entry.keyInfo = songKey;
          if (songKey.letter == -1) {
            songKey.letter = 0;
          }
          entry.keySignature = keySignature;
          entry.tempo = tempo;
          entry.book = book;
          entry.composer = composer;
          entry.source = source;
          entry.meter = meter;
          entry.group = group;
          // The id is the current nextKey, which the finally block advances afterwards.
          entry.id = nextKey;
          cacheById.append(entry.id, entry);
          synchronized (this.lock) {
            this.cacheByKey.put(cacheKey, entry);
          }
        }
      } catch (UnsatisfiedLinkError | Exception e) {
        e.printStackTrace();
      } finally {
        nextKey++;
      }
      return entry;
    } catch (IOException e) {
      return null;
    } finally {
      // The work file is deleted on every exit from here; the test only spares it when it is the
      // source path itself.
      if (copied || !workPath.equals(xmlPath)) {
        (new File(workPath)).delete();
      }
    }
  }
}
