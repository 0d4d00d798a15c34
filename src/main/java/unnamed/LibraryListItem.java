/*
 * Library rows sort and group by keys derived from their text. getLabel gives the title's sort
 * key, and compareTo orders rows by that key through AppFlags.compareText. The key getters take
 * the first character, upper-cased, of that sort key, and the section getters take it from the raw
 * trimmed text instead.
 */
package unnamed;

/**
 * One row of a library list: a title and caption line for a song, group, setlist or bookmark
 * (data), or a section/header row when data is null.
 */
public class LibraryListItem implements Comparable {
    public String title;
    public String caption;
    public BaseItem data;
    public boolean hasMusic;
    public boolean hasMusicVariant;
    public boolean checked = false;
    public String detail = "";
    public String count = "";
    public boolean showCount = false;
    public int index = -1;

    public LibraryListItem(String title, String caption, BaseItem data, boolean hasMusic, boolean hasMusicVariant) {
        this.title = title;
        this.caption = caption;
        this.data = data;
        this.hasMusic = hasMusic;
        this.hasMusicVariant = hasMusicVariant;
    }

    // The title as it sorts: prefixes, articles and accents dropped as the sort settings say.
    public String getLabel() {
        return SortTitle.toSortKey(title);
    }

    // The letter an alphabet section or index entry files the row under.
    public String getTitleKey() {
        return firstLetter(getLabel());
    }

    public String getCaptionKey() {
        return firstLetter(SortTitle.toSortKey(caption));
    }

    // Section name used when the key is already taken by another section: the letter as written.
    public String getTitleSection() {
        // Uses the title as typed, only trimmed, without the sort-key step that getTitleKey
        // applies.
        return firstLetter(title.trim());
    }

    public String getCaptionSection() {
        return firstLetter(caption.trim());
    }

    // Adds the detail line (subtitle, notes) under the caption.
    public void showDetail() {
        if (detail.length() > 0) {
            // Appends detail on a new line, or uses detail alone when the caption is empty; each
            // call appends again, so calling twice repeats the detail.
            caption = caption.length() > 0 ? caption + "\n" + detail : detail;
        }
    }

    static String firstLetter(String text) {
        if (text.length() == 0) {
            return "";
        }
        // offsetByCodePoints takes one whole code point, so a surrogate pair is not split in half;
        // upper-casing follows the device's default locale.
        return text.substring(0, text.offsetByCodePoints(0, 1)).toUpperCase(java.util.Locale.getDefault());
    }

    @Override
    public int compareTo(Object other) {
        // Casts without a check, so comparing against anything but a LibraryListItem throws
        // ClassCastException.
        return AppFlags.compareText(getLabel(), ((LibraryListItem) other).getLabel());
    }

    @Override
    public String toString() {
        return title;
    }
}
