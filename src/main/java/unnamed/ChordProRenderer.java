/*
 * Lays out ChordPro-style song text. createFromFile reads a file and picks this renderer or a
 * plain SongRenderer. parseHeaderLine feeds each brace directive through applyDirective into the
 * shared PageState, whose lists and metadata map collectTags later copies into library groups and
 * song fields. autoSize fits the lyric width once the file is loaded, derives the other style
 * sizes from it, sizes chord diagrams and names, then calls doLayout and steps every size down
 * while a page overflows. layoutPages fills ChordProLayoutEngine pages one at a time and uses
 * addPage to carry a group of blocks onto a new page when a page ends with a pending break.
 * configure creates the paints, line heights and indent prefix that measuring and the page engines
 * read.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.quabevel.mobilesheetsfree.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * After resetLayout, pageState and the inherited layout field point at the same PageState, so
 * settings written through either field are seen through both.
 */
public final class ChordProRenderer extends SongRenderer {
    /**
     * Cached run of spaces, one per model.sectionIndent. configure rebuilds it only when it is
     * missing or when indentCount no longer matches the model's indent.
     */
    public String indentSpaces;
    /**
     * Starts at -1 and then records the indent count that indentSpaces was built for.
     */
    public int indentCount = -1;
    /**
     * Holds the chorus, tab and grid flags, the directive lists and metadata, and the paints
     * shared by parsing, sizing and the page engines.
     */
    public PageState pageState;

    public ChordProRenderer(Context context, float scale) {
        super(context, scale);
        // Set on every instance, so the base class's parseComments handling is on for ChordPro
        // files.
        parseComments = true;
    }

