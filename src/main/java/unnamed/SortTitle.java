/*
 * Base for items sorted by title: subclasses supply the raw title, and updateSortKey turns it into
 * a cached sort key through toSortKey. The cache records the raw title and the two AppFlags
 * settings that were in use, so the key is rebuilt only when one of them changes. reset clears all
 * four fields.
 */
package unnamed;

import java.text.Normalizer;

public abstract class SortTitle implements BaseItem {
    public String cleanName = "";
    public String rawName = "";
    public boolean usedArticles = false;
    public boolean usedNormalization = false;

    public abstract String getRawTitle();

    public static String toSortKey(String input) {
        // Empty input returns at once and skips normalization.
        if (input.length() == 0) {
            return "";
        }
        String temp = input;
        int len = input.length();
        int start = -1;
        for (int i = 0; i < len; i++) {
            char c = input.charAt(i);
            // Only the first non-whitespace character is checked; a '(' there marks a leading
            // group to drop.
            if (!Character.isWhitespace(c)) {
                if (c == '(') {
                    start = i;
                }
                break;
            }
        }
        // Keeps any leading whitespace, skips the balanced group and the whitespace after it, and
        // appends the rest; e.g. " (Live) Hey Jude" gives " Hey Jude". An unclosed group, or a
        // group with nothing around it such as "(Intro)", leaves the input unchanged.
        if (start >= 0) {
            StringBuilder sb = new StringBuilder(len);
            int i;
            for (i = 0; i < start; i++) {
                sb.append(input.charAt(i));
            }
            i = start + 1;
            int parenCount = 1;
            while (i < len) {
                char currentChar = input.charAt(i);
                if (currentChar == '(') {
                    parenCount++;
                } else if (currentChar == ')') {
                    parenCount--;
                    if (parenCount == 0) {
                        i++;
                        while (i < len && Character.isWhitespace(input.charAt(i))) {
                            i++;
                        }
                        if (i < len) {
                            sb.append(input.substring(i));
                        }
                        if (sb.length() == 0) {
                            break;
                        }
                        temp = sb.toString();
                        break;
                    }
                }
                i++;
            }
        }
        String result = AppUtils.normalizeText(temp, AppFlags.normalizeCharacters);
        // NFC is applied only when normalizeText was told not to normalize characters.
        if (!AppFlags.normalizeCharacters) {
            result = Normalizer.normalize(result, Normalizer.Form.NFC);
        }
        if (AppFlags.enableSortIgnore && AppFlags.ignoredArticles != null) {
            // Articles are tested in list order against the shrinking result, so more than one can
            // be removed. A match must be shorter than the title; e.g. an article "The " turns
            // "The Beatles" into "Beatles".
            for (String article : AppFlags.ignoredArticles) {
                int articleLen = article.length();
                if (result.length() > articleLen && result.substring(0, articleLen).equalsIgnoreCase(article)) {
                    result = result.substring(articleLen);
                }
            }
            // A lone remaining apostrophe is kept.
            if (result.length() > 1 && result.charAt(0) == '\'') {
                result = result.substring(1);
            }
        }
        return result;
    }

    @Override
    public final void reset() {
        cleanName = "";
        rawName = "";
        usedArticles = false;
        usedNormalization = false;
    }

    @Override
    public final String getSortKey() {
        return cleanName;
    }

    @Override
    public void updateSortKey() {
        String name = getRawTitle();
        // The key is rebuilt only when the title or either flag differs from the values recorded
        // at the last rebuild.
        if (!name.equals(rawName) || usedArticles != AppFlags.enableSortIgnore || usedNormalization != AppFlags.normalizeCharacters) {
            cleanName = toSortKey(name);
            rawName = name;
            usedArticles = AppFlags.enableSortIgnore;
            usedNormalization = AppFlags.normalizeCharacters;
        }
    }
}
