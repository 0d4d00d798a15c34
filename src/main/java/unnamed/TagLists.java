/*
 * Gathers, per tag type, the library groups to attach to a song and fills them from a PDF
 * document's metadata. readDocumentMetadata builds one map from names passed to document.m and
 * from elements found in the XML text document.t() returns, storing XML values under xmpDM: keys.
 * Every value passes through normalizeValue, whose splitting the two static key tables control.
 * applyMetadata copies single fields onto the song only where they are empty and, through
 * addTagsFromMap, turns multi-valued fields into groups found in or created for the SongLibrary.
 * Instances can also be built from a Song, copied, merged and tested for emptiness.
 */
package unnamed;

import com.radaee.pdf.Document;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class TagLists {
    /**
     * Holds album groups; the Song constructor fills it from song.books, and applyMetadata from
     * both the Album and the Books keys.
     */
    public final ArrayList albums;
    public final ArrayList artists;
    public final ArrayList collections;
    public final ArrayList composers;
    public final ArrayList customGroups;
    public final ArrayList genres;
    public final ArrayList keys;
    public final ArrayList setlists;
    public final ArrayList signatures;
    public final ArrayList sourceTypes;
    public final ArrayList years;
    /**
     * Keys present here make normalizeValue split and join on commas only, never semicolons, and
     * strip just trailing whitespace from pieces; other keys split on semicolons when the value
     * holds one. Every value is TRUE, so presence decides.
     */
    public static final HashMap semicolonKeys = new HashMap();
    /**
     * Keys present here, all also in semicolonKeys, are not split: normalizeValue only turns
     * newlines into commas and trims the whole value.
     */
    public static final HashMap singleValueKeys = new HashMap();

    static {
        // Both capitalizations are listed because HashMap lookup is case-sensitive and callers
        // pass names such as Composer and composer.
        for (String key : new String[]{"artist", "Artist", "xmpDM:artist", "xmpDM:Artist", "composer", "Composer", "xmpDM:composer", "xmpDM:Composer", "Author", "author", "title", "Title", "Custom", "custom", "Custom2", "custom2", "SortTitle", "sorttitle"}) {
            semicolonKeys.put(key, Boolean.TRUE);
        }
        for (String key : new String[]{"title", "Title", "Custom", "custom", "Custom2", "custom2", "SortTitle", "sorttitle"}) {
            singleValueKeys.put(key, Boolean.TRUE);
        }
    }

    public TagLists() {
        this.setlists = new ArrayList();
        this.genres = new ArrayList();
        this.artists = new ArrayList();
        this.albums = new ArrayList();
        this.customGroups = new ArrayList();
        this.composers = new ArrayList();
        this.keys = new ArrayList();
        this.years = new ArrayList();
        this.signatures = new ArrayList();
        this.sourceTypes = new ArrayList();
        this.collections = new ArrayList();
    }

    /**
     * Adds one tag per piece of each key's value, taking keys in order. A value holding a
     * semicolon is split on semicolons; otherwise it is split on commas only when splitOnCommas is set, else
     * it stays one piece. Pieces are not trimmed, and empty ones are skipped. A piece whose text
     * equals an entry already in tags is skipped, so one name under two keys yields one tag.
     * groupType is the type: 0 setlist, 1 collection, 2 artist, 3 album, 4 genre, 5 key, 6 source type, 7
     * custom group, 8 composer, 9 signature, 10 year.
     */
    public static void addTagsFromMap(SongLibrary songLibrary, HashMap metadata, String[] keyNames, ColumnSpec column, int groupType, ArrayList tags, boolean createInLibrary, boolean splitOnCommas) {
        String[] pieces;
        for (String key : keyNames) {
            String value = (String) metadata.get(key);
            if (value != null && value.length() > 0) {
                // Example with splitOnCommas set: "Rock;Pop, Jazz" holds a semicolon, so it gives
                // "Rock" and "Pop, Jazz", while "Pop, Jazz" alone gives "Pop" and " Jazz" with its
                // leading space kept.
                if (value.contains(";")) {
                    pieces = value.split(";");
                } else if (splitOnCommas) {
                    pieces = value.split(",");
                } else {
                    pieces = new String[]{value};
                }
                for (String piece : pieces) {
                    if (piece.length() != 0) {
                        // size is read once per piece; the loop either breaks on a match or adds
                        // at most one tag and then breaks, so the bound cannot go stale.
                        int size = tags.size();
                        int index = 0;
                        while (true) {
                            if (index < size) {
                                // Every entry of tags must be a SortableSongList or this cast
                                // throws; the match is on exact, case-sensitive toString text.
                                if (((SortableSongList) tags.get(index)).toString().equals(piece)) {
                                    break;
                                }
                                index++;
                            } else {
                                // A matching library tag is reused first. Only when none is found
                                // is one made: through songLibrary when createInLibrary is set, otherwise as a
                                // standalone object (id -1 where the constructor takes one). Any
                                // other groupType leaves tag null and adds nothing.
                                SortableSongList tag = songLibrary.findGroup(column, piece, groupType);
                                if (tag == null) {
                                    if (createInLibrary) {
                                        tag = songLibrary.createGroup(groupType, piece);
                                    } else if (groupType == 3) {
                                        tag = new AlbumListItem(-1, piece);
                                    } else if (groupType == 2) {
                                        tag = new Artist(-1, piece);
                                    } else if (groupType == 8) {
                                        tag = new ComposerItem(-1, piece);
                                    } else if (groupType == 7) {
                                        tag = new CustomGroupItem(-1, piece);
                                    } else if (groupType == 4) {
                                        tag = new GenreItem(-1, piece);
                                    } else if (groupType == 5) {
                                        tag = new Key(-1, piece);
                                    } else if (groupType == 9) {
                                        tag = new SignatureItem(-1, piece);
                                    } else if (groupType == 6) {
                                        tag = new SourceType(-1, piece);
                                    } else if (groupType == 0) {
                                        tag = new Setlist(piece);
                                    } else if (groupType == 1) {
                                        tag = new CollectionItem(piece);
                                    } else if (groupType == 10) {
                                        tag = new Year(-1, piece);
                                    }
                                }
                                // Checked by equals as well as by the text match above, so an
                                // existing entry equal to the found or created tag also blocks it.
                                if (tag != null && !tags.contains(tag)) {
                                    tags.add(tag);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public final void applyMetadata(SongLibrary songLibrary, Song song, HashMap metadata, boolean createInLibrary) {
        ColumnSpec genreColumns = GenreItem.COLUMNS;
        ArrayList composerTags = this.composers;
        ColumnSpec composerColumns = ComposerItem.COLUMNS;
        ArrayList albumTags = this.albums;
        ColumnSpec albumColumns = AlbumListItem.COLUMNS;
        ArrayList genreTags = this.genres;
        // Any exception ends the remaining steps silently; fields already set and tags already
        // added stay.
        try {
            // Merges metadata keywords into song.keywords: with "hymn" on the song and "choir" in
            // the map the result is "hymn, choir". The song's whole keyword text is first removed
            // from the new text, so text made only of copies of it adds nothing. song.keywords
            // must be non-null, or length() throws into the catch below.
            String keywords = (String) metadata.get("Keywords");
            if (keywords != null && keywords.length() > 0 && !keywords.equals(song.keywords)) {
                if (song.keywords.length() > 0) {
                    keywords = keywords.replace(song.keywords, "");
                }
                if (keywords.length() > 0) {
                    if (song.keywords.length() > 0) {
                        song.keywords += ", " + keywords;
                    } else {
                        song.keywords = keywords;
                    }
                }
            }
            // This block and those for custom, custom2, duration and tempos fill a song value only
            // when it is empty or zero, trying the plain key and then two xmpDM: spellings; the
            // first non-empty one wins.
            String currentSortTitle = song.sortTitle;
            if (currentSortTitle == null || currentSortTitle.length() == 0) {
                String sortTitle = (String) metadata.get("SortTitle");
                if (sortTitle == null || sortTitle.length() == 0) {
                    sortTitle = (String) metadata.get("xmpDM:SortTitle");
                }
                if (sortTitle == null || sortTitle.length() == 0) {
                    sortTitle = (String) metadata.get("xmpDM:sortTitle");
                }
                if (sortTitle != null && sortTitle.length() > 0) {
                    song.sortTitle = sortTitle;
                }
            }
            String currentCustom = song.custom;
            if (currentCustom == null || currentCustom.length() == 0) {
                String custom = (String) metadata.get("Custom");
                if (custom == null || custom.length() == 0) {
                    custom = (String) metadata.get("xmpDM:Custom");
                }
                if (custom == null || custom.length() == 0) {
                    custom = (String) metadata.get("xmpDM:custom");
                }
                if (custom != null && custom.length() > 0) {
                    song.custom = custom;
                }
            }
            String currentCustom2 = song.custom2;
            if (currentCustom2 == null || currentCustom2.length() == 0) {
                String custom2 = (String) metadata.get("Custom2");
                if (custom2 == null || custom2.length() == 0) {
                    custom2 = (String) metadata.get("xmpDM:Custom2");
                }
                if (custom2 == null || custom2.length() == 0) {
                    custom2 = (String) metadata.get("xmpDM:custom2");
                }
                if (custom2 != null && custom2.length() > 0) {
                    song.custom2 = custom2;
                }
            }
            // Artist and composer values split only on semicolons, so "Surname, Given" stays one
            // tag; every other type also splits on commas. Each call pairs a type's columns and
            // list with its groupType from the table on addTagsFromMap.
            addTagsFromMap(songLibrary, metadata, new String[]{"Artist", "xmpDM:artist", "xmpDM:Artist"}, Artist.COLUMNS, 2, this.artists, createInLibrary, false);
            addTagsFromMap(songLibrary, metadata, new String[]{"Album", "xmpDM:album", "xmpDM:Album"}, albumColumns, 3, albumTags, createInLibrary, true);
            addTagsFromMap(songLibrary, metadata, new String[]{"Composer", "xmpDM:composer", "xmpDM:Composer"}, composerColumns, 8, composerTags, createInLibrary, false);
            addTagsFromMap(songLibrary, metadata, new String[]{"Genre", "xmpDM:genre", "xmpDM:Genre"}, genreColumns, 4, genreTags, createInLibrary, true);
            addTagsFromMap(songLibrary, metadata, new String[]{"Key", "xmpDM:key", "xmpDM:Key"}, Key.COLUMNS, 5, this.keys, createInLibrary, true);
            addTagsFromMap(songLibrary, metadata, new String[]{"Collection", "xmpDM:collection", "xmpDM:Collection"}, CollectionItem.COLUMNS, 1, this.collections, createInLibrary, true);
            addTagsFromMap(songLibrary, metadata, new String[]{"Setlist", "xmpDM:setlist", "xmpDM:Setlist"}, Setlist.COLUMNS, 0, this.setlists, createInLibrary, true);
            addTagsFromMap(songLibrary, metadata, new String[]{"Signature", "xmpDM:signature", "xmpDM:Signature"}, SignatureItem.COLUMNS, 9, this.signatures, createInLibrary, true);
            addTagsFromMap(songLibrary, metadata, new String[]{"CustomGroup", "xmpDM:customGroup", "xmpDM:CustomGroup"}, CustomGroupItem.COLUMNS, 7, this.customGroups, createInLibrary, true);
            addTagsFromMap(songLibrary, metadata, new String[]{"Year", "xmpDM:year", "xmpDM:Year"}, Year.COLUMNS, 10, this.years, createInLibrary, true);
            addTagsFromMap(songLibrary, metadata, new String[]{"SourceType", "xmpDM:sourceType", "xmpDM:SourceType"}, SourceType.COLUMNS, 6, this.sourceTypes, createInLibrary, true);
            if (song.duration == 0) {
                String duration = (String) metadata.get("Duration");
                if (duration == null || duration.length() == 0) {
                    duration = (String) metadata.get("xmpDM:Duration");
                }
                if (duration == null || duration.length() == 0) {
                    duration = (String) metadata.get("xmpDM:duration");
                }
                // A value that is not a plain integer, such as "3:45", throws and is skipped,
                // leaving duration 0.
                if (duration != null && duration.length() > 0) {
                    try {
                        song.duration = Integer.parseInt(duration);
                    } catch (Exception e) {
                    }
                }
            }
            // Tempos are filled only while song.tempos holds no entries, judged by its size field.
            if (song.tempos.size == 0) {
                String tempos = (String) metadata.get("Tempos");
                if (tempos == null || tempos.length() == 0) {
                    tempos = (String) metadata.get("xmpDM:Tempos");
                }
                if (tempos == null || tempos.length() == 0) {
                    tempos = (String) metadata.get("xmpDM:tempos");
                }
                if (tempos != null && tempos.length() > 0) {
                    // Pieces split on semicolons when any is present, else on commas; each is
                    // parsed and passed with 10 and 280 to AppUtils.clampInt before being added. A
                    // piece that fails to parse, including one with surrounding spaces, is skipped
                    // alone, as the try sits inside the loop.
                    for (String piece : tempos.contains(";") ? tempos.split(";") : tempos.split(",")) {
                        try {
                            song.tempos.add(AppUtils.clampInt(Integer.parseInt(piece), 10, 280));
                        } catch (Exception e2) {
                        }
                    }
                }
            }
            // Author and Books feed the composer and album lists already filled above, so the text
            // match in addTagsFromMap keeps a name present under both keys to one tag; Author,
            // like Composer, is not split on commas.
            if (metadata.get("Author") != null) {
                addTagsFromMap(songLibrary, metadata, new String[]{"Author"}, composerColumns, 8, composerTags, createInLibrary, false);
            }
            if (metadata.get("Books") != null) {
                addTagsFromMap(songLibrary, metadata, new String[]{"Books"}, albumColumns, 3, albumTags, createInLibrary, true);
            }
            String subject = (String) metadata.get("Subject");
            if (subject != null) {
                // Subject pieces become genres. Unlike addTagsFromMap, each piece is trimmed and
                // only equals guards against duplicates; e.g. "Rock; Jazz" normalizes to
                // "Rock,Jazz" and gives Rock and Jazz.
                for (String piece : normalizeValue(subject, "Subject").split(",")) {
                    if (piece.length() > 0) {
                        String name = piece.trim();
                        SortableSongList tag = songLibrary.findGroup(genreColumns, name, 4);
                        if (tag == null) {
                            if (createInLibrary) {
                                tag = songLibrary.createGroup(4, name);
                            } else {
                                tag = new GenreItem(-1, name);
                            }
                        }
                        // findGroup on genre columns and createGroup with type 4 must yield a
                        // GenreItem, or the cast throws into the outer catch.
                        if (tag != null && !genreTags.contains((GenreItem) tag)) {
                            genreTags.add((GenreItem) tag);
                        }
                    }
                }
            }
        } catch (Exception e3) {
        }
    }

    /**
     * Replaces each list's contents with those of tagSnapshot, sharing the element objects but not
     * the lists. Passing this object itself clears each list before copying from it, so all end
     * empty.
     */
    public final void loadFrom(TagLists tagSnapshot) {
        this.albums.clear();
        this.artists.clear();
        this.collections.clear();
        this.composers.clear();
        this.customGroups.clear();
        this.genres.clear();
        this.keys.clear();
        this.setlists.clear();
        this.signatures.clear();
        this.sourceTypes.clear();
        this.years.clear();
        this.albums.addAll(tagSnapshot.albums);
        this.artists.addAll(tagSnapshot.artists);
        this.collections.addAll(tagSnapshot.collections);
        this.composers.addAll(tagSnapshot.composers);
        this.customGroups.addAll(tagSnapshot.customGroups);
        this.genres.addAll(tagSnapshot.genres);
        this.keys.addAll(tagSnapshot.keys);
        this.setlists.addAll(tagSnapshot.setlists);
        this.signatures.addAll(tagSnapshot.signatures);
        this.sourceTypes.addAll(tagSnapshot.sourceTypes);
        this.years.addAll(tagSnapshot.years);
    }

    /**
     * Returns an empty map when document is null. Each listed name is passed to document.m; a
     * non-null result is normalized and stored under that same name if not empty, and an exception
     * skips only that name.
     */
    public static HashMap readDocumentMetadata(Document document) {
        String value;
        HashMap map = new HashMap();
        if (document != null) {
            for (String name : new String[]{"Title", "Artist", "Album", "Keywords", "Composer", "Genre", "Books", "Collection", "Setlist", "Key", "Signature", "Year", "Subject", "Author", "Duration", "CustomGroup", "SourceType", "Custom", "Custom2", "Tempos", "SortTitle"}) {
                try {
                    value = document.m(name);
                    if (value != null) {
                        String normalized = normalizeValue(value, name);
                        // Values that normalize to empty text are not stored, so every key in the
                        // map carries non-empty text.
                        if (normalized.length() > 0) {
                            map.put(name, normalized);
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Any exception or Error below ends the XML pass silently, keeping entries already
            // stored, including those from the loop above.
            try {
                String xmp = document.t();
                if (xmp != null) {
                    // &lt; and &gt; are unescaped before parsing, so the text is read as markup.
                    InputSource inputSource = new InputSource(new StringReader(xmp.replace("&lt;", "<").replace("&gt;", ">")));
                    org.w3c.dom.Document xmlDocument = XmlPrefsReader.documentBuilderFactory().newDocumentBuilder().parse(inputSource);
                    XPath xPath = XPathFactory.newInstance().newXPath();
                    for (String name : new String[]{"composer", "album", "artist", "genre", "key", "Composer", "Album", "Artist", "Genre", "Key", "Collection", "collection", "Setlist", "setlist", "signature", "Signature", "Year", "year", "Duration", "duration", "CustomGroup", "customGroup", "SourceType", "sourceType", "custom", "Custom", "custom2", "Custom2", "tempos", "Tempos", "SortTitle", "sortTitle"}) {
                        // Finds the first element with exactly this name whose parent is a
                        // Description element below the root, and stores its normalized text under
                        // "xmpDM:" plus the name. Both capitalizations are tried and kept as
                        // separate keys, such as xmpDM:composer and xmpDM:Composer, which
                        // applyMetadata reads in turn.
                        Node node = (Node) xPath.compile(".//*/Description/" + name).evaluate(xmlDocument, XPathConstants.NODE);
                        if (node != null) {
                            value = node.getTextContent();
                        } else {
                            value = null;
                        }
                        if (value != null && value.length() > 0) {
                            String normalized = normalizeValue(value, name);
                            if (normalized.length() > 0) {
                                map.put("xmpDM:" + name, normalized);
                            }
                        }
                    }
                    // Second pass for five lowercase names still absent: matches any element whose
                    // qualified name, prefix included, is literally xmpDM: plus the name.
                    for (String name : new String[]{"composer", "album", "artist", "genre", "key"}) {
                        if (map.get("xmpDM:" + name) == null) {
                            Node node = (Node) xPath.compile(".//*[name()='xmpDM:" + name + "']").evaluate(xmlDocument, XPathConstants.NODE);
                            if (node != null) {
                                value = node.getTextContent();
                            } else {
                                value = null;
                            }
                            if (value != null && value.length() > 0) {
                                String normalized = normalizeValue(value, name);
                                if (normalized.length() > 0) {
                                    map.put("xmpDM:" + name, normalized);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e2) {
            } catch (Error e3) {
            }
        }
        return map;
    }

    /**
     * A null array adds nothing; otherwise every item is added in order, nulls and duplicates
     * included.
     */
    public static void addAllNonNull(ArrayList list, Object[] items) {
        if (items != null) {
            list.addAll(Arrays.asList(items));
        }
    }

    public static String normalizeValue(String value, String key) {
        Boolean commaOnly = (Boolean) semicolonKeys.get(key);
        // True for keys outside semicolonKeys, which split on ";" when the value holds one and on
        // "," otherwise; keys inside always use ",".
        boolean semicolonsSplit = commaOnly == null || !commaOnly.booleanValue();
        String separator = semicolonsSplit ? value.contains(";") ? ";" : "," : ",";
        // Newlines become the chosen separator first, so multi-line values split like separated
        // ones.
        String text = value.replace("\n", separator);
        if (singleValueKeys.get(key) != null) {
            return text.trim();
        }
        String[] pieces = text.split(separator);
        // String.split drops trailing empty pieces, so "Rock;" under a key outside the tables
        // gives one piece and comes back as "Rock;" unchanged.
        if (pieces.length <= 1) {
            return text.trim();
        }
        // Rejoins the pieces with commas whatever the separator, dropping those left empty.
        // Example under Genre: "Rock", a newline, then "Pop; Jazz" becomes "Rock;Pop; Jazz", then
        // "Rock,Pop,Jazz"; under Artist, "A , B" becomes "A, B".
        StringBuilder sb = new StringBuilder();
        for (String piece : pieces) {
            String trimmed;
            if (semicolonsSplit) {
                trimmed = piece.trim();
            } else {
                // only trailing whitespace is removed here
                trimmed = piece.replaceFirst("\\s++$", "");
            }
            if (trimmed.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(trimmed);
            }
        }
        return sb.toString();
    }

    /**
     * False as soon as any of the eleven lists holds an entry.
     */
    public final boolean isEmpty() {
        return this.albums.isEmpty() && this.artists.isEmpty() && this.collections.isEmpty() && this.composers.isEmpty() && this.customGroups.isEmpty() && this.genres.isEmpty() && this.keys.isEmpty() && this.setlists.isEmpty() && this.signatures.isEmpty() && this.sourceTypes.isEmpty() && this.years.isEmpty();
    }

    /**
     * Calls AppUtils.addAllUnique once per type, for all eleven, passing the list from tagLists
     * first and this object's list second.
     */
    public final void mergeFrom(TagLists tagLists) {
        AppUtils.addAllUnique(tagLists.keys, this.keys);
        AppUtils.addAllUnique(tagLists.albums, this.albums);
        AppUtils.addAllUnique(tagLists.artists, this.artists);
        AppUtils.addAllUnique(tagLists.signatures, this.signatures);
        AppUtils.addAllUnique(tagLists.genres, this.genres);
        AppUtils.addAllUnique(tagLists.composers, this.composers);
        AppUtils.addAllUnique(tagLists.customGroups, this.customGroups);
        AppUtils.addAllUnique(tagLists.years, this.years);
        AppUtils.addAllUnique(tagLists.sourceTypes, this.sourceTypes);
        AppUtils.addAllUnique(tagLists.collections, this.collections);
        AppUtils.addAllUnique(tagLists.setlists, this.setlists);
    }

    /**
     * Builds a snapshot of the song's current tags: albums come from song.books, null arrays leave
     * their list empty, and no setlist source is read, so setlists starts empty.
     */
    public TagLists(Song song) {
        this.setlists = new ArrayList();
        this.genres = new ArrayList();
        this.artists = new ArrayList();
        this.albums = new ArrayList();
        this.customGroups = new ArrayList();
        this.composers = new ArrayList();
        this.keys = new ArrayList();
        this.years = new ArrayList();
        this.signatures = new ArrayList();
        this.sourceTypes = new ArrayList();
        this.collections = new ArrayList();
        addAllNonNull(this.albums, song.books);
        addAllNonNull(this.artists, song.artists);
        addAllNonNull(this.collections, song.collections);
        addAllNonNull(this.composers, song.composers);
        addAllNonNull(this.customGroups, song.customGroups);
        addAllNonNull(this.genres, song.genres);
        addAllNonNull(this.keys, song.keys);
        addAllNonNull(this.signatures, song.signatures);
        addAllNonNull(this.sourceTypes, song.sourceTypes);
        addAllNonNull(this.years, song.years);
    }
}
