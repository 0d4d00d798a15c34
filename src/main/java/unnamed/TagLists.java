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

/**
 * Eleven per-category tag lists for one song, filled from a Song, a TagSnapshot or document
 * metadata.
 */
public final class TagLists {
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
     * normalizeValue always splits these keys on commas, even when they hold semicolons, and each
     * piece keeps its leading spaces. Any other key is split on semicolons when one is present,
     * and on commas otherwise.
     */
    public static final HashMap semicolonKeys = new HashMap();
    /**
     * These values are never split: newlines become commas and the whole value is trimmed. Every
     * key here is also in semicolonKeys, so the newline replacement is always a comma.
     */
    public static final HashMap singleValueKeys = new HashMap();

    static {
        for (String str : new String[]{"artist", "Artist", "xmpDM:artist", "xmpDM:Artist", "composer", "Composer", "xmpDM:composer", "xmpDM:Composer", "Author", "author", "title", "Title", "Custom", "custom", "Custom2", "custom2", "SortTitle", "sorttitle"}) {
            semicolonKeys.put(str, Boolean.TRUE);
        }
        for (String str2 : new String[]{"title", "Title", "Custom", "custom", "Custom2", "custom2", "SortTitle", "sorttitle"}) {
            singleValueKeys.put(str2, Boolean.TRUE);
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
     * semicolon is split on semicolons; otherwise it is split on commas only when z2 is set, else
     * it stays one piece. Pieces are not trimmed, and empty ones are skipped. A piece whose text
     * equals an entry already in arrayList is skipped, so one name under two keys yields one tag.
     * i is the type: 0 setlist, 1 collection, 2 artist, 3 album, 4 genre, 5 key, 6 source type, 7
     * custom group, 8 composer, 9 signature, 10 year.
     */
    public static void addTagsFromMap(SongLibrary songLibrary, HashMap hashMap, String[] strArr, ColumnSpec column, int i, ArrayList arrayList, boolean z, boolean z2) {
        String[] strArrSplit;
        for (String str : strArr) {
            String str2 = (String) hashMap.get(str);
            if (str2 != null && str2.length() > 0) {
                if (str2.contains(";")) {
                    strArrSplit = str2.split(";");
                } else if (z2) {
                    strArrSplit = str2.split(",");
                } else {
                    strArrSplit = new String[]{str2};
                }
                for (String str3 : strArrSplit) {
                    if (str3.length() != 0) {
                        int size = arrayList.size();
                        int i2 = 0;
                        while (true) {
                            if (i2 < size) {
                                if (((SortableSongList) arrayList.get(i2)).toString().equals(str3)) {
                                    break;
                                }
                                i2++;
                            } else {
                                // A matching library tag is reused first. Only when none is found
                                // is one made: through songLibrary when z is set, otherwise as a
                                // standalone object (id -1 where the constructor takes one). Any
                                // other i leaves tag null and adds nothing.
                                SortableSongList tag = songLibrary.findGroup(column, str3, i);
                                if (tag == null) {
                                    if (z) {
                                        tag = songLibrary.createGroup(i, str3);
                                    } else if (i == 3) {
                                        tag = new AlbumListItem(-1, str3);
                                    } else if (i == 2) {
                                        tag = new Artist(-1, str3);
                                    } else if (i == 8) {
                                        tag = new ComposerItem(-1, str3);
                                    } else if (i == 7) {
                                        tag = new CustomGroupItem(-1, str3);
                                    } else if (i == 4) {
                                        tag = new GenreItem(-1, str3);
                                    } else if (i == 5) {
                                        tag = new Key(-1, str3);
                                    } else if (i == 9) {
                                        tag = new SignatureItem(-1, str3);
                                    } else if (i == 6) {
                                        tag = new SourceType(-1, str3);
                                    } else if (i == 0) {
                                        tag = new Setlist(str3);
                                    } else if (i == 1) {
                                        tag = new CollectionItem(str3);
                                    } else if (i == 10) {
                                        tag = new Year(-1, str3);
                                    }
                                }
                                if (tag != null && !arrayList.contains(tag)) {
                                    arrayList.add(tag);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills song fields and these lists from a metadata map like the one readDocumentMetadata
     * returns. Scalar fields are set only while the song has no value. Any exception silently
     * stops all remaining steps but keeps what was already applied.
     */
    public final void applyMetadata(SongLibrary songLibrary, Song song, HashMap hashMap, boolean z) {
        ColumnSpec column = GenreItem.COLUMNS;
        ArrayList arrayList = this.composers;
        ColumnSpec column2 = ComposerItem.COLUMNS;
        ArrayList arrayList2 = this.albums;
        ColumnSpec column3 = AlbumListItem.COLUMNS;
        ArrayList arrayList3 = this.genres;
        try {
            String str = (String) hashMap.get("Keywords");
            // Every occurrence of the current keywords is cut from the new text, and the remainder
            // is appended after ", ". For example, "rock" plus "jazz" gives "rock, jazz", and
            // identical text changes nothing. song.keywords must not be null.
            if (str != null && str.length() > 0 && !str.equals(song.keywords)) {
                if (song.keywords.length() > 0) {
                    str = str.replace(song.keywords, "");
                }
                if (str.length() > 0) {
                    if (song.keywords.length() > 0) {
                        song.keywords += ", " + str;
                    } else {
                        song.keywords = str;
                    }
                }
            }
            String str2 = song.sortTitle;
            if (str2 == null || str2.length() == 0) {
                // Keys are tried plain first, then xmpDM with a capital initial, then with a
                // lower-case one. Custom, custom2, duration and tempos follow the same order.
                String str3 = (String) hashMap.get("SortTitle");
                if (str3 == null || str3.length() == 0) {
                    str3 = (String) hashMap.get("xmpDM:SortTitle");
                }
                if (str3 == null || str3.length() == 0) {
                    str3 = (String) hashMap.get("xmpDM:sortTitle");
                }
                if (str3 != null && str3.length() > 0) {
                    song.sortTitle = str3;
                }
            }
            String str4 = song.custom;
            if (str4 == null || str4.length() == 0) {
                String str5 = (String) hashMap.get("Custom");
                if (str5 == null || str5.length() == 0) {
                    str5 = (String) hashMap.get("xmpDM:Custom");
                }
                if (str5 == null || str5.length() == 0) {
                    str5 = (String) hashMap.get("xmpDM:custom");
                }
                if (str5 != null && str5.length() > 0) {
                    song.custom = str5;
                }
            }
            String str6 = song.custom2;
            if (str6 == null || str6.length() == 0) {
                String str7 = (String) hashMap.get("Custom2");
                if (str7 == null || str7.length() == 0) {
                    str7 = (String) hashMap.get("xmpDM:Custom2");
                }
                if (str7 == null || str7.length() == 0) {
                    str7 = (String) hashMap.get("xmpDM:custom2");
                }
                if (str7 != null && str7.length() > 0) {
                    song.custom2 = str7;
                }
            }
            String[] strArr = {"Artist", "xmpDM:artist", "xmpDM:Artist"};
            ColumnSpec column4 = Artist.COLUMNS;
            ArrayList arrayList4 = this.artists;
            // Artists and composers pass false, so commas stay inside a name and only semicolons
            // separate names.
            addTagsFromMap(songLibrary, hashMap, strArr, column4, 2, arrayList4, z, false);
            addTagsFromMap(songLibrary, hashMap, new String[]{"Album", "xmpDM:album", "xmpDM:Album"}, column3, 3, arrayList2, z, true);
            addTagsFromMap(songLibrary, hashMap, new String[]{"Composer", "xmpDM:composer", "xmpDM:Composer"}, column2, 8, arrayList, z, false);
            addTagsFromMap(songLibrary, hashMap, new String[]{"Genre", "xmpDM:genre", "xmpDM:Genre"}, column, 4, arrayList3, z, true);
            addTagsFromMap(songLibrary, hashMap, new String[]{"Key", "xmpDM:key", "xmpDM:Key"}, Key.COLUMNS, 5, this.keys, z, true);
            addTagsFromMap(songLibrary, hashMap, new String[]{"Collection", "xmpDM:collection", "xmpDM:Collection"}, CollectionItem.COLUMNS, 1, this.collections, z, true);
            addTagsFromMap(songLibrary, hashMap, new String[]{"Setlist", "xmpDM:setlist", "xmpDM:Setlist"}, Setlist.COLUMNS, 0, this.setlists, z, true);
            addTagsFromMap(songLibrary, hashMap, new String[]{"Signature", "xmpDM:signature", "xmpDM:Signature"}, SignatureItem.COLUMNS, 9, this.signatures, z, true);
            addTagsFromMap(songLibrary, hashMap, new String[]{"CustomGroup", "xmpDM:customGroup", "xmpDM:CustomGroup"}, CustomGroupItem.COLUMNS, 7, this.customGroups, z, true);
            addTagsFromMap(songLibrary, hashMap, new String[]{"Year", "xmpDM:year", "xmpDM:Year"}, Year.COLUMNS, 10, this.years, z, true);
            addTagsFromMap(songLibrary, hashMap, new String[]{"SourceType", "xmpDM:sourceType", "xmpDM:SourceType"}, SourceType.COLUMNS, 6, this.sourceTypes, z, true);
            // An unparsable duration leaves 0.
            if (song.duration == 0) {
                String str8 = (String) hashMap.get("Duration");
                if (str8 == null || str8.length() == 0) {
                    str8 = (String) hashMap.get("xmpDM:Duration");
                }
                if (str8 == null || str8.length() == 0) {
                    str8 = (String) hashMap.get("xmpDM:duration");
                }
                if (str8 != null && str8.length() > 0) {
                    try {
                        song.duration = Integer.parseInt(str8);
                    } catch (Exception e) {
                    }
                }
            }
            // Each tempo is clamped to 10..280, so "5,300,120" adds 10, 280 and 120. Unparsable
            // pieces are skipped.
            if (song.tempos.size == 0) {
                String str9 = (String) hashMap.get("Tempos");
                if (str9 == null || str9.length() == 0) {
                    str9 = (String) hashMap.get("xmpDM:Tempos");
                }
                if (str9 == null || str9.length() == 0) {
                    str9 = (String) hashMap.get("xmpDM:tempos");
                }
                if (str9 != null && str9.length() > 0) {
                    String[] strArrSplit = str9.contains(";") ? str9.split(";") : str9.split(",");
                    for (String str11 : strArrSplit) {
                        try {
                            song.tempos.add(AppUtils.clampInt(Integer.parseInt(str11), 10, 280));
                        } catch (Exception e2) {
                        }
                    }
                }
            }
            // Author values join the composers after the Composer keys, and Books values join the
            // albums. Both are deduplicated by name against what is already there.
            if (hashMap.get("Author") != null) {
                addTagsFromMap(songLibrary, hashMap, new String[]{"Author"}, column2, 8, arrayList, z, false);
            }
            if (hashMap.get("Books") != null) {
                addTagsFromMap(songLibrary, hashMap, new String[]{"Books"}, column3, 3, arrayList2, z, true);
            }
            // Subject pieces are trimmed and always become genres.
            String str12 = (String) hashMap.get("Subject");
            if (str12 != null) {
                String[] strArrSplit2 = normalizeValue(str12, "Subject").split(",");
                for (String str13 : strArrSplit2) {
                    if (str13.length() > 0) {
                        String strTrim = str13.trim();
                        SortableSongList tag = songLibrary.findGroup(column, strTrim, 4);
                        if (tag == null) {
                            if (z) {
                                tag = songLibrary.createGroup(4, strTrim);
                            } else {
                                tag = new GenreItem(-1, strTrim);
                            }
                        }
                        if (tag != null && !arrayList3.contains((GenreItem) tag)) {
                            arrayList3.add((GenreItem) tag);
                        }
                    }
                }
            }
        } catch (Exception e3) {
        }
    }

    /**
     * Replaces rather than merges: each list is cleared before the snapshot's entries are added.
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
     * Returns an empty map for a null document. Names read through document.m are stored as given.
     * Names found in the XML from document.t are stored with an "xmpDM:" prefix. Every value
     * passes through normalizeValue, and empty results are dropped.
     */
    public static HashMap readDocumentMetadata(Document document) {
        String strReplace;
        HashMap map = new HashMap();
        if (document != null) {
            for (String str : new String[]{"Title", "Artist", "Album", "Keywords", "Composer", "Genre", "Books", "Collection", "Setlist", "Key", "Signature", "Year", "Subject", "Author", "Duration", "CustomGroup", "SourceType", "Custom", "Custom2", "Tempos", "SortTitle"}) {
                // A failure on one name skips only that name.
                try {
                    strReplace = document.m(str);
                    if (strReplace != null) {
                        String strNormalizeValue = normalizeValue(strReplace, str);
                        if (strNormalizeValue.length() > 0) {
                            map.put(str, strNormalizeValue);
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Any failure in the XML part, Error included, ends that part but keeps the entries
            // already collected.
            try {
                String strT = document.t();
                if (strT != null) {
                    // &lt; and &gt; are unescaped before parsing, so the text is read as markup.
                    InputSource inputSource = new InputSource(new StringReader(strT.replace("&lt;", "<").replace("&gt;", ">")));
                    org.w3c.dom.Document document2 = XmlPrefsReader.documentBuilderFactory().newDocumentBuilder().parse(inputSource);
                    XPath xPathNewXPath = XPathFactory.newInstance().newXPath();
                    for (String str2 : new String[]{"composer", "album", "artist", "genre", "key", "Composer", "Album", "Artist", "Genre", "Key", "Collection", "collection", "Setlist", "setlist", "signature", "Signature", "Year", "year", "Duration", "duration", "CustomGroup", "customGroup", "SourceType", "sourceType", "custom", "Custom", "custom2", "Custom2", "tempos", "Tempos", "SortTitle", "sortTitle"}) {
                        Node node = (Node) xPathNewXPath.compile(".//*/Description/" + str2).evaluate(document2, XPathConstants.NODE);
                        if (node != null) {
                            strReplace = node.getTextContent();
                        } else {
                            strReplace = null;
                        }
                        if (strReplace != null && strReplace.length() > 0) {
                            String strNormalizeValue = normalizeValue(strReplace, str2);
                            if (strNormalizeValue.length() > 0) {
                                map.put("xmpDM:" + str2, strNormalizeValue);
                            }
                        }
                    }
                    // For these five names only, a miss under Description is retried with an
                    // xmpDM-prefixed element anywhere in the document.
                    for (String str3 : new String[]{"composer", "album", "artist", "genre", "key"}) {
                        if (map.get("xmpDM:" + str3) == null) {
                            Node node = (Node) xPathNewXPath.compile(".//*[name()='xmpDM:" + str3 + "']").evaluate(document2, XPathConstants.NODE);
                            if (node != null) {
                                strReplace = node.getTextContent();
                            } else {
                                strReplace = null;
                            }
                            if (strReplace != null && strReplace.length() > 0) {
                                String strNormalizeValue2 = normalizeValue(strReplace, str3);
                                if (strNormalizeValue2.length() > 0) {
                                    map.put("xmpDM:" + str3, strNormalizeValue2);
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
     * A null array leaves the list unchanged.
     */
    public static void addAllNonNull(ArrayList arrayList, Object[] objArr) {
        if (objArr != null) {
            arrayList.addAll(Arrays.asList(objArr));
        }
    }

    /**
     * Turns newlines into the separator, splits, drops empty pieces and rejoins with commas. Under
     * Genre, "Rock; Pop\nJazz" gives "Rock,Pop,Jazz"; under Artist, "A, B\nC" gives "A, B,C". A
     * value that yields fewer than two pieces comes back trimmed.
     */
    public static String normalizeValue(String str, String str2) {
        Boolean bool = (Boolean) semicolonKeys.get(str2);
        boolean z2 = bool == null || !bool.booleanValue();
        String str3 = z2 ? str.contains(";") ? ";" : "," : ",";
        String strReplace = str.replace("\n", str3);
        if (singleValueKeys.get(str2) != null) {
            return strReplace.trim();
        }
        String[] strArrSplit = strReplace.split(str3);
        if (strArrSplit.length <= 1) {
            return strReplace.trim();
        }
        StringBuilder sb = new StringBuilder();
        for (String str4 : strArrSplit) {
            String str5;
            if (z2) {
                str5 = str4.trim();
            } else {
                // only trailing whitespace is removed here
                str5 = str4.replaceFirst("\\s++$", "");
            }
            if (str5.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(str5);
            }
        }
        return sb.toString();
    }

    /**
     * True only when all eleven lists are empty.
     */
    public final boolean isEmpty() {
        return this.albums.isEmpty() && this.artists.isEmpty() && this.collections.isEmpty() && this.composers.isEmpty() && this.customGroups.isEmpty() && this.genres.isEmpty() && this.keys.isEmpty() && this.setlists.isEmpty() && this.signatures.isEmpty() && this.sourceTypes.isEmpty() && this.years.isEmpty();
    }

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
     * Copies the song's arrays; a null array leaves its list empty. Setlists always start empty.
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
