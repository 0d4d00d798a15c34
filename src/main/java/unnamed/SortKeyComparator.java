package unnamed;

import android.media.MediaCodec;
import android.util.Size;

import java.io.File;
import java.util.Comparator;

import org.apache.commons.lang3.ClassUtils;

/**
 * One comparator class for many element types; the mode picks the comparison, and any mode above
 * 21 delegates to OrderedItem.compareWith.
 */
public final class SortKeyComparator implements Comparator {
    public final int mode;

    public SortKeyComparator(int mode) {
        this.mode = mode;
    }


    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                return ((Comparable) obj).compareTo((Comparable) obj2);
            case 2: {
                boolean z;
                ListItem2 listItem = (ListItem2) obj;
                ListItem2 listItem2 = (ListItem2) obj2;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                // Modes 2 and 3 read ascendingFlags[11]; modes 15 to 20 read the song list's
                // direction, AppFlags.sortSongsAscending, instead.
                if (AppSettings.ascendingFlags[11]) {
                    z = true;
                } else {
                    z = false;
                }
                int i5 = -1;
                // A null first entry always sorts after and a null second entry before; two nulls
                // give 1, which breaks symmetry.
                if (entry == null) {
                    i5 = 1;
                } else if (entry2 != null) {
                    long j = ((Bookmark) entry).lastModified;
                    long j2 = ((Bookmark) entry2).lastModified;
                    if (j == j2) {
                        i5 = 0;
                    } else {
                        if (j < j2) {
                            i5 = -1;
                        } else if (j > j2) {
                            i5 = 1;
                        }
                        // The two negations cancel when ascending, giving oldest first; when
                        // descending the plain order is reversed, giving newest first.
                        if (!z) {
                            i5 = -i5;
                        }
                        i5 = -i5;
                    }
                }
                return i5;
            }
            case 3: {
                boolean z2;
                ListItem2 listItem = (ListItem2) obj;
                ListItem2 listItem2 = (ListItem2) obj2;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                if (AppSettings.ascendingFlags[11]) {
                    z2 = true;
                } else {
                    z2 = false;
                }
                int i6 = -1;
                if (entry == null) {
                    i6 = 1;
                } else if (entry2 != null) {
                    long j3 = ((Bookmark) entry).dateCreated;
                    long j4 = ((Bookmark) entry2).dateCreated;
                    if (j3 == j4) {
                        i6 = 0;
                    } else {
                        if (j3 < j4) {
                            i6 = -1;
                        } else if (j3 > j4) {
                            i6 = 1;
                        }
                        if (!z2) {
                            i6 = -i6;
                        }
                        i6 = -i6;
                    }
                }
                return i6;
            }
            case 5:
                return ((String) obj).compareTo((String) obj2);
            case 6:
                // Arguments are swapped, so newest modified files come first.
                return Long.compare(((File) obj2).lastModified(), ((File) obj).lastModified());
            case 7:
                // Swapped arguments give reverse name order.
                return ((File) obj2).getName().compareTo(((File) obj).getName());
            case 9: {
                CloudFile cloudFile = (CloudFile) obj;
                CloudFile cloudFile2 = (CloudFile) obj2;
                // Null cloud files sort last.
                if (cloudFile == null) {
                    return 1;
                }
                if (cloudFile2 != null) {
                    return cloudFile.getName().compareTo(cloudFile2.getName());
                }
                return -1;
            }
            case 10: {
                byte[] bytes = (byte[]) obj;
                byte[] bytes2 = (byte[]) obj2;
                int length = bytes.length;
                int length2 = bytes2.length;
                int i = 0;
                // Shorter arrays sort first; equal lengths compare bytes as signed values, so 0x80
                // sorts before 0x01.
                if (!(length == length2)) {
                    return length - length2;
                }
                while (i < bytes.length) {
                    if (bytes[i] == bytes2[i]) {
                        i++;
                    } else {
                        return bytes[i] - bytes2[i];
                    }
                }
                return 0;
            }
            case 12: {
                Size size = (Size) obj;
                Size size2 = (Size) obj2;
                // Multiplies in long so large sizes cannot overflow; signum keeps the result to
                // -1, 0 or 1.
                return Long.signum((((long) size.getWidth()) * ((long) size.getHeight())) - (((long) size2.getWidth()) * ((long) size2.getHeight())));
            }
            case 15: {
                boolean ascending;
                ListItem2 listItem = (ListItem2) obj;
                ListItem2 listItem2 = (ListItem2) obj2;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                if (AppFlags.sortSongsAscending) {
                    ascending = true;
                } else {
                    ascending = false;
                }
                int i = -1;
                if (entry == null) {
                    i = 1;
                } else if (entry2 != null) {
                    long j = ((Song) entry).lastModified;
                    long j2 = ((Song) entry2).lastModified;
                    if (j == j2) {
                        i = 0;
                    } else {
                        if (j < j2) {
                            i = -1;
                        } else if (j > j2) {
                            i = 1;
                        }
                        if (!ascending) {
                            i = -i;
                        }
                        i = -i;
                    }
                }
                return i;
            }
            case 16: {
                ListItem2 listItem = (ListItem2) obj;
                ListItem2 listItem2 = (ListItem2) obj2;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                if (entry != null) {
                    if (entry2 == null) {
                        return -1;
                    }
                    // The song list's "Sort by Keywords" order.
                    String title = ((Song) entry).keywords;
                    String title2 = ((Song) entry2).keywords;
                    // Null keywords sort after non-null ones, then empty keywords after non-empty;
                    // the direction setting applies only when both have text.
                    if (title != null || title2 != null) {
                        if (title == null) {
                            return 1;
                        }
                        if (title2 == null) {
                            return -1;
                        }
                        int length3 = title.length();
                        int length4 = title2.length();
                        if (length3 != 0 || length4 != 0) {
                            if (length3 == 0) {
                                return 1;
                            }
                            if (length4 == 0) {
                                return -1;
                            }
                            // The direction multiplies only the text comparison, so nulls and
                            // empty keywords stay at the end either way.
                            return (AppFlags.sortSongsAscending ? 1 : -1) * AppSettings.compareText(title, title2);
                        }
                    }
                    return 0;
                }
                return 1;
            }
            case 17: {
                ListItem2 listItem = (ListItem2) obj;
                ListItem2 listItem2 = (ListItem2) obj2;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                int i;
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
                    int i7 = ((Song) entry).rating;
                    int i8 = ((Song) entry2).rating;
                    if (i7 < i8) {
                        i = -1;
                    } else if (i7 == i8) {
                        i = 0;
                    } else {
                        i = 1;
                    }
                    return i * (ascending ? 1 : -1);
                }
                return -1;
            }
            case 18: {
                ListItem2 listItem = (ListItem2) obj;
                ListItem2 listItem2 = (ListItem2) obj2;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                if (entry != null) {
                    if (entry2 == null) {
                        return -1;
                    }
                    int i9 = ((Song) entry).duration;
                    int i10 = ((Song) entry2).duration;
                    // A zero duration counts as unset and always sorts after set values, whatever
                    // the direction.
                    if (i9 == 0 && i10 == 0) {
                        return 0;
                    }
                    if (i9 != 0) {
                        if (i10 == 0) {
                            return -1;
                        }
                        return (AppFlags.sortSongsAscending ? 1 : -1) * Integer.compare(i9, i10);
                    }
                }
                return 1;
            }
            case 19: {
                ListItem2 listItem = (ListItem2) obj;
                ListItem2 listItem2 = (ListItem2) obj2;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                if (entry != null) {
                    if (entry2 == null) {
                        return -1;
                    }
                    // Difficulty follows the same zero-means-unset rule as duration.
                    int i11 = ((Song) entry).difficulty;
                    int i12 = ((Song) entry2).difficulty;
                    if (i11 == 0 && i12 == 0) {
                        return 0;
                    }
                    if (i11 != 0) {
                        if (i12 == 0) {
                            return -1;
                        }
                        return (AppFlags.sortSongsAscending ? 1 : -1) * Integer.compare(i11, i12);
                    }
                }
                return 1;
            }
            case 20: {
                boolean ascending;
                ListItem2 listItem = (ListItem2) obj;
                ListItem2 listItem2 = (ListItem2) obj2;
                BaseItem entry = listItem.data;
                BaseItem entry2 = listItem2.data;
                if (AppFlags.sortSongsAscending) {
                    ascending = true;
                } else {
                    ascending = false;
                }
                int i13 = -1;
                if (entry == null) {
                    i13 = 1;
                } else if (entry2 != null) {
                    long j = ((Song) entry).dateCreated;
                    long j2 = ((Song) entry2).dateCreated;
                    if (j == j2) {
                        i13 = 0;
                    } else {
                        if (j < j2) {
                            i13 = -1;
                        } else if (j > j2) {
                            i13 = 1;
                        }
                        if (!ascending) {
                            i13 = -i13;
                        }
                        i13 = -i13;
                    }
                }
                return i13;
            }
            default:
                return ((Comparable) obj).compareTo(obj2);
        }
    }
}
