/*
 * List adapter that shows songs as rows with a title, an optional caption and an optional
 * checkbox, over a full item list and a filtered subset of it. rebuildCaptions walks every item
 * and builds a pages line and a comma-separated details string for each song. It stores them in
 * summaries, one per item, and in captions, one per filtered item. getView reads captions by
 * position, so captions must be rebuilt after filteredItems changes and before rows are drawn with
 * pages or details on. Labels come from string resources through a weakly held Context.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IndexListAdapter extends BaseAdapter {
    /**
     * Held weakly so the adapter does not keep the Context alive; every label lookup dereferences
     * it.
     */
    public WeakReference contextRef;
    public boolean checkable;
    /**
     * Full list of SelectableItem whose values are Song; filteredItems holds the shown subset in
     * the same relative order, which rebuildCaptions relies on.
     */
    public ArrayList items;
    public ArrayList filteredItems;
    /**
     * One caption per filtered position, parallel to filteredItems; empty while neither pages nor
     * details are shown.
     */
    public ArrayList captions;
    public SongImportDialog indexer;
    public LayoutInflater inflater;
    public ArrayList headers;
    public boolean showPages;
    public boolean showDetails;
    /**
     * One text per entry of items, filled only when pages or details are shown.
     */
    public ArrayList summaries;

    /**
     * Appends "label value", with a ", " separator when sb already has text; a null or empty value
     * adds nothing, so absent fields leave no dangling comma.
     */
    public final void appendField(StringBuilder sb, int labelId, String value) {
        if (value != null && value.length() > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(((Context) this.contextRef.get()).getString(labelId));
            sb.append(" ");
            sb.append(value);
        }
    }

    /**
     * Appends the label, then every entry's toString joined with ", ", e.g. keys C and G give
     * "<keys label> C, G"; a null or empty array adds nothing.
     */
    public final void appendItems(SortableSongList[] lists, StringBuilder sb, int labelId) {
        String label;
        SortableSongList[] shownLists = lists;
        if (shownLists != null && shownLists.length > 0) {
            // The custom group label is replaced by the user-set group name plus a colon when that
            // name is non-empty; every other label comes from resources.
            if (labelId != R.string.custom_group || AppFlags.customGroupName.length() == 0) {
                label = ((Context) this.contextRef.get()).getString(labelId);
            } else {
                label = ListUtils.concat(AppFlags.customGroupName, ":");
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(label);
            sb.append(" ");
            int length = shownLists.length;
            for (int index = 0; index < length; index++) {
                sb.append(shownLists[index].toString());
                if (index < length - 1) {
                    sb.append(", ");
                }
            }
        }
    }

    /**
     * Counts filtered rows only, so list positions index filteredItems.
     */
    @Override
    public final int getCount() {
        return this.filteredItems.size();
    }

    /**
     * Positions below 0, or not below items.size(), give null; all others read filteredItems.
     */
    @Override
    public final Object getItem(int position) {
        Object item;
        if (position < 0 || position >= this.items.size()) {
            item = null;
        } else {
            item = this.filteredItems.get(position);
        }
        return item;
    }

    /**
     * The position doubles as the row id, so an item's id changes when filtering moves it.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the holder kept in the row tag when a recycled view is passed in; otherwise inflates
     * the row and caches its three child views.
     */
    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        IndexViewHolder holder;
        View row = view;
        int index = position;
        if (row == null) {
            row = this.inflater.inflate(R.layout.list_index_complex, parent, false);
            holder = new IndexViewHolder();
            holder.checkBox = null;
            holder.title = null;
            holder.caption = null;
            holder.checkBox = (CheckBox) row.findViewById(R.id.list_checkbox);
            holder.title = (TextView) row.findViewById(R.id.list_complex_title);
            holder.caption = (TextView) row.findViewById(R.id.list_complex_caption);
            row.setTag(holder);
        } else {
            holder = (IndexViewHolder) row.getTag();
        }
        // Rule 15 is RelativeLayout.CENTER_VERTICAL, where -1 means set and 0 cleared: a title
        // with a non-empty caption below it is uncentred, otherwise it is centred.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
        int[] rules = layoutParams.getRules();
        // The flag test comes first, so captions, which is empty when both flags are off, is never
        // read then.
        if ((this.showDetails || this.showPages) && ((String) this.captions.get(index)).length() != 0) {
            if (rules != null && rules[15] == -1) {
                layoutParams.addRule(15, 0);
            }
        } else if (rules == null || rules[15] == 0) {
            layoutParams.addRule(15);
        }
        SelectableItem item = (SelectableItem) this.filteredItems.get(index);
        if (item != null) {
            holder.title.setText(((Song) item.value).title);
            if (this.showPages || this.showDetails) {
                holder.caption.setText((CharSequence) this.captions.get(index));
                // Visibility 0 is VISIBLE and 8 is GONE; each is set only when it differs from the
                // current value.
                if (holder.caption.getVisibility() != 0) {
                    holder.caption.setVisibility(0);
                }
            } else if (holder.caption.getVisibility() != 8) {
                holder.caption.setVisibility(8);
            }
        }
        // The checkbox carries its item as tag and mirrors item.selected; when the adapter is not
        // checkable it is hidden.
        if (this.checkable) {
            if (!(holder.checkBox == null || item == null)) {
                holder.checkBox.setTag(item);
                holder.checkBox.setChecked(item.selected);
                if (holder.checkBox.getVisibility() != 0) {
                    holder.checkBox.setVisibility(0);
                }
            }
        } else if (!(holder.checkBox == null || holder.checkBox.getVisibility() == 8)) {
            holder.checkBox.setVisibility(8);
        }
        return row;
    }

    /**
     * Stores both flags, then rebuilds summaries and captions from scratch in one pass over items.
     */
    public final void rebuildCaptions(boolean withPages, boolean withDetails) {
        ArrayList arrayList;
        this.showPages = withPages;
        this.showDetails = withDetails;
        this.summaries.clear();
        this.captions.clear();
        String pagesText = ((Context) this.contextRef.get()).getString(R.string.pagesLabel);
        ArrayList arrayList2 = this.filteredItems;
        int size = arrayList2.size();
        int fileIndex = 0;
        int filteredIndex = 0;
        // Merge walk: filteredIndex advances only when the current item is, by identity, the next
        // filtered one, e.g. items [A,B,C] with filtered [A,C] give three summaries and captions
        // for A and C.
        for (Object next : this.items) {
            SelectableItem selectableItem = (SelectableItem) next;
            Song song = (Song) selectableItem.value;
            // Each song needs at least one file, since its first file is fetched on every pass
            // whatever the flags.
            song.ensureLoaded();
            StringBuilder sb = new StringBuilder();
            StringBuilder details = new StringBuilder();
            // Page info always comes from the song's first file, since fileIndex is reset to 0 on every
            // pass.
            PdfDocumentState firstFile = (PdfDocumentState) song.files.get(fileIndex);
            // Pages text is the label plus the first file's page text, followed by a newline when
            // details follow.
            if (this.showPages) {
                sb.append(pagesText);
                sb.append(" ");
                sb.append((String) firstFile.textBuffer.secondary);
                if (this.showDetails) {
                    sb.append("\n");
                }
            }
            // Details list the metadata groups in this fixed order, each separated from the
            // previous by a comma; duration and rating are skipped when zero.
            if (this.showDetails) {
                appendItems(song.keys, details, R.string.keysLabel);
                appendItems(song.books, details, R.string.albumsLabel);
                appendItems(song.artists, details, R.string.artistsLabel);
                appendItems(song.composers, details, R.string.composersLabel);
                appendItems(song.genres, details, R.string.genresLabel);
                appendItems(song.customGroups, details, R.string.custom_group);
                appendItems(song.sourceTypes, details, R.string.sourcesLabel);
                appendItems(song.signatures, details, R.string.signaturesLabel);
                appendItems(song.years, details, R.string.yearsLabel);
                appendField(details, R.string.customLabel, song.custom);
                appendField(details, R.string.custom2Label, song.custom2);
                appendField(details, R.string.keywordsLabel, song.keywords);
                appendItems(song.collections, details, R.string.collectionsLabel);
                if (song.duration != 0) {
                    arrayList = arrayList2;
                    appendField(details, R.string.durationLabel, Clock.formatDuration(song.duration));
                } else {
                    arrayList = arrayList2;
                }
                if (song.rating > 0) {
                    appendField(details, R.string.ratingLabel, String.valueOf(song.rating));
                }
                // Audio files form one labelled group, with their display names joined by ", ".
                int audioCount = song.audioFiles.size();
                if (audioCount > 0) {
                    if (details.length() > 0) {
                        details.append(", ");
                    }
                    details.append(((Context) this.contextRef.get()).getString(R.string.audioFilesLabel));
                    details.append(" ");
                    for (int audioIndex = 0; audioIndex < audioCount; audioIndex++) {
                        if (audioIndex > 0) {
                            details.append(", ");
                        }
                        details.append(((AudioFile) song.audioFiles.get(audioIndex)).getDisplayName());
                    }
                }
            } else {
                arrayList = arrayList2;
            }
            // With both flags off nothing is stored, so summaries and captions stay empty.
            if (this.showPages || this.showDetails) {
                if (details.length() > 0) {
                    sb.append(details.toString());
                }
                this.summaries.add(sb.toString());
                if (filteredIndex < size && arrayList.get(filteredIndex) == selectableItem) {
                    this.captions.add(sb.toString());
                    filteredIndex++;
                }
            }
            // arrayList and arrayList2 always refer to filteredItems; the assignment just carries
            // it into the next pass.
            arrayList2 = arrayList;
            fileIndex = 0;
        }
    }
}
