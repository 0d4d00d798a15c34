package unnamed;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * An ordered list of Songs. Besides the source list, it keeps
 * a sorted and a shuffled presentation of the songs.
 *
 * Sort modes: 0 manual order, 1 number sort, 2 shuffled,
 * 3 and 4 sorted by date, 5 sorted by name.
 */
public abstract class SortableSongList implements BaseItem {
	/**
	 * the list's row id, -1 before it is stored
	 */
	public int id = -1;
	/**
	 * The song presentation (source)
	 */
	public ArrayList<Song> songs = new ArrayList<>();
	/**
	 * applied sort mode
	 */
	public int sortMode = 1;
	/**
	 * apply ascending or descending in some cases
	 */
	public boolean ascending = true;
	public long dateCreated = 0;
	public long lastModified = 0;
	/**
	 * The sorted song presentation
	 */
	public ArrayList<Song> sortedCache = null;
	/**
	 * The shuffled song presentation
	 */
	public ArrayList<Song> shuffledCache = null;
	public boolean changed = false;
	/** Set once the list's rows are deleted from the library. */
	public boolean deleted = false;

	public SortableSongList(int id) {
		this.id = id;
	}

	public abstract SortableSongList copy();

	/**
	 * Gets the displayable name of this list
	 *
	 * @param context - context
	 * @return - the list's name
	 */
	public abstract String getDisplayName(Context context);

	/**
	 * Sets the displayable name of this list
	 *
	 * @param name - the name to set
	 */
	public abstract void setDisplayName(String name);

	public abstract ColumnSpec getSource();

	public abstract int getTypeCode();

	/**
	 * Adds a list of songs to this list
	 *
	 * @param presentation list of songs to add
	 */
	public final void addSongs(ArrayList<Song> presentation) {
		if (presentation == null || presentation.size() == 0)
			return;

		int n = presentation.size();

		for (int s = 0; s < n; s++) {
			Song song = presentation.get(s);
			this.songs.add(song);
		}

		sortedCache = null;

		if (shuffledCache != null)
			shuffledCache.addAll(presentation);
	}

	/**
	 * Inserts a song at the provided index
	 *
	 * @param index
	 * @param song
	 */
	public void insertSong(int index, Song song) {
		if (index >= songs.size())
			songs.add(song);
		else
			songs.add(index, song);

		sortedCache = null;

		if (shuffledCache != null)
			shuffledCache.add(song);
	}

	/**
	 * Adds a new song entry to the end of this list
	 *
	 * @param song - the song entry to add
	 */
	public void addSong(Song song) {
		if (song == null)
			return;

		this.songs.add(song);

		sortedCache = null;

		if (shuffledCache != null)
			shuffledCache.add(song);
	}

	/**
	 * removes all songs
	 */
	public void clearSongs() {
		songs.clear();

		if (sortedCache != null)
			sortedCache.clear();

		if(shuffledCache != null)
			shuffledCache.clear();
	}

	/**
	 * Copies the songs and presentations of another list
	 *
	 * @param list The list to copy
	 */
	public final void copyFrom(SortableSongList list) {
		songs.clear();
		songs.addAll(list.songs);

		if (list.sortedCache == null) {
			sortedCache = null;
		} else {
			if (sortedCache == null)
				sortedCache = new ArrayList<>();

			sortedCache.clear();
			sortedCache.addAll(list.sortedCache);
		}

		if (list.shuffledCache == null) {
			shuffledCache = null;
		} else {
			if (shuffledCache == null)
				shuffledCache = new ArrayList<>();

			shuffledCache.clear();
			shuffledCache.addAll(list.shuffledCache);
		}
	}

	/**
	 * Builds the sorted presentation if it isn't cached
	 */
	public final void sortIfNeeded(TemplateFormatter formatter) {
		if (sortedCache == null) {
			if (sortMode == 1) {
				// Sort modes 0 and 2 need no sorted cache; mode 2 uses shuffledCache instead.
				TypedHolder holder = buildDisplayItems(formatter, false);
				holder.sortItems();
				sortedCache = AppUtils.collectTypedItems((ArrayList<LibraryListItem>)holder.value);
			}
			else if (sortMode == 3)
				sortByDate(formatter, true);
			else if (sortMode == 4)
				sortByDate(formatter, false);
			else if (sortMode == 5)
				sortByName(formatter);
		}
	}

	/**
	 * Gets a copy of the songs in the current presentation
	 *
	 * @return A list of songs
	 */
	public final ArrayList<Song> getSortedSongs(TemplateFormatter formatter) {
		// Make sure the shuffled list exists
		if (sortMode == 2){
			getCurrentList();
		}

		if (sortedCache == null) {
			if (sortMode == 1) {
				TypedHolder holder = buildDisplayItems(formatter, false);
				holder.sortItems();
				sortedCache = AppUtils.collectTypedItems((ArrayList<LibraryListItem>)holder.value);
			}
			else if (sortMode == 3)
				sortByDate(formatter, true);
			else if (sortMode == 4)
				sortByDate(formatter, false);
			else if(sortMode == 5)
				sortByName(formatter);
		}


		// Copied so callers can change the result without affecting the caches.
		ArrayList<Song> presentation = new ArrayList<>(getCurrentList());

		// Reverse the order for descending vs. ascending
		if (!ascending && sortMode == 0)
			Collections.reverse(presentation);

		return presentation;
	}

