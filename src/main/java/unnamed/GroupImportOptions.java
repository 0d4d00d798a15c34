/*
 * Bundles the import settings dialog, the context, the application and a kind value with a fresh
 * TagLists. Each of the TagLists lists is also exposed as its own field. Callers can fill either
 * these fields or tags, since both name the same lists.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * The groups an import puts its songs into (setlists, collections, artists, ...), one list per
 * group type, held as the TagLists the import takes.
 */
public final class GroupImportOptions {
    public final ImportSettingsDialog dialog;
    public final Context context;
    public final SheetsApplication app;
    public final int kind;
    public final TagLists tags = new TagLists();
    /**
     * These initialisers run after tags is set, because fields initialise in declaration order.
     * Each one holds the list that tags had at that moment.
     */
    public final ArrayList setlists = this.tags.setlists;
    public final ArrayList collections = this.tags.collections;
    public final ArrayList artists = this.tags.artists;
    public final ArrayList albums = this.tags.albums;
    public final ArrayList genres = this.tags.genres;
    public final ArrayList keys = this.tags.keys;
    public final ArrayList sourceTypes = this.tags.sourceTypes;
    public final ArrayList customGroups = this.tags.customGroups;
    public final ArrayList composers = this.tags.composers;
    public final ArrayList signatures = this.tags.signatures;
    public final ArrayList years = this.tags.years;

    public GroupImportOptions(ImportSettingsDialog dialog, Context context, SheetsApplication app, int kind) {
        this.dialog = dialog;
        this.context = context;
        this.app = app;
        this.kind = kind;
    }
}
