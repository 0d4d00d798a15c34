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

/**
 * List adapter for songs. filteredItems is what gets shown, and captions must line up with it
 * one-to-one by position.
 */
public final class IndexListAdapter extends BaseAdapter {
    public WeakReference contextRef;
    public boolean checkable;
    public ArrayList items;
    public ArrayList filteredItems;
    public ArrayList captions;
    public SongImportDialog indexer;
    public LayoutInflater inflater;
    public ArrayList headers;
    public boolean showPages;
    public boolean showDetails;
    public ArrayList summaries;

    /**
     * Null or empty values are skipped, and entries are separated by ", ", e.g. "Key C, Custom x".
     */
    public final void appendField(StringBuilder sb, int labelId, String str) {
        if (str != null && str.length() > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(((Context) this.contextRef.get()).getString(labelId));
            sb.append(" ");
            sb.append(str);
        }
    }

    public final void appendItems(SortableSongList[] sortableSongListArr, StringBuilder sb, int i) {
        String str;
        SortableSongList[] sortableSongListArr2 = sortableSongListArr;
        if (sortableSongListArr2 != null && sortableSongListArr2.length > 0) {
            // The custom-group label is replaced by the user's group name plus ":" whenever that
            // name is not empty.
            if (i != R.string.custom_group || AppFlags.customGroupName.length() == 0) {
                str = ((Context) this.contextRef.get()).getString(i);
            } else {
                str = ListUtils.concat(AppFlags.customGroupName, ":");
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(str);
            sb.append(" ");
            int length = sortableSongListArr2.length;
            for (int i2 = 0; i2 < length; i2++) {
                sb.append(sortableSongListArr2[i2].toString());
                if (i2 < length - 1) {
                    sb.append(", ");
                }
            }
        }
    }

    @Override
    public final int getCount() {
        return this.filteredItems.size();
    }

    @Override
    public final Object getItem(int i) {
        Object obj;
        // The bound is checked against items, but the lookup uses filteredItems, which can be
        // shorter.
        if (i < 0 || i >= this.items.size()) {
            obj = null;
        } else {
            obj = this.filteredItems.get(i);
        }
        return obj;
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        IndexViewHolder holder;
        View view2 = view;
        int i2 = i;
        if (view2 == null) {
            view2 = this.inflater.inflate(R.layout.list_index_complex, viewGroup, false);
            holder = new IndexViewHolder();
            holder.checkBox = null;
            holder.title = null;
            holder.caption = null;
            holder.checkBox = (CheckBox) view2.findViewById(R.id.list_checkbox);
            holder.title = (TextView) view2.findViewById(R.id.list_complex_title);
            holder.caption = (TextView) view2.findViewById(R.id.list_complex_caption);
            view2.setTag(holder);
        } else {
            holder = (IndexViewHolder) view2.getTag();
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
        int[] rules = layoutParams.getRules();
        // Centres the title vertically only when no caption will appear (rule 15); otherwise the
        // centring is cleared so the caption fits beneath it.
        if ((this.showDetails || this.showPages) && ((String) this.captions.get(i2)).length() != 0) {
            if (rules != null && rules[15] == -1) {
                layoutParams.addRule(15, 0);
            }
        } else if (rules == null || rules[15] == 0) {
            layoutParams.addRule(15);
        }
        SelectableItem selectableItem2 = (SelectableItem) this.filteredItems.get(i2);
        if (selectableItem2 != null) {
            holder.title.setText(((Song) selectableItem2.value).title);
            if (this.showPages || this.showDetails) {
                holder.caption.setText((CharSequence) this.captions.get(i2));
                if (holder.caption.getVisibility() != 0) {
                    holder.caption.setVisibility(0);
                }
            } else if (holder.caption.getVisibility() != 8) {
                holder.caption.setVisibility(8);
            }
        }
        if (this.checkable) {
            if (!(holder.checkBox == null || selectableItem2 == null)) {
                holder.checkBox.setTag(selectableItem2);
                holder.checkBox.setChecked(selectableItem2.selected);
                if (holder.checkBox.getVisibility() != 0) {
                    holder.checkBox.setVisibility(0);
                }
            }
        } else if (!(holder.checkBox == null || holder.checkBox.getVisibility() == 8)) {
            holder.checkBox.setVisibility(8);
        }
        return view2;
    }

    /**
     * Rebuilds a summary for every item and a caption only for filtered items. This relies on
     * filteredItems keeping the same order as items.
     */
    public final void rebuildCaptions(boolean z, boolean z2) {
        ArrayList arrayList;
        boolean z3 = z;
        this.showPages = z3;
        boolean z4 = z2;
        this.showDetails = z4;
        this.summaries.clear();
        this.captions.clear();
        String string = ((Context) this.contextRef.get()).getString(R.string.pagesLabel);
        ArrayList arrayList2 = this.filteredItems;
        int size = arrayList2.size();
        int i = 0;
        int i2 = 0;
        for (Object next : this.items) {
            SelectableItem selectableItem = (SelectableItem) next;
            Song song = (Song) selectableItem.value;
            // Song details have to be loaded before the files and metadata below are read.
            song.ensureLoaded();
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            // Page info always comes from the song's first file, since i is reset to 0 on every
            // pass.
            PdfDocumentState b = (PdfDocumentState) song.files.get(i);
            if (this.showPages) {
                sb.append(string);
                sb.append(" ");
                sb.append((String) b.textBuffer.secondary);
                if (this.showDetails) {
                    sb.append("\n");
                }
            }
            if (this.showDetails) {
                appendItems(song.keys, sb2, R.string.keysLabel);
                appendItems(song.books, sb2, R.string.albumsLabel);
                appendItems(song.artists, sb2, R.string.artistsLabel);
                appendItems(song.composers, sb2, R.string.composersLabel);
                appendItems(song.genres, sb2, R.string.genresLabel);
                appendItems(song.customGroups, sb2, R.string.custom_group);
                appendItems(song.sourceTypes, sb2, R.string.sourcesLabel);
                appendItems(song.signatures, sb2, R.string.signaturesLabel);
                appendItems(song.years, sb2, R.string.yearsLabel);
                appendField(sb2, R.string.customLabel, song.custom);
                appendField(sb2, R.string.custom2Label, song.custom2);
                appendField(sb2, R.string.keywordsLabel, song.keywords);
                appendItems(song.collections, sb2, R.string.collectionsLabel);
                if (song.duration != 0) {
                    arrayList = arrayList2;
                    appendField(sb2, R.string.durationLabel, Clock.formatDuration(song.duration));
                } else {
                    arrayList = arrayList2;
                }
                if (song.rating > 0) {
                    appendField(sb2, R.string.ratingLabel, String.valueOf(song.rating));
                }
                int size2 = song.audioFiles.size();
                if (size2 > 0) {
                    if (sb2.length() > 0) {
                        sb2.append(", ");
                    }
                    sb2.append(((Context) this.contextRef.get()).getString(R.string.audioFilesLabel));
                    sb2.append(" ");
                    for (int i3 = 0; i3 < size2; i3++) {
                        if (i3 > 0) {
                            sb2.append(", ");
                        }
                        sb2.append(((AudioFile) song.audioFiles.get(i3)).getDisplayName());
                    }
                }
            } else {
                arrayList = arrayList2;
            }
            if (this.showPages || this.showDetails) {
                if (sb2.length() > 0) {
                    sb.append(sb2.toString());
                }
                this.summaries.add(sb.toString());
                // Walks filteredItems in step with items by object identity, so captions match
                // filteredItems index for index.
                if (i2 < size && arrayList.get(i2) == selectableItem) {
                    this.captions.add(sb.toString());
                    i2++;
                }
            }
            arrayList2 = arrayList;
            i = 0;
        }
    }
}