    /**
     * Copies what a parsed song declared into library groups and the song record. Each tag string
     * goes through addGroupByName with a group type number and lands in the matching TagLists
     * list. Single-valued fields on song are filled only while they are still empty or zero,
     * except id. Only a renderer that is a PageState contributes albums, signatures and the
     * free-form directive lists.
     */
    public static void collectTags(GraphRenderer renderer, SongLibrary library, Song song, TagLists tagLists, PdfDocumentState songFile) {
        ArrayList keys = tagLists.keys;
        ArrayList keyNames = renderer.keys;
        ArrayList years = renderer.years;
        ArrayList composers = renderer.composers;
        ArrayList artists = renderer.artists;
        ColumnSpec keyColumn = Key.COLUMNS;
        // Keys are collected in a scratch list first, so a key already in tagLists.keys is not
        // added twice. For example, parsed [G, D] against existing [G] adds only D.
        if (keyNames.size() > 0) {
            ArrayList parsed = new ArrayList();
            for (Object keyName : renderer.keys) {
                library.addGroupByName(keyColumn, (String) keyName, 5, parsed);
            }
            for (Object parsedKey : parsed) {
                Key key = (Key) parsedKey;
                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
        }
        // The sort title from the file fills the song's sort title only when the song has none.
        if (renderer.sortTitle.length() > 0 && song.sortTitle.length() == 0) {
            song.sortTitle = renderer.sortTitle;
        }
        Key[] songKeys = song.keys;
        // With no stored keys, the current key of the opened file is used instead, but only when
        // textAlign is above zero.
        if ((songKeys == null || songKeys.length == 0) && renderer.textAlign > 0) {
            String currentKey = songFile.format.currentKeyInfo.toString();
            if (currentKey.length() > 0) {
                library.addGroupByName(keyColumn, currentKey, 5, keys);
            }
        }
        if (artists.size() > 0) {
            for (Object artist : artists) {
                library.addGroupByName(Artist.COLUMNS, (String) artist, 2, tagLists.artists);
            }
        }
        if (composers.size() > 0) {
            for (Object composer : composers) {
                library.addGroupByName(ComposerItem.COLUMNS, (String) composer, 8, tagLists.composers);
            }
        }
        if (years.size() > 0) {
            for (Object year : years) {
                library.addGroupByName(Year.COLUMNS, (String) year, 10, tagLists.years);
            }
        }
        // Albums, signatures and directive lists exist only on PageState, so any other renderer
        // stops after years.
        PageState state = renderer instanceof PageState ? (PageState) renderer : null;
        if (state != null) {
            ArrayList signatures = state.signatures;
            ArrayList albums = state.albums;
            if (albums.size() > 0) {
                for (Object album : albums) {
                    library.addGroupByName(AlbumListItem.COLUMNS, (String) album, 3, tagLists.albums);
                }
            }
            if (signatures.size() > 0) {
                for (Object signature : signatures) {
                    library.addGroupByName(SignatureItem.COLUMNS, (String) signature, 9, tagLists.signatures);
                }
            }
            if (library != null) {
                for (Object entryObject : state.directiveLists.entrySet()) {
                    Map.Entry entry = (Map.Entry) entryObject;
                    String name = (String) entry.getKey();
                    ArrayList values = (ArrayList) entry.getValue();
                    // The names are the lower-cased first words stored by applyDirective's generic
                    // case. Each list built there holds at least one value when it is created,
                    // which the get(0) calls rely on.
                    switch (name) {
                        case "customgroup":
                            for (Object customGroup : values) {
                                library.addGroupByName(CustomGroupItem.COLUMNS, (String) customGroup, 7, tagLists.customGroups);
                            }
                            break;
                        case "collection":
                            for (Object collection : values) {
                                library.addGroupByName(CollectionItem.COLUMNS, (String) collection, 1, tagLists.collections);
                            }
                            break;
                        case "custom":
                            // Single-valued fields take the first value and keep any value the
                            // song already has.
                            if (song.custom.length() == 0) {
                                song.custom = (String) values.get(0);
                            }
                            break;
                        case "rating":
                            // Accepted only from 1 to 5. For example, "7" or non-numeric text
                            // leaves rating at 0.
                            if (song.rating == 0) {
                                int rating = AppUtils.parseIntOr(0, (String) values.get(0));
                                if (rating > 0 && rating <= 5) {
                                    song.rating = rating;
                                }
                            }
                            break;
                        // Unlike the other fields, id is overwritten whenever the value parses. An
                        // unparsable value keeps the current id through parseIntOr's fallback.
                        case "songid":
                        case "id":
                            String id = (String) values.get(0);
                            song.id = AppUtils.parseIntOr(song.id, id);
                            break;
                        case "source":
                            for (Object source : values) {
                                library.addGroupByName(SourceType.COLUMNS, (String) source, 6, tagLists.sourceTypes);
                            }
                            break;
                        case "sorttitle":
                            if (song.sortTitle.length() == 0) {
                                song.sortTitle = (String) values.get(0);
                            }
                            break;
                        case "genre":
                            for (Object genre : values) {
                                library.addGroupByName(GenreItem.COLUMNS, (String) genre, 4, tagLists.genres);
                            }
                            break;
                        case "keywords":
                            // Keywords accumulate. For example, existing "rock" plus values [live,
                            // acoustic] gives "rock, live, acoustic".
                            if (song.keywords.length() == 0) {
                                song.keywords = AppUtils.joinStrings(", ", values);
                            } else {
                                song.keywords = song.keywords + ", " + AppUtils.joinStrings(", ", values);
                            }
                            break;
                        case "custom2":
                            if (song.custom2.length() == 0) {
                                song.custom2 = (String) values.get(0);
                            }
                            break;
                        case "difficulty":
                            // Stored zero-based: "1" becomes 0 and "14" becomes 13. Values outside
                            // 1 to 14 are ignored.
                            if (song.difficulty == 0) {
                                int difficulty = AppUtils.parseIntOr(0, (String) values.get(0));
                                if (difficulty > 0 && difficulty <= 14) {
                                    song.difficulty = difficulty - 1;
                                }
                            }
                            break;
                        case "setlist":
                            for (Object setlist : values) {
                                library.addGroupByName(Setlist.COLUMNS, (String) setlist, 0, tagLists.setlists);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Fits font sizes to the view. It first scans every line to find the widest default-size lyric
     * line and to collect chorus lines, tab lines and grid rows. It then steps the lyric size
     * until that line fills the available width, derives and fits the other styles, and sizes
     * diagrams and chord names against the grid rows. Finally it lowers everything one step at a
     * time while doLayout reports an overflowing page. If loadFile fails, song is set back to null
     * and no size changes.
     */
    @Override
    public final void autoSize(PdfDocumentState song) {
        this.song = song;
        if (!loadFile(song.getFile(), song.format)) {
            this.song = null;
            return;
        }
        // Android's Paint copy constructor is used here, so size changes made while fitting leave
        // the configured paints untouched.
        Paint textPaint = new Paint(layout.textPaint);
        Paint chorusPaint = new Paint(pageState.chorusPaint);
        Paint tabPaint = new Paint(pageState.tabPaint);
        // Compiled once and reused for every line through MatchSpan. The chord pattern is
        // non-greedy, so "[G]a[D]" gives two matches rather than one.
        Matcher chordMatcher = Pattern.compile("(\\[.*?\\])").matcher("");
        Matcher whitespaceMatcher = Pattern.compile("\\s+").matcher("");
        Matcher bracketMatcher = Pattern.compile("[\\[\\]]").matcher("");
        // Chorus, tab and grid flags start cleared because this pass tracks them again from the
        // first line.
        pageState.gridRows.clear();
        PageState state = this.pageState;
        state.gridActive = false;
        state.inTab = false;
        ArrayList rows = new ArrayList();
        ArrayList tabLines = new ArrayList();
        ArrayList chorusLines = new ArrayList();
        ArrayList lines = this.lines;
        int lineCount = lines.size();
        TextLine widestLine = null;
        // 1 while inside a section whose lines are left out of the width fitting
        int sectionMode = 0;
        float maxWidth = 0.0F;
        lineLoop:
        for (int j = 0; j < lineCount; j++) {
            TextLine original = (TextLine) lines.get(j);
            if (original.getLength() == 0) {
                continue;
            }
            TextLine line = new TextLine(original);
            PageState current = this.pageState;
            boolean inChorus = current.inChorus;
            Paint linePaint;
            if (inChorus) {
                linePaint = chorusPaint;
            } else if (current.inTab) {
                linePaint = tabPaint;
            } else {
                linePaint = textPaint;
            }
            // Plain lyrics are dropped when the lyrics style is hidden, and tab lines when the tab
            // style is hidden. Chorus lines and lines in skipped or hidden parts pass the first
            // test regardless.
            boolean plainText = !inChorus && !current.inTab && !current.skipLines && !current.hideLines;
            if ((!plainText || layout.model.lyricsStyle.visible) && (!current.inTab || layout.model.tabStyle.visible)) {
                LineMeasure measured;
                // 91 is '['. A chord-only line whose next line is non-empty and also chord-only
                // has its brackets stripped and is later measured as plain text. Every other
                // bracketed line goes to measureLine. For example, "[G] [D]" followed by "[Em]"
                // becomes "G D". "[G]Hello", or a chord line followed by lyrics, is measured with
                // measureLine.
                if (sectionMode == 0 && AppFileTypes.ENABLE_BRACKET_PARSE && !current.gridActive && line.getText().indexOf(91) >= 0) {
                    int nextIndex = j + 1;
                    TextLine next = nextIndex < lineCount ? (TextLine) lines.get(nextIndex) : null;
                    if (next == null) {
                        measured = measureLine(line, linePaint, plainText);
                    } else if (next.getLength() <= 0) {
                        measured = measureLine(line, linePaint, plainText);
                    } else if (next.transform(new MatchSpan(chordMatcher, 0)).transform(new MatchSpan(whitespaceMatcher, 1)).getLength() != 0) {
                        measured = measureLine(line, linePaint, plainText);
                    } else if (line.transform(new MatchSpan(chordMatcher, 2)).transform(new MatchSpan(whitespaceMatcher, 3)).getLength() != 0) {
                        measured = measureLine(line, linePaint, plainText);
                    } else {
                        // With its brackets removed, the chord-only line joins the width check
                        // below as ordinary text, with measured left null.
                        line = line.transform(new MatchSpan(bracketMatcher, 4));
                        measured = null;
                    }
                } else {
                    measured = null;
                }

                // Lines starting with '#' after trimming are comments and skip everything else,
                // including width measurement.
                if (!line.getText().trim().startsWith("#")) {
                    int directiveIndex = DirectiveParser.getBraceIndex(line.getText());
                    if (directiveIndex >= 0) {
                        // A directive needs a closing '}' (125) after the opening brace. Otherwise
                        // the line falls through and is treated as text.
                        int closeIndex = line.getText().lastIndexOf(125);
                        if (closeIndex >= 0 && closeIndex > directiveIndex) {
                            Directive directive = ChordLayoutEngine.parseDirective(line, directiveIndex);
                            if (directive == null) {
                                continue;
                            }
                            // Unparsable or unknown directives contribute nothing to width
                            // fitting.
                            Integer code = Directive.codeOf(directive.name);
                            if (code == null) {
                                continue;
                            }
                            int codeValue = code;
                            // Codes 11, 29 and 24 are not consumed here; they drop through and are
                            // measured like ordinary text. Every other known code is consumed by
                            // the continue below.
                            if (codeValue != 11 && codeValue != 29 && codeValue != 24) {
                                if (codeValue == 12) {
                                    this.pageState.inChorus = true;
                                } else if (codeValue == 13) {
                                    this.pageState.inChorus = false;
                                } else if (codeValue == 14) {
                                    this.pageState.inTab = true;
                                } else if (codeValue == 15) {
                                    this.pageState.inTab = false;
                                } else if (codeValue == 42) {
                                    PageState blockState = this.pageState;
                                    blockState.gridActive = true;
                                    // Opening a grid stores the directive's value as its label.
                                    blockState.gridLabel = directive.value.getText();
                                } else if (codeValue == 43) {
                                    PageState blockState = this.pageState;
                                    blockState.gridActive = false;
                                    // Closing a grid turns the collected rows into one ScoreRow
                                    // for diagram sizing. The rows are then cleared so the next
                                    // grid starts empty.
                                    rows.add(ScoreRow.parseRow(0.0F, 0.0F, blockState, null));
                                    this.pageState.gridRows.clear();
                                } else if (codeValue == 44 || codeValue == 63 || codeValue == 66) {
                                    // From a 44, 63 or 66 directive until a 45, 64 or 67
                                    // directive, lines are left out of every width measurement
                                    // through sectionMode.
                                    sectionMode = 1;
                                } else if (codeValue == 45 || codeValue == 64 || codeValue == 67) {
                                    sectionMode = 0;
                                }
                                continue;
                            }
                        }
                    } else {
                        // Non-directive lines inside an open grid are only collected for its
                        // ScoreRow and are never measured as lyrics.
                        PageState blockState = this.pageState;
                        if (blockState.gridActive) {
                            blockState.gridRows.add(line);
                            continue;
                        }
                    }

                    if (sectionMode == 0) {
                        PageState lineState = this.pageState;
                        if (lineState.inChorus) {
                            if (measured == null) {
                                // Chorus lines get the indent prefix before being saved, so
                                // fitFontSize later measures them at their indented width.
                                line.prependText(lineState.linePrefix);
                                line.refresh();
                                chorusLines.add(line);
                            } else {
                                ((TextLine) measured.line).prependText(lineState.linePrefix);
                                ((TextLine) measured.line).refresh();
                                float width = measured.width;
                                PageState indentState = this.pageState;
                                // The prefix width, measured with the tab paint, is added to the
                                // stored measurement.
                                measured.width = indentState.tabPaint.measureText(indentState.linePrefix) + width;
                                chorusLines.add((TextLine) measured.line);
                            }
                        } else if (!lineState.inTab) {
                            // Only a line with at least one segment at default size (fontSize 0)
                            // competes for widest. A line whose every segment has an explicit size
                            // is skipped.
                            boolean hasDefaultSize = false;
                            for (Object segment : line.segments) {
                                if (((TextSegment) segment).fontSize == 0.0F) {
                                    hasDefaultSize = true;
                                    break;
                                }
                            }
                            if (!hasDefaultSize) {
                                continue lineLoop;
                            }
                            if (measured == null) {
                                float measure = line.measure(linePaint);
                                if (measure > maxWidth) {
                                    maxWidth = measure;
                                    widestLine = line;
                                }
                                continue;
                            }
                            // A measurement made with another paint is redone with this line's
                            // paint, so all widths are compared alike.
                            if ((Paint) measured.paint != linePaint) {
                                measured.width = ((TextLine) measured.line).measure(linePaint);
                            }
                            float width = measured.width;
                            if (width > maxWidth) {
                                widestLine = (TextLine) measured.line;
                                maxWidth = width;
                            }
                        } else {
                            // Tab lines are collected for fitFontSize and do not affect the lyric
                            // width.
                            tabLines.add(line);
                        }
                    }
                }
            }
        }
        // Without a measurable lyric line, no size changes and no layout pass runs here.
        if (widestLine != null) {
            DisplaySettings format = song.format;
            GraphRenderer settings = this.layout;
            // All later fitting aims at the view width less left and right padding.
            float availableWidth = settings.viewWidth - settings.padLeft - settings.padRight;
            float lastWidth = 0.0F;
            int direction = 0;
            // Steps the lyric size by one until the widest line just fits, and stops on a
            // reversal. Example: available 300, widest 250 at size 12. Sizes 13, 14 and 15 measure
            // 270, 290 and 310. 310 is too wide, so the size drops back to 14, and the loop ends
            // because the previous step grew.
            while (true) {
                SettingValue sizeSetting;
                if (maxWidth < availableWidth) {
                    // A shrink followed by a fit ends here, leaving the last size that fit.
                    if (direction == -1) {
                        break;
                    }
                    sizeSetting = format.lyricsStyle;
                    sizeSetting.size++;
                    direction = 1;
                } else {
                    if (!(maxWidth > availableWidth)) {
                        break;
                    }
                    sizeSetting = format.lyricsStyle;
                    sizeSetting.size--;
                    if (direction == 1) {
                        break;
                    }
                    direction = -1;
                }
                int colorIndex = this.layout.colorIndex;
                float scale = this.scale;
                int size = sizeSetting.size;
                // With colorIndex 0 the pixel size is rounded to a whole number. Otherwise scale
                // times size is used unrounded.
                if (colorIndex == 0) {
                    textPaint.setTextSize((int) (scale * size + 0.5F));
                } else {
                    textPaint.setTextSize(scale * size);
                }
                // Cached segment paints are dropped so the new text size takes effect when the
                // line is measured.
                for (Object segment : widestLine.segments) {
                    ((TextSegment) segment).cachedPaint = null;
                }
                float measure = widestLine.measure(textPaint);
                // Stops when the new width equals the previous step's width, as judged by
                // equalsWithPrecision with precision 4.
                if (AppUtils.equalsWithPrecision(measure, lastWidth, 4)) {
                    break;
                }
                lastWidth = measure;
                maxWidth = lastWidth;
            }
            SettingValue textSetting = format.lyricsStyle;
            SettingValue commentSetting = format.commentsStyle;
            SettingValue footerSetting = format.footerStyle;
            SettingValue boxSetting = format.commentBoxStyle;
            SettingValue keySetting = format.keySetting;
            SettingValue gridSetting = format.gridStyle;
            SettingValue chordSetting = format.chordsStyle;
            SettingValue titleSetting = format.titleStyle;
            SettingValue chordNameSetting = format.chordNameSetting;
            SettingValue tabSetting = format.tabStyle;
            SettingValue chorusSetting = format.chorusStyle;
            SettingValue artistSetting = format.metaStyle;
            SettingValue subtitleSetting = format.subtitleStyle;
            SettingValue diagramSetting = format.diagramTextStyle;

            // The fitted lyric size is capped at the lower of 100 and AppFileTypes.maxFontSize.
            int size = textSetting.size;
            if (size > 100) {
                textSetting.size = 100;
                size = 100;
            }
            int maxFontSize = AppFileTypes.maxFontSize;
            if (size > maxFontSize) {
                textSetting.size = maxFontSize;
                size = maxFontSize;
            }
            // The title starts seven above the lyric size, so lyrics at 18 give a title of 25.
            // Every other style starts equal to the lyrics.
            size += 7;
            titleSetting.size = size;
            subtitleSetting.size = textSetting.size;
            artistSetting.size = textSetting.size;
            chordSetting.size = textSetting.size;
            chorusSetting.size = textSetting.size;
            tabSetting.size = textSetting.size;
            gridSetting.size = textSetting.size;
            keySetting.size = textSetting.size;
            boxSetting.size = textSetting.size;
            footerSetting.size = textSetting.size;
            commentSetting.size = textSetting.size;
            // Titles, subtitles and artists are only shrunk to fit (checkDifference false). They
            // never grow past their starting size.
            if (this.layout.model.titleStyle.visible) {
                GraphRenderer titleState = this.pageState;
                titleSetting.size = fitFontSize(titleState.titlePaint, titleState.titles, availableWidth, titleSetting.size, false);
            }
            if (this.layout.model.subtitleStyle.visible) {
                ArrayList sub = new ArrayList(this.pageState.subtitles);
                subtitleSetting.size = fitFontSize(this.pageState.subtitlePaint, sub, availableWidth, subtitleSetting.size, false);
            }
            if (this.layout.model.metaStyle.visible && this.pageState.artists.size() > 0) {
                ArrayList sub = new ArrayList();
                // All artists are joined with ", " into one line and fitted as a whole. layout and
                // pageState are the same object here.
                String text = AppUtils.joinStrings(", ", this.layout.artists);
                sub.add(new TextLine(text, this.scale));
                artistSetting.size = fitFontSize(this.pageState.artistPaint, sub, availableWidth, artistSetting.size, false);
            }
            // Keeps title above subtitle, and subtitle at or above artist. With a title of 20, a
            // subtitle of 22 becomes 19 and an artist of 21 becomes 19.
            int subtitleSize = subtitleSetting.size;
            int maxSubtitleSize = titleSetting.size - 1;
            if (subtitleSize >= maxSubtitleSize) {
                subtitleSetting.size = maxSubtitleSize;
                subtitleSize = maxSubtitleSize;
            }
            if (artistSetting.size >= subtitleSize) {
                artistSetting.size = subtitleSize;
            }
            // Tabs may also grow (checkDifference true) to fill the width.
            if (this.layout.model.tabStyle.visible) {
                tabSetting.size = fitFontSize(this.pageState.tabPaint, tabLines, availableWidth, tabSetting.size, true);
            }
            // Chorus lines are measured with their indent. If that forces a smaller chorus size,
            // the lyrics, chords and all text styles drop to it as well.
            int chorusSize = fitFontSize(this.pageState.chorusPaint, chorusLines, availableWidth, chorusSetting.size, false);
            chorusSetting.size = chorusSize;
            if (textSetting.size > chorusSize) {
                textSetting.size = chorusSize;
                chordSetting.size = chorusSize;
                chorusSetting.size = textSetting.size;
                tabSetting.size = textSetting.size;
                gridSetting.size = textSetting.size;
                keySetting.size = textSetting.size;
                boxSetting.size = textSetting.size;
                footerSetting.size = textSetting.size;
                commentSetting.size = textSetting.size;
            }
            // Diagram and chord name sizes restart from the defaults on every autoSize call, not
            // from their saved values.
            diagramSetting.size = AppFileTypes.STROKE_DEFAULT;
            chordNameSetting.size = AppFileTypes.TEXT_DEFAULT;

            int previousSize = 0;
            // Each pass sets the stroke, symbol and diagram text paints from the current size. It
            // shrinks by one if any grid row overflows or is wider than the available width, and
            // otherwise grows by one. Example: 10 overflows and becomes 9, with previousSize 10.
            // At 9 everything fits, and growing would return to 10, so sizing stops at 9.
            while (rows.size() > 0) {
                float strokeSize = diagramSetting.size;
                this.pageState.lineStrokePaint.setStrokeWidth(this.scale * strokeSize / 10.0F);
                float symbolSize = diagramSetting.size;
                this.pageState.symbolPaint.setTextSize(this.scale * symbolSize * 1.1F);
                this.pageState.diagramPaint.setTextSize(diagramSetting.size * this.scale);
                boolean shrunk = false;
                // The scan ends at the first row that needs shrinking, or as soon as the size is
                // negative.
                for (Object rowObject : rows) {
                    ScoreRow row = (ScoreRow) rowObject;
                    row.textPaint.setTextSize(this.pageState.diagramPaint.getTextSize());
                    if (diagramSetting.size >= 0) {
                        if (!row.hasOverflow(false)) {
                            GraphRenderer rowSettings = row.settings;
                            if (!(rowSettings.viewWidth - rowSettings.padLeft - rowSettings.padRight > availableWidth)) {
                                continue;
                            }
                        }
                        previousSize = diagramSetting.size;
                        diagramSetting.size = previousSize - 1;
                        shrunk = true;
                    }
                    break;
                }
                if (!shrunk) {
                    int currentSize = diagramSetting.size;
                    int grownSize = currentSize + 1;
                    // Stops at the size just left by a shrink, at 100 or above, or when negative.
                    // A negative size is reset to 1.
                    if (previousSize == grownSize || currentSize >= 100 || currentSize < 0) {
                        if (currentSize < 0) {
                            diagramSetting.size = 1;
                        }
                        break;
                    }
                    // Above maxFontSize the size is pulled down to it, and sizing ends.
                    int maxSize = AppFileTypes.maxFontSize;
                    if (currentSize > maxSize) {
                        diagramSetting.size = maxSize;
                        break;
                    }
                    diagramSetting.size = grownSize;
                    previousSize = currentSize;
                }
            }
            // Chord names start at the diagram size and shrink by one per pass until no grid row
            // reports an overflow for its names.
            chordNameSetting.size = diagramSetting.size;
            chordNameLoop:
            while (rows.size() > 0) {
                this.pageState.chordNamePaint.setTextSize(this.scale * chordNameSetting.size);
                for (Object row : rows) {
                    if (((ScoreRow) row).hasOverflow(true)) {
                        chordNameSetting.size--;
                        continue chordNameLoop;
                    }
                }
                break;
            }
            // Final pass: lay out with the real page size and, while any page overflows, reduce
            // every style by one. Sizing stops at lyric size 4, and any exception ends it with the
            // sizes reached so far.
            try {
                while (true) {
                    // A song with its own page size uses that size; otherwise the view size
                    // applies.
                    int viewWidth = song.hasSize() ? song.width : this.layout.viewWidth;
                    int viewHeight = song.hasSize() ? song.height : this.layout.viewHeight;
                    doLayout(this.scale, viewWidth, viewHeight);
                    boolean exhausted = false;
                    for (Object page : this.pages) {
                        if (((ChordLayoutEngine) page).overflowed) {
                            exhausted = true;
                            break;
                        }
                    }
                    if (!exhausted) {
                        return;
                    }
                    int currentSize = textSetting.size;
                    if (currentSize <= 4) {
                        return;
                    }
                    currentSize--;
                    textSetting.size = currentSize;
                    titleSetting.size--;
                    subtitleSetting.size--;
                    chordSetting.size = textSetting.size;
                    artistSetting.size--;
                    // Chorus and tab sizes follow the lyrics when the song has no such lines.
                    // Otherwise they keep their own fitted size and drop by one.
                    if (chorusLines.size() == 0) {
                        chorusSetting.size = textSetting.size;
                    } else {
                        chorusSetting.size--;
                    }
                    if (tabLines.size() == 0) {
                        tabSetting.size = textSetting.size;
                    } else {
                        tabSetting.size--;
                    }
                    gridSetting.size = textSetting.size;
                    keySetting.size = textSetting.size;
                    boxSetting.size = textSetting.size;
                    footerSetting.size = textSetting.size;
                    commentSetting.size = textSetting.size;
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Applies one directive to pageState and returns true when it was consumed. An unknown name, a
     * missing or empty value, or a number that fails to parse gives false, and parseHeaderLine
     * then tries its own prefixes. Values containing "%{" first have variables filled in from the
     * metadata map. Most cases also record their text in that map under a fixed key, which later
     * substitutions read.
     */
    public final boolean applyDirective(Directive directive) {
        String name = directive.name;
        TextLine line = directive.value;
        Integer code = Directive.codeOf(name);
        if (code != null && line != null && line.getLength() != 0) {
            if (line.getText().contains("%{")) {
                ChordProLayoutEngine.substituteVariables(line, pageState.metadata);
            }
            switch ((int) code) {
                case 1: {
                    pageState.titles.add(line);
                    return true;
                }
                case 2: {
                    pageState.subtitles.add(line);
                    // Several subtitles accumulate: "Live" then "Acoustic" gives the metadata
                    // subtitle "Live, Acoustic".
                    String prefix = (String) pageState.metadata.get("subtitle");
                    if (prefix == null) {
                        prefix = "";
                    }
                    pageState.metadata.put("subtitle", prefix.length() > 0
                            ? new StringBuilder(prefix).append(", ").append(line.getText()).toString()
                            : line.getText());
                    return true;
                }
                // Codes 3 and 19 are both stored as albums.
                case 3:
                case 19: {
                    pageState.albums.add(line.getText());
                    pageState.metadata.put("album", AppUtils.joinStrings(", ", pageState.albums));
                    return true;
                }
                case 4: {
                    pageState.artists.add(line.getText());
                    pageState.metadata.put("artist", AppUtils.joinStrings(", ", pageState.artists));
                    return true;
                }
                case 5: {
                    String keyText = line.getText();
                    GraphRenderer settings = this.layout;
                    // Parsed with the layout's notation pair as it stands now, so only a notation
                    // meta directive read before the key affects this parse.
                    Chord chord = Chord.parse(settings.notation, keyText, false, settings.notationSecond);
                    if (chord != null && chord.letter != -1 && !chord.ignored) {
                        GraphRenderer state = this.pageState;
                        DisplaySettings model = state.model;
                        if (model != null) {
                            // The parsed key becomes both the original and the current key of the
                            // display model. Both fields hold the same KeyInfo object, so the
                            // change below applies to both.
                            state.valid = true;
                            model.originalKey = new KeyInfo(chord);
                            DisplaySettings currentModel = this.pageState.model;
                            if ((currentModel.currentKeyInfo = currentModel.originalKey).letter != -1) {
                                // When toMajor returns a different chord, the stored key takes
                                // that chord's letter and accidental, and minor is cleared.
                                Chord normalized = chord.toMajor();
                                if (normalized != chord) {
                                    KeyInfo keyInfo = this.pageState.model.originalKey;
                                    keyInfo.letter = normalized.letter;
                                    keyInfo.accidental = normalized.accidental;
                                    keyInfo.minor = false;
                                }
                            }
                        }
                    }
                    // The raw text is kept even when the chord does not parse.
                    pageState.keys.add(line.getText());
                    pageState.metadata.put("key", AppUtils.joinStrings(", ", pageState.keys));
                    return true;
                }
                case 6: {
                    try {
                        pageState.bpm = Integer.parseInt(line.getText());
                    } catch (NumberFormatException exception) {
                        return false;
                    }
                    // Values above 20 are stored as -1. A non-number returns false and leaves the
                    // previous value.
                    if (pageState.bpm > 20) {
                        pageState.bpm = -1;
                    }
                    return true;
                }
                case 7: {
                    try {
                        int tempo = Integer.parseInt(line.getText());
                        // Clamped to 10 to 280: 400 becomes 280, and 5 becomes 10.
                        pageState.tempo = AppUtils.clampInt(tempo, 10, 280);
                    } catch (NumberFormatException exception) {
                        return false;
                    }
                    pageState.metadata.put("tempo", String.valueOf(pageState.tempo));
                    return true;
                }
                case 8: {
                    pageState.signatures.add(line.getText());
                    pageState.metadata.put("signature", AppUtils.joinStrings(", ", pageState.signatures));
                    // Stored under both signature and time.
                    pageState.metadata.put("time", AppUtils.joinStrings(", ", pageState.signatures));
                    return true;
                }
                case 9: {
                    try {
                        // A bare integer is taken as seconds. Otherwise Clock.parseDuration's
                        // result is divided by 1000, so 210000 becomes 210. The metadata keeps the
                        // text as written.
                        pageState.durationSeconds = Integer.parseInt(line.getText());
                    } catch (NumberFormatException exception) {
                        try {
                            pageState.durationSeconds = Clock.parseDuration(line.getText(), true) / 1000;
                        } catch (IllegalArgumentException exception1) {
                            return false;
                        }
                    }
                    pageState.metadata.put("duration", line.getText());
                    return true;
                }
                case 10: {
                    pageState.customText = line.getText();
                    return true;
                }
                case 17: {
                    pageState.copyrightLine = line;
                    pageState.metadata.put("copyright", line.getText());
                    return true;
                }
                case 18: {
                    pageState.footerLine = line;
                    pageState.metadata.put("footer", line.getText());
                    return true;
                }
                case 30: {
                    pageState.composers.add(line.getText());
                    pageState.metadata.put("composer", AppUtils.joinStrings(", ", pageState.composers));
                    return true;
                }
                case 31: {
                    pageState.years.add(line.getText());
                    pageState.metadata.put("year", AppUtils.joinStrings(", ", pageState.years));
                    return true;
                }
                // Accepted without effect, so these directives count as handled.
                case 32:
                case 33: {
                    return true;
                }
                // Generic "name value" directive. The first word is the name. The value is the
                // rest of the text, starting at the first occurrence of the second word after the
                // name. A name that applyDirective knows is applied recursively. Otherwise the
                // value is appended to directiveLists under the lower-cased name, which
                // collectTags reads. Text without a second word is consumed without effect.
                case 34: {
                    String partialDir = line.getText();
                    String[] split = partialDir.split(" ");
                    if (split.length <= 1)
                        return true;
                    String dirName = split[0].toLowerCase();
                    // "Genre Folk Rock" gives dirName "genre" and dirValue "Folk Rock". The search
                    // starts after the name, so a second word equal to the name is not found
                    // inside the name.
                    String dirValue = partialDir.substring(partialDir.indexOf(split[1], dirName.length()));
                    if (Directive.codeOf(dirName) != null && applyDirective(new Directive(dirName, new TextLine(dirValue, scale)))) {
                        return true;
                    }
                    ArrayList dirList = (ArrayList) pageState.directiveLists.get(dirName);
                    if (dirList == null) {
                        dirList = new ArrayList();
                        pageState.directiveLists.put(dirName, dirList);
                    }
                    dirList.add(dirValue);
                    // The metadata key keeps the original case of the name, while directiveLists
                    // uses lower case.
                    pageState.metadata.put(split[0], AppUtils.joinStrings(", ", dirList));
                    // Case-insensitive: Default/Common maps to 0, Cestina/Czech to 1,
                    // Deutsch/German to 2, and Scandinavian/Dutch to 3. An unrecognised word
                    // leaves the setting unchanged. The changed flag compares the result with the
                    // app-wide AppFileTypes value.
                    if (dirName.equals("notation")) {
                        String notation = split[1];
                        if (notation.equalsIgnoreCase("Default") || notation.equalsIgnoreCase("Common")) {
                            layout.notation = 0;
                        } else if (notation.equalsIgnoreCase("Cestina") || notation.equalsIgnoreCase("Czech")) {
                            layout.notation = 1;
                        } else if (notation.equalsIgnoreCase("Deutsch") || notation.equalsIgnoreCase("German")) {
                            layout.notation = 2;
                        } else if (notation.equalsIgnoreCase("Scandinavian") || notation.equalsIgnoreCase("Dutch")) {
                            layout.notation = 3;
                        }
                        layout.notationChanged = layout.notation != AppFileTypes.chordNotation;
                        // An optional third word sets notationSecond the same way, so "notation
                        // German Dutch" gives 2 and 3.
                        if (split.length >= 3) {
                            notation = split[2];
                            if (notation.equalsIgnoreCase("Default") || notation.equalsIgnoreCase("Common")) {
                                layout.notationSecond = 0;
                            } else if (notation.equalsIgnoreCase("Cestina") || notation.equalsIgnoreCase("Czech")) {
                                layout.notationSecond = 1;
                            } else if (notation.equalsIgnoreCase("Deutsch") || notation.equalsIgnoreCase("German")) {
                                layout.notationSecond = 2;
                            } else if (notation.equalsIgnoreCase("Scandinavian") || notation.equalsIgnoreCase("Dutch")) {
                                layout.notationSecond = 3;
                            }
                            layout.notationSecondChanged = layout.notationSecond != AppFileTypes.noteNaming;
                            return true;
                        }
                    }
                    return true;
                }
                case 73: {
                    pageState.sortTitle = line.getText();
                    pageState.metadata.put("sorttitle", pageState.sortTitle);
                    return true;
                }
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Starts a new page engine that takes over lineGroup from the last page. Positions are
     * adjusted against that page, and diagrams held for the next page move across. The cursor goes
     * to the bottom of the group's last block, or to bottomY less the bottom margin when the group
     * is empty. If the previous page had a pending break, a "{np}" line is queued once the new
     * page is in the list.
     */
    @Override
    public final void addPage(ArrayList lineGroup, float startY, float bottomY) {
        ArrayList list = pages;
        // The page being continued is the last one in pages, read before the new page is appended.
        ChordProLayoutEngine engine = (ChordProLayoutEngine) ListUtils.getFromEnd(list, 1);
        boolean needsNewline = engine.pendingBreak;
        // pageIndex has already been advanced by layoutPages for the page just finished, so the
        // new engine gets the next index.
        ChordProLayoutEngine newEngine = new ChordProLayoutEngine(this, pageIndex);
        adjustPositions(lineGroup, engine);
        newEngine.breakEndsPage = engine.breakEndsPage;
        // Diagrams held for the next page move to the new page, and the source lists are cleared so
        // they are not applied twice.
        HashMap savedVariables = engine.pendingChords;
        newEngine.placedChords.putAll(savedVariables);
        savedVariables.clear();
        ArrayList deferredLines = engine.pendingChordList;
        newEngine.firstColumnChords.addAll(deferredLines);
        deferredLines.clear();
        newEngine.lineGroups.add(lineGroup);
        newEngine.lines = lineGroup;
        newEngine.settings = layout;
        // The startY argument is kept in usedWidth; layoutPages passes the previous page's
        // usedWidth here.
        newEngine.usedWidth = startY;
        newEngine.cursorY = lineGroup.size() > 0 ? ((LayoutBlock) ListUtils.getFromEnd(lineGroup, 1)).getBottom() : bottomY - layout.bottomMargin;
        // When the carried group ends with an image, the cursor moves to the image's top less
        // marginTop. The shared image request's x offset advances by the bitmap width plus 10,
        // divided by pageScale.
        if (newEngine.breakEndsPage && lineGroup.size() > 0 && ListUtils.getFromEnd(lineGroup, 1) instanceof BitmapOverlayElement) {
            BitmapOverlayElement image = (BitmapOverlayElement) ListUtils.getFromEnd(lineGroup, 1);
            newEngine.cursorY = image.y - layout.marginTop;
            Dimension dimension = ImageRequest.current.x;
            float widthDim = dimension.value;
            dimension.value = (image.bitmap.getWidth() + 10.0F) / layout.pageScale + widthDim;
        }
        list.add(newEngine);
        if (needsNewline) {
            addPendingLine(new TextLine("{np}", scale), false);
        }
    }

    /**
     * Grid rows get extra space below them, equal to half the recommended line spacing of the
     * row's text paint, unless the page has header spacing. For example, a spacing of 24 adds 12.
     * Every other block keeps bottomY.
     */
    @Override
    public final float adjustBottom(LayoutBlock item, float bottomY) {
        if (item instanceof ScoreRow && !pageState.hasHeaderSpacing) {
            ScoreRow row = (ScoreRow) item;
            return row.textPaint.getFontMetrics((Paint.FontMetrics) null) * 0.5F + bottomY;
        }
        return bottomY;
    }

    /**
     * Creates fresh page state for a new layout and makes pageState and layout the same object.
     * song must already be set. A song without display settings gets new DisplaySettings(-1),
     * which also becomes the model.
     */
    @Override
    public final void resetLayout() {
        PageState pageState = new PageState();
        this.pageState = pageState;
        this.layout = pageState;
        PdfDocumentState song = this.song;
        if ((pageState.model = song.format) == null) {
            song.format = new DisplaySettings(-1);
            layout.model = this.song.format;
        }
    }

    /**
     * Each loop creates a page when needed and lets it consume lines until it is full. It records
     * the line the page could not place, then lays out the page's header and footer, passing
     * whether more pages follow. It then either continues onto a new page from a pending break or
     * starts a fresh page on the next pass. With no lines at all, one page is still created and
     * laid out.
     */
    @Override
    public final void layoutPages() {
        int linesSize = this.lines.size();
        // Counters and chorus state are reset so that a repeated layout starts again from the
        // first page.
        this.pageIndex = 0;
        this.pageState.chorusLines.clear();
        this.pageState.layoutStarted = false;
        ArrayList pages = this.pages;
        if (linesSize == 0) {
            ChordProLayoutEngine firstPage = new ChordProLayoutEngine(this, this.pageIndex);
            pages.add(firstPage);
            firstPage.layoutPage(this, this.pageState);
            ++this.pageIndex;
            return;
        }

        ChordProLayoutEngine currentPage = null;
        while (true) {
            ArrayList pendingLines = this.pendingLines;
            // Layout ends only when all source lines, pending lines, the peeked and overflow
            // lines, pending blocks and pending page state are used up.
            if (this.lineIndex >= linesSize && pendingLines.size() <= 0 && this.peekedLine == null && this.overflowLine == null
                    && this.pageState.pendingPageLines.size() <= 0 && this.pageState.pendingBlock == null && this.pendingBlocks.size() <= 0) {
                // With clipping on, every block on every page is translated by its own top before
                // returning.
                if (this.layout.model.clipping) {
                    for (Object page : pages) {
                        for (Object block : ((ChordLayoutEngine) page).lines) {
                            LayoutBlock item = (LayoutBlock) block;
                            item.translate(item.getTop(), 0.0F);
                        }
                    }
                }
                return;
            }
            if (currentPage == null) {
                currentPage = new ChordProLayoutEngine(this, this.pageIndex);
                pages.add(currentPage);
                this.addPendingItems(currentPage);
            }

            // The returned line is one the page could not fit. It, and the carry line, keep the
            // end check above false until a later page places them.
            this.peekedLine = currentPage.layoutPage(this, this.pageState);
            this.overflowLine = this.peekedLine != null && currentPage.deferredLine != null ? currentPage.carryLine : null;
            // A pending break also counts as more to come, so a page that breaks has its header
            // and footer laid out as not the last page.
            boolean morePending = this.lineIndex < linesSize || pendingLines.size() > 0 || this.peekedLine != null
                    || this.overflowLine != null || this.pageState.pendingPageLines.size() > 0
                    || this.pageState.pendingBlock != null || this.pendingBlocks.size() > 0 || currentPage.pendingBreak;
            currentPage.layoutHeaderFooter(morePending);
            ++this.pageIndex;
            float tempProgress = this.layout.bottomMargin;
            this.updateOffset(currentPage);
            // A pending break moves the page's current group of blocks onto a new page through
            // addPage and removes that group from this page. The new page then becomes the one to
            // fill.
            if (currentPage.pendingBreak) {
                this.addPage(currentPage.lines, currentPage.usedWidth, currentPage.cursorY);
                currentPage.lineGroups.remove(currentPage.lines);
                currentPage = (ChordProLayoutEngine) pages.get(pages.size() - 1);
                this.addPendingItems(currentPage);
                // When no source or pending lines remain, the carried page is finished here,
                // because the end check at the top of the loop can return without laying it out
                // again.
                if (this.lineIndex >= linesSize && pendingLines.size() == 0) {
                    currentPage.columns.addAll(currentPage.lines);
                    PageState state = this.pageState;
                    currentPage.settings = state;
                    currentPage.page = state;
                    currentPage.resetLayout();
                    currentPage.updateDiagramColumns();
                    currentPage.layoutHeaderFooter(false);
                }
            } else {
                currentPage = null;
            }

            // Leftover pending items with nothing else to place get an empty forced line, so
            // another pass creates a page for them.
            if (!morePending && this.pendingItems.size() > 0) {
                this.addPendingLine(new TextLine(scale), true);
            }
        }
    }

    /**
     * Builds the paints and line heights the page engines use from the display settings, after the
     * base class has set its own. Every height set here except the footer's is the paint's text
     * height plus marginTop. Base copies and alias slots are stored for directive steps. Finally
     * the section indent is rebuilt and converted into the prefix that autoSize adds to chorus
     * lines.
     */
    @Override
    public final void configure(int scheme, int systemScheme, DisplaySettings settings) {
        super.configure(scheme, systemScheme, settings);
        SettingValue boxSetting = settings.commentBoxStyle;
        SettingValue chordNameSetting = settings.chordNameSetting;
        SettingValue diagramSetting = settings.diagramTextStyle;
        final Reference contextRef = this.contextRef;
        Context context = (Context) contextRef.get();
        Typeface boldItalic = DirectiveParser.createTypeface(context, 1, 1);
        // Passed as the last argument to createPaint and getTextHeight for every style.
        boolean black = layout.colorIndex == 0;

        SettingValue subtitleSetting = settings.subtitleStyle;
        layout.subtitlePaint = createPaint(context, subtitleSetting, currentTypeface, subtitleSetting.color, scale, black);
        layout.subtitleHeight = SongRenderer.getTextHeight(layout.subtitlePaint, black);
        layout.subtitleHeight += layout.marginTop;

        SettingValue chorusSetting = settings.chorusStyle;
        pageState.chorusPaint = createPaint(context, chorusSetting, currentTypeface, chorusSetting.color, scale, black);
        pageState.chorusHeight = SongRenderer.getTextHeight(pageState.chorusPaint, black);
        pageState.chorusHeight += pageState.marginTop;

        SettingValue tabSetting = settings.tabStyle;
        pageState.tabPaint = createPaint(context, tabSetting, boldItalic, tabSetting.color, scale, black);
        pageState.tabHeight = SongRenderer.getTextHeight(pageState.tabPaint, black);
        pageState.tabHeight += pageState.marginTop;

        pageState.diagramPaint = createPaint(context, diagramSetting, currentTypeface, diagramSetting.color, scale, black);
        pageState.chordNamePaint = createPaint(context, chordNameSetting, currentTypeface, chordNameSetting.color, scale, black);
        pageState.chordNameFillPaint = new Paint();
        pageState.chordNameFillPaint.setStyle(Paint.Style.FILL);
        pageState.chordNameFillPaint.setColor(chordNameSetting.highlightColor);

        SettingValue gridSetting = settings.gridStyle;
        pageState.gridPaint = createPaint(context, gridSetting, currentTypeface, gridSetting.color, scale, black);
        pageState.gridHeight = SongRenderer.getTextHeight(pageState.gridPaint, black);
        pageState.gridHeight += pageState.marginTop;

        pageState.boxPaint = createPaint(context, boxSetting, currentTypeface, boxSetting.color, scale, black);
        pageState.boxHeight = SongRenderer.getTextHeight(pageState.boxPaint, black);
        pageState.boxHeight += pageState.marginTop;
        pageState.boxFillPaint = new Paint();
        pageState.boxFillPaint.setStyle(Paint.Style.FILL);
        pageState.boxFillPaint.setColor(boxSetting.highlightColor);

        SettingValue commentSetting = settings.commentsStyle;
        pageState.commentPaint = createPaint(context, commentSetting, currentTypeface, commentSetting.color, scale, black);
        pageState.commentHeight = SongRenderer.getTextHeight(pageState.commentPaint, black);
        if (pageState.model.underline) {
            pageState.commentPaint.setUnderlineText(true);
        }
        pageState.commentHeight += pageState.marginTop;
        pageState.commentBackgroundPaint = new Paint();
        pageState.commentBackgroundPaint.setStyle(Paint.Style.FILL);
        pageState.commentBackgroundPaint.setColor(commentSetting.highlightColor);

        // Read from the app's string resources, so the label follows the device language.
        pageState.chorusText = ((Context) contextRef.get()).getString(R.string.chorus);
        pageState.chorusLabel = pageState.chorusText;
        pageState.chorusLines.clear();
        pageState.lineStrokePaint = new Paint();
        pageState.lineStrokePaint.setAntiAlias(true);
        pageState.lineStrokePaint.setStyle(Paint.Style.STROKE);
        pageState.lineStrokePaint.setStrokeWidth(settings.strokeWidth);
        pageState.lineStrokePaint.setColor(settings.gridLineColor);
        pageState.symbolPaint = new Paint();
        pageState.symbolPaint.setAntiAlias(true);
        pageState.symbolPaint.setStrokeWidth(1.04F);
        pageState.symbolPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pageState.symbolPaint.setTypeface(SymbolLibrary.getInstance().getTypeface(2));
        pageState.symbolPaint.setTextSize(diagramSetting.size * scale * 1.1F);
        pageState.symbolPaint.setColor(diagramSetting.color);
        pageState.outlinePaint = new Paint();
        pageState.outlinePaint.setAntiAlias(true);
        pageState.outlinePaint.setStyle(Paint.Style.STROKE);
        pageState.outlinePaint.setStrokeWidth(scale * 2.0F);
        // -16777216 is 0xFF000000, which is opaque black.
        pageState.outlinePaint.setColor(-16777216);

        SettingValue footerSetting = settings.footerStyle;
        pageState.footerPaint = createPaint(context, footerSetting, currentTypeface, footerSetting.color, scale, black);
        pageState.footerHeight = SongRenderer.getTextHeight(pageState.footerPaint, black);

        // The base paints are built with the Paint copy constructor, so later changes to the
        // working paints leave them as configured here.
        pageState.defaultPaint = new Paint(layout.textPaint);
        pageState.titleBasePaint = new Paint(pageState.titlePaint);
        pageState.textBasePaint = new Paint(pageState.textPaint);
        pageState.chordBasePaint = new Paint(pageState.chordPaint);
        pageState.commentBasePaint = new Paint(pageState.commentPaint);
        pageState.footerBasePaint = new Paint(pageState.footerPaint);
        pageState.chorusBasePaint = new Paint(pageState.chorusPaint);
        pageState.diagramBasePaint = new Paint(pageState.diagramPaint);
        pageState.tabBasePaint = new Paint(pageState.tabPaint);
        pageState.lineBasePaint = new Paint(pageState.textPaint);
        pageState.chorusLineHeight = pageState.baseWidth;
        // The directive steps (RenderStepTask) read these paints, line heights and the slots that
        // keep a paint's value before a font, size or colour directive under their own names.
        pageState.altPaint = pageState.chordPaint;
        pageState.altOffset = pageState.chordHeight;
        pageState.repeatPaint = pageState.chorusPaint;
        pageState.repeatScale = pageState.chorusHeight;
        pageState.pendingText = pageState.chorusLabel;
        pageState.paintB = pageState.labelPaint;
        pageState.paintA = SongRenderer.getTextHeight(pageState.labelPaint, black) + pageState.marginTop;
        pageState.paintD = pageState.commentPaint;
        pageState.paintC = pageState.commentHeight;
        pageState.spacingC = pageState.tabPaint;
        pageState.spacingB = pageState.tabHeight;
        pageState.offsetPaint = pageState.titlePaint;
        pageState.gridLabelPaint = pageState.boxPaint;
        pageState.gridLabelHeight = pageState.boxHeight;
        pageState.gridBackgroundPaint = pageState.boxFillPaint;
        pageState.renderPaint = pageState.defaultPaint;
        pageState.repeatSlotA = pageState.textBasePaint;
        pageState.repeatSlotB = pageState.chordBasePaint;
        pageState.repeatSlotC = pageState.chorusBasePaint;
        pageState.repeatSlotE = pageState.tabBasePaint;
        pageState.repeatSlotF = new Paint(pageState.labelPaint);
        pageState.repeatSlotG = pageState.titleBasePaint;
        pageState.repeatSlotH = pageState.lineBasePaint;
        String fontName = settings.lyricsStyle.fontName;

        // Rebuilt only when missing or when sectionIndent has changed; an indent of 4 gives four
        // spaces.
        if (this.indentSpaces == null || this.indentCount != pageState.model.sectionIndent) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < this.pageState.model.sectionIndent; ++i) {
                builder.append(' ');
            }
            this.indentSpaces = builder.toString();
            this.indentCount = this.pageState.model.sectionIndent;
        }

        // With a monospace lyrics font, the indent spaces already have the intended width.
        if (fontName.equals("monospace")) {
            this.pageState.linePrefix = this.indentSpaces;
            return;
        }
        // Match the width of the monospace indent with spaces of the text font
        Paint monoPaint = new Paint();
        monoPaint.setTypeface(Typeface.MONOSPACE);
        monoPaint.setTextSize(this.layout.textPaint.getTextSize());
        float indentWidth = monoPaint.measureText(this.indentSpaces);
        float spaceWidth = this.layout.textPaint.measureText(" ");
        // Rounded to the nearest count. Four monospace spaces at 7.2 px give 28.8 px; with a 4.0
        // px text space that is 7.2, plus 0.5 gives 7.7, which becomes 7 spaces. A zero-width
        // space falls back to dividing by 1.
        int spaceCount = (int) (indentWidth / (spaceWidth <= 0.0F ? 1.0F : spaceWidth) + 0.5F);
        StringBuilder indentBuilder = new StringBuilder(spaceCount);
        for (int i = 0; i < spaceCount; i++) {
            indentBuilder.append(' ');
        }
        this.pageState.linePrefix = indentBuilder.toString();
    }

    /**
     * Lines starting with '#' after trimming are ignored. Header lines are tried as directives
     * first, and one that applyDirective does not consume falls through to the plain "Title:",
     * "Subtitle:" and "Artist:" prefixes, then to the base parser.
     */
    @Override
    public final void parseHeaderLine(TextLine line) {
        boolean startsWith = line.getText().trim().startsWith("#");
        if (startsWith) {
            return;
        }
        int index = DirectiveParser.getBraceIndex(line.getText());
        if (index >= 0) {
            Directive directive = ChordLayoutEngine.parseDirective(line, index);
            if (directive != null && this.applyDirective(directive)) {
                return;
            }
        }

        // The search is case-sensitive, so "Subtitle:" does not match "Title:" and reaches its own
        // check. The offset skips the 6 characters of "Title:", and the rest of the line becomes
        // the title.
        index = line.getText().indexOf("Title:");
        if (index >= 0) {
            ArrayList titles = this.layout.titles;
            index += 6;
            titles.add(line.subLine(index, -1));
            return;
        }
        index = line.getText().indexOf("Subtitle:");
        if (index >= 0) {
            ArrayList subtitles = this.pageState.subtitles;
            index += 9;
            subtitles.add(line.subLine(index, -1));
            return;
        }
        index = line.getText().indexOf("Artist:");
        if (index >= 0) {
            ArrayList artists = this.layout.artists;
            index += 7;
            // Artists are stored as trimmed strings, whereas titles and subtitles keep their
            // TextLine.
            artists.add(line.subLine(index, -1).getText().trim());
            return;
        }
        super.parseHeaderLine(line);
    }

    /**
     * Reads the file in the charset chosen by encoding. Returns a ChordProRenderer as soon as the
     * text looks like ChordPro, and otherwise a plain SongRenderer. A read or parse failure also
     * gives a plain SongRenderer. The finally block closes the reader and streams on every path,
     * including the early returns.
     */
    public static SongRenderer createFromFile(Context context, File file, int encoding, float scale) {
        InputStream stream = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;

        try {
            stream = FileOpener.openInputStream(context, file);
            streamReader = new InputStreamReader(stream, SongRenderer.getCharsetName(encoding));
            reader = new BufferedReader(streamReader);
            // ChordPro if a line holds a known directive with a value, or if three lines hold at least two bracketed chords each
            int chordLineCount = 0;
            for (String text = reader.readLine(); text != null; text = reader.readLine()) {

                if (text.length() != 0) {
                    boolean comment = text.trim().startsWith("#");

                    if (!comment) {
                        // The directive and chord tests run on the TextLine built by
                        // HtmlParser.fromHtml, not on the raw text.
                        TextLine line = HtmlParser.fromHtml(text, scale);

                        int idx = DirectiveParser.getBraceIndex(line.getText());
                        if (idx >= 0) {
                            Directive directive = ChordLayoutEngine.parseDirective(line, idx);
                            if (directive != null && Directive.codeOf(directive.name) != null) {
                                TextLine value = directive.value;
                                if (value != null && value.getLength() > 0) {
                                    return new ChordProRenderer(context, scale);
                                }
                            }
                        }

                        ArrayList words = new ArrayList();

                        for (Object segment : line.segments) {
                            if (!((TextSegment) segment).hasFallback) {
                                // Adjacent chords such as "[G][D]" are separated into "[G]" and
                                // "[D]" before the text is split on whitespace.
                                String[] split = ChordLayoutEngine.whiteSpaceRegex.split(line.getText().trim().replace("][", "] ["));
                                Collections.addAll(words, split);
                            }
                        }

                        // A line whose first word starts with '#' is not counted.
                        if (words.size() == 0 || !((String) words.get(0)).startsWith("#")) {

                            int chordCount = 0;

                            for (Object word : words) {
                                String wordText = (String) word;

                                if (!wordText.equals("[") && !wordText.equals("]")) {
                                    // Skip if empty
                                    if (wordText.length() > 0) {
                                        // Scans every bracket pair in the word; 91 is '[' and 93
                                        // is ']'. If the word has no '[', the scan starts at 0, so
                                        // "G]" still tests "G".
                                        int openIndex = wordText.indexOf(91);

                                        do {
                                            int index = openIndex + 1;
                                            int end = wordText.indexOf(93, index);

                                            if (end >= 0) {
                                                String s = wordText.substring(index, end);

                                                // Bracketed labels containing "Chorus" are not
                                                // counted as chords.
                                                if (!s.contains("Chorus")) {
                                                    // Parsed with the app-wide notation settings, since
                                                    // no song settings are read at this point.
                                                    Chord chord = Chord.parse(AppFileTypes.chordNotation, s, true, AppFileTypes.noteNaming);
                                                    if (chord != null && chord.letter != -1) {
                                                        ++chordCount;
                                                    }
                                                }

                                                index = end + 1;
                                                openIndex = wordText.indexOf(91, index);
                                            } else {
                                                openIndex = wordText.indexOf(91, index);
                                            }
                                        } while (openIndex >= 0);
                                    }
                                }
                            }

                            // The lines that qualify do not need to be consecutive.
                            if (chordCount >= 2) {
                                ++chordLineCount;
                                if (chordLineCount >= 3) {
                                    return new ChordProRenderer(context, scale);
                                }
                            }
                        }
                    }
                }
            }
            // Reached at end of file when no line met either test.
            return new SongRenderer(context, scale);
        } catch (Exception e) {

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }

                if (streamReader != null) {
                    streamReader.close();
                }

                if (stream != null) {
                    stream.close();
                }
            } catch (Exception exc) {
            }
        }

        // Reached only after reading or parsing threw.
        SongRenderer songRenderer = new SongRenderer(context, scale);
        return songRenderer;
    }

    /**
     * Returns a text size near minY at which the widest default-size line of lines fits width, and
     * sets paint to each size it tries. Without checkDifference it only shrinks; with it, the size
     * can also grow until a step overshoots. If no line has a default-size segment, minY is
     * returned and paint keeps the size set for minY.
     */
    public final int fitFontSize(Paint paint, ArrayList lines, float width, int minY, boolean checkDifference) {
        int colorIndex = this.layout.colorIndex;
        float scale = this.scale;

        if (colorIndex == 0) {
            paint.setTextSize((int) (scale * minY + 0.5F));
        } else {
            paint.setTextSize(scale * minY);
        }

        int linesSize = lines.size();
        float lastWidth = 0.0F;
        TextLine maxLine = null;
        float maxWidth = 0.0F;

        // A line counts if any segment has fontSize 0, and it is measured once, at the first such
        // segment.
        for (int i = 0; i < linesSize; ++i) {
            TextLine line = (TextLine) lines.get(i);
            for (Object segment : line.segments) {
                if (((TextSegment) segment).fontSize != 0.0F) {
                    continue;
                }
                float measuredWidth = line.measure(paint);
                if (measuredWidth > maxWidth) {
                    maxWidth = measuredWidth;
                    maxLine = line;
                }
                break;
            }
        }

        if (maxLine == null) {
            return minY;
        }

        int lastDirection = 0;
        int result = minY;

        while (true) {
            if (maxWidth < width) {
                if (!checkDifference || lastDirection == -1) {
                    return result;
                }
                ++result;
                lastDirection = 1;
            } else {
                if (!(maxWidth > width)) {
                    return result;
                }
                --result;
                if (lastDirection == 1) {
                    return result;
                }
                lastDirection = -1;
            }
            colorIndex = this.layout.colorIndex;
            scale = this.scale;
            if (colorIndex == 0) {
                paint.setTextSize((int) (scale * result + 0.5F));
            } else {
                paint.setTextSize(scale * result);
            }

            for (Object segment : maxLine.segments) {
                ((TextSegment) segment).cachedPaint = null;
            }

            maxWidth = maxLine.measure(paint);
            // Ends when the width equals the previous step's width, as judged by
            // equalsWithPrecision with precision 4.
            if (AppUtils.equalsWithPrecision(maxWidth, lastWidth, 4)) {
                return result;
            }
            lastWidth = maxWidth;
        }
    }
}
