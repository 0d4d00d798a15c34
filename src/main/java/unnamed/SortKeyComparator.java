/*
 * Orders several kinds of values, with the comparison picked by the mode given at construction:
 * natural order, files, cloud files, byte arrays, camera sizes, and library list items that wrap
 * bookmarks or songs. Item modes read the sort direction from global settings on every call, so
 * the order follows the current setting rather than its value at construction. Every library item
 * mode puts items with null data after the others. Modes 16, 18 and 19 also put empty keywords,
 * zero durations and zero difficulties last.
 */
package unnamed;

import android.media.MediaCodec;
import android.util.Size;

import java.io.File;
import java.util.Comparator;

import org.apache.commons.lang3.ClassUtils;

public final class SortKeyComparator implements Comparator {
    /**
     * Mode values 1, 4, 8, 11, 13, 14 and any value outside the listed cases fall through to the
     * default branch.
     */
    public final int mode;

    public SortKeyComparator(int mode) {
        this.mode = mode;
    }


    @Override
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0:
                // Both arguments are cast to Comparable, so a non-Comparable argument throws
                // ClassCastException.
                return ((Comparable) first).compareTo((Comparable) second);
            case 2: {
                boolean ascending;
                // Only non-null data is cast, to Bookmark in modes 2 and 3 and to Song in modes 15
                // to 20.
                LibraryListItem listItem = (LibraryListItem) first;
                LibraryListItem listItem2 = (LibraryListItem) second;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                // Modes 2 and 3 read ascendingFlags[11]; modes 15 to 20 read the song list's
                // direction, AppFlags.sortSongsAscending, instead.
                if (AppSettings.ascendingFlags[11]) {
                    ascending = true;
                } else {
                    ascending = false;
                }
                // The starting -1 is kept when only the second item's data is null, so the
                // non-null item sorts first. A null first data returns 1 without looking at the
                // second.
                int result = -1;
                if (entry == null) {
                    result = 1;
                } else if (entry2 != null) {
                    long firstModified = ((Bookmark) entry).lastModified;
                    long secondModified = ((Bookmark) entry2).lastModified;
                    if (firstModified == secondModified) {
                        result = 0;
                    } else {
                        if (firstModified < secondModified) {
                            result = -1;
                        } else if (firstModified > secondModified) {
                            result = 1;
                        }
                        // There are two negations: the result flips once when descending and
                        // always flips once more, so the net order is reversed only when ascending
                        // is true. Example with ascending true: times 100 and 200 give -1 and then
                        // 1, putting the more recently modified item first. With ascending false
                        // they end at -1, oldest first.
                        if (!ascending) {
                            result = -result;
                        }
                        result = -result;
                    }
                }
                return result;
            }
            case 3: {
                boolean ascending;
                LibraryListItem listItem = (LibraryListItem) first;
                LibraryListItem listItem2 = (LibraryListItem) second;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                if (AppSettings.ascendingFlags[11]) {
                    ascending = true;
                } else {
                    ascending = false;
                }
                int result = -1;
                if (entry == null) {
                    result = 1;
                } else if (entry2 != null) {
                    // Same steps as mode 2 on creation time, so with the flag set, later-created
                    // bookmarks come first.
                    long firstCreated = ((Bookmark) entry).dateCreated;
                    long secondCreated = ((Bookmark) entry2).dateCreated;
                    if (firstCreated == secondCreated) {
                        result = 0;
                    } else {
                        if (firstCreated < secondCreated) {
                            result = -1;
                        } else if (firstCreated > secondCreated) {
                            result = 1;
                        }
                        if (!ascending) {
                            result = -result;
                        }
                        result = -result;
                    }
                }
                return result;
            }
            case 5:
                return ((String) first).compareTo((String) second);
            case 6:
                // The arguments are swapped, so files with later modification times come first.
                return Long.compare(((File) second).lastModified(), ((File) first).lastModified());
            case 7:
                // The swapped arguments give reverse name order, Z before A, compared
                // case-sensitively.
                return ((File) second).getName().compareTo(((File) first).getName());
            case 9: {
                CloudFile cloudFile = (CloudFile) first;
                CloudFile cloudFile2 = (CloudFile) second;
                // A null first argument returns 1 without checking the second, and a null second
                // returns -1, so nulls go last.
                if (cloudFile == null) {
                    return 1;
                }
                if (cloudFile2 != null) {
                    return cloudFile.getName().compareTo(cloudFile2.getName());
                }
                return -1;
            }
            case 10: {
                byte[] bytes = (byte[]) first;
                byte[] bytes2 = (byte[]) second;
                int length = bytes.length;
                int length2 = bytes2.length;
                int i = 0;
                // Length decides first: a 3-byte array orders before a 5-byte one (3 - 5 = -2),
                // whatever the contents.
                if (!(length == length2)) {
                    return length - length2;
                }
                while (i < bytes.length) {
                    if (bytes[i] == bytes2[i]) {
                        i++;
                    } else {
                        // Arrays of equal length compare at the first differing position as signed
                        // bytes, so -1 orders before 1; the difference of two bytes always fits in
                        // an int.
                        return bytes[i] - bytes2[i];
                    }
                }
                return 0;
            }
            case 12: {
                Size size = (Size) first;
                Size size2 = (Size) second;
                // The products are computed in long because width times height can exceed the int
                // range, and signum reduces the result to -1, 0 or 1. E.g. 1920x1080 (2073600)
                // against 1280x720 (921600) gives 1.
                return Long.signum((((long) size.getWidth()) * ((long) size.getHeight())) - (((long) size2.getWidth()) * ((long) size2.getHeight())));
            }
            case 15: {
                boolean ascending;
                LibraryListItem listItem = (LibraryListItem) first;
                LibraryListItem listItem2 = (LibraryListItem) second;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                // Same double negation as modes 2 and 3, applied to song modification time: with
                // sortSongsAscending set, the most recently modified songs come first.
                if (AppFlags.sortSongsAscending) {
                    ascending = true;
                } else {
                    ascending = false;
                }
                int result = -1;
                if (entry == null) {
                    result = 1;
                } else if (entry2 != null) {
                    long firstModified = ((Song) entry).lastModified;
                    long secondModified = ((Song) entry2).lastModified;
                    if (firstModified == secondModified) {
                        result = 0;
                    } else {
                        if (firstModified < secondModified) {
                            result = -1;
                        } else if (firstModified > secondModified) {
                            result = 1;
                        }
                        if (!ascending) {
                            result = -result;
                        }
                        result = -result;
                    }
                }
                return result;
            }
            case 16: {
                LibraryListItem listItem = (LibraryListItem) first;
                LibraryListItem listItem2 = (LibraryListItem) second;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                // Null data on the first item returns 1, and on the second returns -1, before any
                // keywords are read.
                if (entry != null) {
                    if (entry2 == null) {
                        return -1;
                    }
                    // The song list's "Sort by Keywords" order.
                    String firstKeywords = ((Song) entry).keywords;
                    String secondKeywords = ((Song) entry2).keywords;
                    // Null keywords sort after non-null ones, then empty keywords after non-empty;
                    // the direction setting applies only when both have text.
                    if (firstKeywords != null || secondKeywords != null) {
                        if (firstKeywords == null) {
                            return 1;
                        }
                        if (secondKeywords == null) {
                            return -1;
                        }
                        int firstLength = firstKeywords.length();
                        int secondLength = secondKeywords.length();
                        if (firstLength != 0 || secondLength != 0) {
                            if (firstLength == 0) {
                                return 1;
                            }
                            if (secondLength == 0) {
                                return -1;
                            }
                            // The direction multiplies only the text comparison, so nulls and
                            // empty keywords stay at the end either way.
                            return (AppFlags.sortSongsAscending ? 1 : -1) * AppSettings.compareText(firstKeywords, secondKeywords);
                        }
                    }
                    // Reached when both keyword values are null or both are empty, which counts
                    // them as equal.
                    return 0;
                }
                return 1;
            }
            case 17: {
                LibraryListItem listItem = (LibraryListItem) first;
                LibraryListItem listItem2 = (LibraryListItem) second;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                int result;
                if (entry == null) {
                    return 1;
                }
                if (entry2 != null) {
                    boolean ascending;
                    if (AppFlags.sortSongsAscending) {
                        ascending = true;
                    } else {
                        ascending = false;
                    }
                    // Unlike the timestamp modes there is no extra negation: ascending puts lower
                    // ratings first, e.g. 3 against 5 gives -1, and descending turns that into 1.
                    int firstRating = ((Song) entry).rating;
                    int secondRating = ((Song) entry2).rating;
                    if (firstRating < secondRating) {
                        result = -1;
                    } else if (firstRating == secondRating) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                    return result * (ascending ? 1 : -1);
                }
                return -1;
            }
            case 18: {
                LibraryListItem listItem = (LibraryListItem) first;
                LibraryListItem listItem2 = (LibraryListItem) second;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                if (entry != null) {
                    if (entry2 == null) {
                        return -1;
                    }
                    int firstDuration = ((Song) entry).duration;
                    int secondDuration = ((Song) entry2).duration;
                    // A duration of 0 sorts as missing: two zeros are equal, and a zero sorts
                    // after any non-zero value in either direction. Trace: first 0 with second 120
                    // skips to the final return of 1; first 120 with second 0 returns -1.
                    if (firstDuration == 0 && secondDuration == 0) {
                        return 0;
                    }
                    if (firstDuration != 0) {
                        if (secondDuration == 0) {
                            return -1;
                        }
                        return (AppFlags.sortSongsAscending ? 1 : -1) * Integer.compare(firstDuration, secondDuration);
                    }
                }
                // Reached when the first data is null, or when its duration is zero and the other
                // is not.
                return 1;
            }
            case 19: {
                LibraryListItem listItem = (LibraryListItem) first;
                LibraryListItem listItem2 = (LibraryListItem) second;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                if (entry != null) {
                    if (entry2 == null) {
                        return -1;
                    }
                    // Difficulty follows the same rules as duration: zero sorts last in either
                    // direction, and only pairs of non-zero values use sortSongsAscending.
                    int firstDifficulty = ((Song) entry).difficulty;
                    int secondDifficulty = ((Song) entry2).difficulty;
                    if (firstDifficulty == 0 && secondDifficulty == 0) {
                        return 0;
                    }
                    if (firstDifficulty != 0) {
                        if (secondDifficulty == 0) {
                            return -1;
                        }
                        return (AppFlags.sortSongsAscending ? 1 : -1) * Integer.compare(firstDifficulty, secondDifficulty);
                    }
                }
                return 1;
            }
            case 20: {
                boolean ascending;
                LibraryListItem listItem = (LibraryListItem) first;
                LibraryListItem listItem2 = (LibraryListItem) second;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                if (AppFlags.sortSongsAscending) {
                    ascending = true;
                } else {
                    ascending = false;
                }
                int result = -1;
                if (entry == null) {
                    result = 1;
                } else if (entry2 != null) {
                    // Same as mode 15 on creation time: with sortSongsAscending set, the newest
                    // songs come first.
                    long firstCreated = ((Song) entry).dateCreated;
                    long secondCreated = ((Song) entry2).dateCreated;
                    if (firstCreated == secondCreated) {
                        result = 0;
                    } else {
                        if (firstCreated < secondCreated) {
                            result = -1;
                        } else if (firstCreated > secondCreated) {
                            result = 1;
                        }
                        if (!ascending) {
                            result = -result;
                        }
                        result = -result;
                    }
                }
                return result;
            }
            default:
                // Only the first argument is cast to Comparable; the second is passed as it is.
                return ((Comparable) first).compareTo(second);
        }
    }
}