	/**
	 * gets the current, active list, based on sorting mode
	 * @return a list of songs
	 */
	public final ArrayList<Song> getCurrentList(){
		if(sortMode == 2){
			if(shuffledCache == null){
				shuffleList();
			}
			return shuffledCache;
		}
		if(sortMode == 1 || sortMode == 3 ||
				sortMode == 4 || sortMode == 5){
			// May be null if the sorted cache has not been built yet; callers should run
			// sortIfNeeded first.
			return sortedCache;
		}
		else{
			return songs;
		}
	}

	/**
	 * Counts the occurrences of a song in the list, stopping at two
	 *
	 * @param song The song to check
	 *
	 * @return The number of occurrences of the song, at most 2
	 */
	public final int countOccurrences(Song song) {
		int count = 0;
		for (Song other : this.songs) {
			// Compares by identity, not equals, so two equal but distinct songs count separately.
			if (other == song) {
				count++;

				// Stops early because callers only need to know zero, one or several.
				if (count > 1)
					break;
			}
		}

		return count;
	}

	/**
	 * Removes a song
	 *
	 * @param index - the index of the song in this list
	 * @return - the previous song at the specified index
	 */
	public Song removeSongAt(int index) {
		if (index < 0 || index >= this.songs.size())
			return null;

		Song song = this.songs.remove(index);

		sortedCache = null;

		if (song != null && shuffledCache != null)
			shuffledCache.remove(song);

		return song;
	}

	/**
	 * Removes the given song.
	 *
	 * @param song A reference to a song
	 *
	 * @return true if the song existed and was removed
	 */
	public boolean removeSong(Song song) {
		boolean ret = this.songs.remove(song);

		sortedCache = null;

		if (shuffledCache != null)
			shuffledCache.remove(song);

		return ret;
	}

	public final TypedHolder buildDisplayItems(TemplateFormatter formatter, boolean udateMetaData) {
		TypedHolder holder = new TypedHolder(4);
		holder.flag = ascending;

		int n = songs.size();
		Song song;
		boolean plain = formatter.isTitleOnly();
		LibraryListItem item;
		for (int i = 0; i < n; i++) {
			song = songs.get(i);
			if(udateMetaData){song.updateSortKey();}
			String name = formatter.render(song);
			item = new LibraryListItem(name, name, song, song.files.size() > 0, song.files.size() > 1);

			// Add the detail line when enabled or when the song has one
			if (!plain && AppFlags.showDetails || song.detail.length() > 0) {
				if (song.detail.length() > 0)
					item.detail = song.detail;

				item.showDetail();
			}

			holder.addItem(item);
		}

		return holder;
	}

	public final void shuffleList() {
		if (shuffledCache == null)
			shuffledCache = new ArrayList<>();
		else
			shuffledCache.clear();

		shuffledCache.addAll(songs);
		Collections.shuffle(shuffledCache);
	}

	public final void sortByDate(TemplateFormatter formatter, boolean modifiedDate) {
		TypedHolder holder = buildDisplayItems(formatter, false);

		// Get the sort fields
		Date date = new Date();
		DateFormat df = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]  -  ", LocaleSettings.getLocale());

		// Set the date string for each field
		ArrayList<LibraryListItem> items = (ArrayList<LibraryListItem>)holder.value;
		LibraryListItem item;
		for (int i = 0, n = items.size(); i < n; i++) {
			item = items.get(i);

			BaseItem data = item.data;
			if (data == null)
				continue;

			Song song = (Song)data;
			if (modifiedDate) {
				date.setTime(song.lastModified);
				// The timestamp prefix is written into the title, so sorted item titles show the
				// date ahead of the name.
				item.title = df.format(date).concat(item.title);
			}
			else {
				date.setTime(song.dateCreated);
				item.title = df.format(date).concat(item.title);
			}
		}

		Collections.sort(items, new DateSortComparator(this, modifiedDate));

		// Collect the songs from the sorted items
		sortedCache = AppUtils.collectTypedItems(items);
	}

	public final void sortByName(TemplateFormatter formatter) {
		TypedHolder holder = buildDisplayItems(formatter, true);
		Collections.sort((ArrayList<LibraryListItem>)holder.value, new NaturalOrderComparator(0, true, ascending));

		// Collect the songs from the sorted items
		sortedCache = AppUtils.collectTypedItems((ArrayList<LibraryListItem>)holder.value);
	}

	/**
	 * Moves a song within the source list
	 *
	 * @param fromIndex
	 * @param destPosition
	 * @return - true if the move was valid, false otherwise
	 */
	public final boolean moveSong(int fromIndex, int destPosition) {
		// Both indices must be valid and distinct; the caches are left unchanged.
		if (fromIndex == destPosition || fromIndex >= songs.size() || destPosition >= songs.size() || fromIndex < 0 || destPosition < 0)
			return false;

		Song song = songs.get(fromIndex);
		if (song == null)
			return false;

		songs.remove(fromIndex);
		songs.add(destPosition, song);

		return true;
	}

	public SortableSongList(){}
}
