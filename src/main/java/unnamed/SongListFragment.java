/*
 * Builds and runs the song library tab: it lays out the song list in the order chosen by
 * AppFlags.sortSongsBy, tracks the rows checked for export, and hands the shown songs to the
 * navigator as a playlist when a song is opened. refreshSelection drives each rebuild. It calls
 * populateList, which picks a builder by sort type and sets a new adapter on the ListView, then
 * reads that adapter back to wire its listener and fill the alphabet index. The shown row count is
 * kept in shownCount and reused by onSelectionChanged. The sort flags are global static state, so
 * a change to them shows in the list only after refreshSelection and in the menu label only after
 * updateSortLabel.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.quabevel.mobilesheetsfree.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Song library tab. Keeps the list adapter, the alphabet index (shown only for sort type 0) and
 * the sort menu item in step with AppFlags.sortSongsBy and AppFlags.sortSongsAscending.
 */
public class SongListFragment extends BaseSongListFragment implements SearchResultListener, GroupSelectionListener, SongListCallbacks
{
	/**
	 * Set by refreshSelection from whatever adapter populateList installed, either a SongAdapter
	 * or a GroupAdapter. It stays null until the first refresh finds a BaseSongAdapter, and most
	 * methods below dereference it directly.
	 */
	public BaseSongAdapter songAdapter;
	/**
	 * Created in setupAdapter. refreshSelection and onCountChanged use it without a null check, so
	 * setupAdapter has to run before them.
	 */
	public AlphabetList alphabetIndexer = null;
    /**
     * Cached by onPrepareMenu; updateSortLabel dereferences it, so the menu has to be prepared
     * first.
     */
    public ActionMenuItem sortMenuItem = null;

	/**
	 * Rebuilds the list for the current sort and returns the item count it built. This is also
	 * stored as shownCount. The tab title is updated only when that count changes.
	 */
	@Override
	public final int refreshSelection(boolean preserveScrollPosition)
	{
        // A non-null actionMenu means a selection action mode is open; the rebuild replaces the
        // rows, so the bar goes back to the default menu first.
        if(actionMenu != null)
            this.activity.actionBarController.resetToDefaultMenu();

        applyFilter();

        // The list is about to be rebuilt, so any earlier random pick and any deferred refresh no
        // longer apply.
        this.randomSongs = null;
        this.pendingRefresh = false;

        // -1 marks that no scroll position was saved, which the restore step checks.
        int lastFirstVisible = -1;
        if ( preserveScrollPosition && this.listView != null )
        {
            lastFirstVisible = this.listView.getFirstVisiblePosition();
        }

        // The old count is kept so the tab title is updated only when the count differs after the
        // rebuild.
        int origPosition = this.shownCount;
        int newPosition;

        if ( this.screenState != null && this.screenState.loader != null && this.listView != null )
        {
            // populateList installs a fresh adapter on the list, so the adapter has to be read
            // back from the ListView afterwards.
            newPosition = this.populateList( this.screenState.loader, this.listView );

            ListAdapter ad = this.listView.getAdapter();
            if ( ad instanceof BaseSongAdapter )
            {
                this.songAdapter = (BaseSongAdapter) ad;

                if ( ad instanceof SongAdapter )
                {
                    final SongAdapter songAdapter = (SongAdapter) ad;
                    // SongAdapter is only built for the alphabetical and fallback path; this
                    // fragment receives its callbacks directly.
                    songAdapter.listener = this;
                }
                else if ( ad instanceof GroupAdapter )
                {
                    ( (GroupAdapter) ad ).listener = new DispatchingListener(this, 21);
                }

                // This uses the field songAdapter, not the local above, and fills the index in the
                // same direction as the list so the letters line up with the rows.
                if ( AppFlags.sortSongsBy == 0 )
                    this.alphabetIndexer.setItems(songAdapter.items, true, AppFlags.sortSongsAscending);
            }
        }
        else
            newPosition = 0;

        this.shownCount = newPosition;

        // The saved first visible row is put back at the top edge with a 0 pixel offset, so the
        // view stays near where it was.
        if ( preserveScrollPosition && lastFirstVisible >= 0 && this.listView != null )
        {
            this.listView.setSelectionFromTop( lastFirstVisible, 0 );
        }

        if ( origPosition != this.shownCount && this.navigator != null && this.navigator.pagerAdapter != null )
        {
            // The title gets both the shown count and the total from getItemCount, which counts
            // every song in the library.
            this.navigator.pagerAdapter.updateTabTitle( this, this.shownCount, getItemCount() );
        }

        return this.shownCount;
	}

    @Override
    public final void onResultSelected( LibraryListItem result )
    {
        // This casts to SongAdapter, so it relies on the alphabetical adapter being installed.
        // indexOf compares with equals and gives -1 when the result is not listed.
        final SongAdapter sa = (SongAdapter) this.songAdapter;
        final int position = sa.items.indexOf( result );
        listView.setSelectionFromTop( position, 0 );
    }

    @Override
    public final boolean isSelected( final SortableSongList gl )
    {
        // The argument is not consulted; only the global sort type decides.
        return ( AppFlags.sortSongsBy == 0 );
    }

	public final void updateSelectedSongs()
	{
		// Returns early without a navigator or database, which leaves the navigator's earlier
		// playlist unchanged.
		final SongActivityController nt = this.navigator;
		if ( nt == null )
			return;

		final SheetsApplication globalState = this.screenState;
		if ( globalState == null || globalState.database == null )
			return;

		final ArrayList<Song> songs = new ArrayList<Song>();

		// Rows whose data is null or not a Song are skipped, so the playlist keeps the displayed
		// order of songs only.
		for ( final LibraryListItem ld : this.songAdapter.items )
        {
            if ( ld != null && ld.data instanceof Song )
            {
                songs.add( (Song) ld.data );
            }
        }

		nt.playlistSongs = songs;
		// Clearing the search group marks the playlist as coming from this plain list.
		nt.currentSearchGroup = null;
	}

	public final int sortAndSetAdapter( Comparator sorter, boolean keepModifiedDate, FilterPanel loader, ListView listView )
	{
		// With no database the list view is left untouched and 0 is returned.
		SongLibrary db = this.screenState.database;
		if ( db == null )
			return 0;
    	// The loader argument builds the rows here; populateList passes screenState.loader for it.
    	final TypedHolder rows = loader.buildItems( db.songs, false, false, false, false );
        final ArrayList<LibraryListItem> book = (ArrayList<LibraryListItem>) rows.value;
        // The list is taken out of the holder and the holder's reference is cleared, so only book
        // holds it.
        rows.value = null;

        // Only sort type 3 passes true, so only the numeric sort recomputes each item's sort key
        // before comparing.
        if ( keepModifiedDate )
        {
            for ( final LibraryListItem item : book )
            {
                if ( item.data != null )
                {
                    item.data.updateSortKey();
                }
            }
        }

		// run sorter, falling back to the natural order if the comparator is inconsistent
        try
        {
            // Collections.sort throws IllegalArgumentException when it detects a comparator that
            // breaks its contract. The fallback then sorts with the items' own compareTo instead.
            Collections.sort(book, sorter);
        }
        catch ( IllegalArgumentException ex )
        {
            Collections.sort(book);
        }

        // The sorted list is handed to a GroupAdapter with the library text size; the returned
        // size is the number of rows shown.
        listView.setAdapter( new GroupAdapter( this.activity, book, AppFlags.libraryTextSize ) );
        return book.size();
	}

	@Override
	public final BaseSongAdapter getAdapter()
	{
		return this.songAdapter;
	}

    public final void updateSortLabel()
    {
        if ( this.alphabetIndexer != null )
        {
            View alphaView = this.alphabetIndexer.view;
            // The alphabet column only makes sense for the A–Z order, so it is hidden for every
            // other sort type.
            alphaView.setVisibility( ( AppFlags.sortSongsBy == 0 ) ? View.VISIBLE : View.GONE );
        }
        // For example, sort type 4 sets the title to the sort_by_field pattern filled with the
        // custom string. Any value outside 0 to 9 matches no case and leaves the title as it was.
        final Resources res = this.sortMenuItem.owner.getContext().getResources();
        switch ( AppFlags.sortSongsBy )
        {
            case 0:
                this.sortMenuItem.setTitle( res.getString( R.string.sort_az ) );
                break;
            case 1:
                this.sortMenuItem.setTitle( res.getString( R.string.sort_date_created ) );
                break;
            case 2:
                this.sortMenuItem.setTitle( res.getString( R.string.sort_date_modified ) );
                break;
            case 3:
                this.sortMenuItem.setTitle( res.getString( R.string.sort_numerically ) );
                break;
            case 4:
                this.sortMenuItem.setTitle( res.getString( R.string.sort_by_field,  res.getString( R.string.custom ) ) );
                break;
            case 5:
                this.sortMenuItem.setTitle( res.getString( R.string.sort_by_field,  res.getString( R.string.custom2 ) ) );
                break;
            case 6:
                this.sortMenuItem.setTitle( res.getString( R.string.sort_by_field,  res.getString( R.string.difficulty ) ) );
                break;
            case 7:
                this.sortMenuItem.setTitle( res.getString( R.string.sort_by_field,  res.getString( R.string.duration ) ) );
                break;
            case 8:
                this.sortMenuItem.setTitle( res.getString( R.string.sort_by_field,  res.getString( R.string.keywords ) ) );
                break;
            case 9:
                this.sortMenuItem.setTitle( res.getString( R.string.sort_by_field,  res.getString( R.string.rating ) ) );
                break;
        }
    }

    @Override
    public final boolean canAcceptItem( final SortableSongList result )
    {
        // Returns the global direction flag; the argument is not consulted.
        return AppFlags.sortSongsAscending;
	}

    @Override
    public final int getLayoutId()
    {
        return R.layout.library_song_layout;
    }

    @Override
    public final Song getSongAt(int position)
    {
        // Despite the name, this returns the song after the one at position, wrapping to the
        // start. For example, with items [A, empty row, B] and position 2, the forward loop finds
        // nothing and the second loop returns A. It gives null when position is past the end, the
        // row is empty, or no other song exists.
        if ( this.songAdapter != null && position < this.songAdapter.items.size() )
        {
            final LibraryListItem ld = this.songAdapter.items.get(position);
            if ( ld != null )
            {
                final BaseItem item = ld.data;
                if ( item != null )
                {
                    final Song song = (Song) item;
                    // advance to the next available item, allowing a wrap-around
                    final int length = this.songAdapter.items.size();
                    for ( int index = position + 1; index < length; ++index )
                    {
                        final BaseItem nextItem = this.songAdapter.items.get(index).data;
                        // Rows holding the same song object are skipped, so a song listed twice
                        // never returns itself.
                        if ( nextItem != null && nextItem != song )
                            return (Song) nextItem;
                    }
                    for ( int index = 0; index < position; ++index )
                    {
                        final BaseItem nextItem = this.songAdapter.items.get(index).data;
                        if ( nextItem != null && nextItem != song )
                            return (Song) nextItem;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final int getPositionOf( final Song song )
    {
        // Matching uses object identity, not equals, and returns the first row holding that exact
        // Song, or -1.
        if ( this.songAdapter != null )
        {
            final int length = this.songAdapter.items.size();
            for ( int index = 0; index < length; ++index )
                if ( this.songAdapter.items.get(index).data == song )
                    return index;
        }
        return -1;
    }

    @Override
    public final int getItemCount()
    {
        // This is the size of the whole library, not the filtered count kept in shownCount; it is
        // 0 without a database.
        final SongLibrary db = ( this.screenState != null ) ? this.screenState.database : null;
        return ( db != null ) ? db.songs.size() : 0;
    }

    @Override
    public final boolean onPrepareMenu( final ActionMenu menu )
    {
        menu.inflate( R.menu.ab_library_songs_menu );

        // The sort item is cached before updateSortLabel, which reads it.
        this.sortMenuItem = menu.findItem( R.id.ab_sort );
        updateSortLabel();
        // Each export entry is bound to this fragment so its selection reaches onItemSelected.
        this.bindMenuItemHost( menu, R.id.ab_export_msf_menu );
        this.bindMenuItemHost( menu, R.id.ab_export_files_menu );
        this.bindMenuItemHost( menu, R.id.ab_generate_song_list_file_menu );
        this.bindMenuItemHost( menu, R.id.ab_generate_song_list_file_menu_pdf );

        // The quick import menu is bound only once, while quickImportItem is still null.
        if ( this.activity != null && this.quickImportItem == null )
            this.bindMenu( this.activity.actionMenu );

        return true;
    }

    /**
     * The selection count is set to shownCount, the row count from the last refresh. The
     * selection is filled from allItems, not the filtered displayItems.
     */
    @Override
    public final void onSelectionChanged()
    {
        // selectedIndex is used as a count of checked rows, not as a position.
        this.selectedIndex = this.shownCount;
        this.activity.actionBarController.setTitle( String.valueOf( this.selectedIndex ) );
        final ArrayList<LibraryListItem> displayItems = this.songAdapter.items;
        this.items.clear();
        for ( final LibraryListItem ld : displayItems )
        {
            final BaseItem item = ld.data;
            if ( item != null )
            {
                this.items.add( (Song) item );
            }
        }

        if ( this.selectedIndex <= 1 )
        {
            final Song firstSong = (Song) this.items.get(0);
        }

        // The action menu is refreshed with the same count that the title shows.
        updateMenu(this.actionMenu, this.selectedIndex);
    }

    @Override
    public final void onItemChecked(final LibraryListItem listItem, boolean checked)
	{
        // The count goes up or down by one per change, with no check for repeated events on the
        // same row.
        if(checked)
            this.selectedIndex++;
        else
            --this.selectedIndex;

        this.activity.actionBarController.setTitle(String.valueOf(this.selectedIndex));

        // At zero the action mode menu is dropped and the method returns before items is updated.
        if(this.selectedIndex == 0)
        {
            this.activity.actionBarController.resetToDefaultMenu();
            return;
        }

        Song item = (Song) listItem.data;

        // ArrayList.remove(Object) removes only the first equal entry.
        if(!checked)
            this.items.remove(item);
        else
            this.items.add(item);

        updateMenu(actionMenu, this.selectedIndex);
	}

    @Override
    public final void setupAdapter()
    {
		// The alphabet column is a ListView inside the inflated layout and is made visible only
		// for the A–Z sort.
		final ListView alphabetView = (ListView) this.rootView.findViewById( R.id.libraryAlphabetView );
		alphabetIndexer = new AlphabetList( alphabetView, null, this, true );
		alphabetView.setVisibility( (AppFlags.sortSongsBy == 0) ? View.VISIBLE : View.GONE );
		if ( AppFlags.leftHandAlphabetList )
		{
			final LinearLayout layout = (LinearLayout) this.rootView.findViewById( R.id.songListLayout );
			// A view can have only one parent, so it is removed before being added again as the
			// layout's first child.
			layout.removeView( this.alphabetIndexer.view );
			layout.addView( this.alphabetIndexer.view, 0 );
		}
    }

    @Override
    public final void openSongAtPage( int position, Object data )
    {
        // The playlist is rebuilt first so indexOf below matches the current order.
        this.updateSelectedSongs();
        final SongActivityController nt = this.navigator;
        // The position is -1 when data is null or not in the playlist.
        if ( nt.playlistSongs != null && data != null )
            nt.playlistPosition = nt.playlistSongs.indexOf( data );
        else
            nt.playlistPosition = -1;

        super.openSongAtPage( position, data );
    }

	@Override
	public final void openSong( Object data )
	{
        this.updateSelectedSongs();
        final SongActivityController nt = this.navigator;
        // Unlike openSongAtPage, this also requires data to be a Song before looking it up.
        if ( nt.playlistSongs != null && data instanceof Song )
            nt.playlistPosition = nt.playlistSongs.indexOf( (Song) data );
        else
            nt.playlistPosition = -1;

        super.openSong( data );
	}

    @Override
    public final void onQueryChanged( final String query )
    {
        // An empty query leaves the list where it is.
        if ( query.length() != 0 )
        {
            final char firstChar = query.charAt(0);
            // A query starting with '?' picks a random song from the shown rows instead of
            // searching.
            if ( firstChar == '?' )
            {
                pickRandomSong( this.songAdapter.items );
            }
            else if ( this.songAdapter instanceof SongAdapter )
            {
                final SongAdapter sa = (SongAdapter) this.songAdapter;
                // Only SongAdapter can search by text; the list scrolls only when a match is
                // found, since findPosition gives a negative value otherwise.
                final int needle = sa.findPosition( query, AppFlags.sortSongsAscending );
                if ( needle >= 0 )
                    this.listView.setSelectionFromTop(needle, 0);
            }
        }
    }

    @Override
    public final boolean onBackPressed()
    {
        // A pending refresh consumes the back press and is flushed; otherwise false lets the
        // default back handling run.
        if ( this.pendingRefresh )
        {
            this.flushPendingRefresh();
            return true;
        }
        return false;
    }

    @Override
    public final void selectPosition( final int position )
    {
        final Song sd;
        final Adapter adapter = this.songAdapter;
        // SongAdapter rows are read with getListItem, while other adapters return a
        // LibraryListItem from getItem.
        if ( adapter instanceof SongAdapter )
            sd = (Song) ( ( (SongAdapter) adapter ).getListItem( position ).data );
        else
            sd = (Song) ( (LibraryListItem) adapter.getItem( position ) ).data;
        if ( sd != null )
        {
            // With a refresh pending, the list is flushed and the song opens in the editor rather
            // than the viewer.
            if ( this.pendingRefresh )
            {
                this.flushPendingRefresh();
                this.editSong( sd );
            }
            else
                openSong( sd );
        }
    }

    @Override
    public final void onCountChanged( int newCount )
    {
        // The value is passed to jumpToIndex as it is.
        this.alphabetIndexer.jumpToIndex(newCount);
    }

    @Override
    public final void onItemLongClick( final ListView l, final int index )
    {
        final BaseSongAdapter ba = this.songAdapter;
        final Song display;
        if ( ba instanceof SongAdapter )
            display = (Song) ( ( (SongAdapter) ba ).getListItem( index ).data );
        else
            display = (Song) ( (LibraryListItem) ba.getItem( index ) ).data;
        // The action mode is posted so it starts after the current touch event has finished, and
        // only for rows that hold a song.
        if ( display != null )
            this.activity.actionBarController.post( () -> this.activity.actionBarController.startActionMode(new DialogBuilder(index, 13, this)) );
    }

    @Override
    public final boolean onMenuItemClick( final ActionMenuItem popup )
    {
        if ( popup.id == R.id.ab_sort )
        {
            final FragmentActivity activity = getActivity();
            final int sortType = AppFlags.sortSongsBy;
            final boolean ascending = AppFlags.sortSongsAscending;
            final SortDialogListener listener = new SortDialogListener( this );
            // The dialog cannot be cancelled and starts from the current flags; SortDialogListener
            // handles the chosen result.
            final SortDialog dialog = new SortDialog( activity, R.layout.sort_dialog );
            dialog.cancelable = false;
            dialog.listener = listener;
            dialog.sortType = sortType;
            dialog.ascending = ascending;
            dialog.show();
            // Returning true marks the sort item as handled; other ids return false.
            return true;
        }
        return false;
    }

    @Override
    public final void onItemSelected(ActionHost item, int tag, ExportTarget exportIntent) {
        int id = item.id;
        // From the main bar's Export (no selection), the songs listed are exported.
        if (this.actionMenu == null) {
            this.items.clear();
            this.items.addAll(this.songAdapter.getSongs());
        }

        // With one checked row, the song comes from the adapter's selectedItems; otherwise a copy
        // of items is passed, so later changes to items do not alter the export.
        if(id == R.id.ab_export_msf_menu)
        {
            if(this.selectedIndex == 1)
            {
                final Song data = (Song) this.songAdapter.selectedItems.get(0).data;
                final ArrayList<Song> songs = new ArrayList<>();
                songs.add(data);
                this.exportSongs(null, songs, true, exportIntent);
            }
            else
            {
                this.exportSongs(null, new ArrayList<>(this.items), true, exportIntent);
            }
        }
        else if(id == R.id.ab_export_files_menu)
        {
            if(this.selectedIndex == 1)
            {
                final Song data = (Song) this.songAdapter.selectedItems.get(0).data;
                final ArrayList<Song> songs = new ArrayList<>();
                songs.add(data);
                this.exportSongs(null, songs, false, exportIntent);
            }
            else
            {
                this.exportSongs(null, new ArrayList<>(this.items), false, exportIntent);
            }
        }
        else if(id == R.id.ab_generate_song_list_file_menu)
        {
            // The song list file is built as text here and as PDF below, from the boolean passed
            // to exportSong and exportSongTitles.
            if (this.selectedIndex == 1)
               this.exportSong((Song) this.songAdapter.selectedItems.get(0).data, false, exportIntent);
            else
                this.exportSongTitles(new ArrayList<>(this.items), false, exportIntent);
        }
        else if(id == R.id.ab_generate_song_list_file_menu_pdf)
        {
            if(this.selectedIndex == 1)
                this.exportSong((Song) this.songAdapter.selectedItems.get(0).data, true, exportIntent);
            else
                this.exportSongTitles(new ArrayList<>(this.items), true, exportIntent);
        }
    }

    /**
     * Sort types 1 and 2 put a formatted timestamp in front of each label, for example
     * "[2020-01-05 09:30:00]  -  Title". They then sort by that date in the direction
     * AppFlags.sortSongsAscending. Types 3 to 9 go through sortAndSetAdapter. Any other value builds the
     * alphabetical SongAdapter.
     */
    @Override
    public final int populateList( final FilterPanel loader, final ListView listView )
    {
        // The background is applied on each rebuild, before any adapter is set.
        this.applyListBackground( listView );
		final int sortType = AppFlags.sortSongsBy;
		if ( sortType == 1 )
		{
	    	// This branch uses screenState.loader and screenState.database directly, not the
	    	// loader argument.
	    	final TypedHolder rows = this.screenState.loader.buildItems( this.screenState.database.songs, false, false, false, false );
	        final ArrayList<LibraryListItem> book = (ArrayList<LibraryListItem>) rows.value;
	        // Clearing the holder leaves book as the only reference to the rows.
	        rows.value = null;

            // prefix each label with the song's creation date
            final Date date = new Date();
            // create the date formatter
            final DateFormat dateFormatter = new SimpleDateFormat( "[yyyy-MM-dd HH:mm:ss]  -  " , LocaleSettings.getLocale() );
            // One Date and one formatter are reused for all rows. Rows with null data keep their
            // plain title.
            for ( final LibraryListItem ld : book )
            {
                if ( ld.data == null )
                    continue;
                // dateCreated goes into Date.setTime, so it is read as milliseconds since the
                // epoch.
                long createdTime = ((Song) ld.data).dateCreated;
                date.setTime(createdTime);
                // The title is changed in place on the freshly built rows, so the prefix shows in
                // the GroupAdapter.
                ld.title = dateFormatter.format(date).concat(ld.title);
            }

            // run sorter
            Collections.sort( book, new SortKeyComparator( 20 ) );
            listView.setAdapter( new GroupAdapter( this.activity, book, AppFlags.libraryTextSize ) );
			return book.size();
		}
		else if ( sortType == 2 )
		{
	    	// Same as type 1, but it stamps lastModified and sorts with a different
	    	// SortKeyComparator key.
	    	final TypedHolder rows = this.screenState.loader.buildItems( this.screenState.database.songs, false, false, false, false );
	        final ArrayList<LibraryListItem> book = (ArrayList<LibraryListItem>) rows.value;
	        rows.value = null;

            // prefix each label with the song's modification date
            final Date date = new Date();
            // create the date formatter
            final DateFormat dateFormatter = new SimpleDateFormat( "[yyyy-MM-dd HH:mm:ss]  -  " , LocaleSettings.getLocale() );
            for ( final LibraryListItem ld : book )
            {
                if ( ld.data == null )
                    continue;
                long modifiedTime = ((Song) ld.data).lastModified;
                date.setTime(modifiedTime);
                ld.title = dateFormatter.format(date).concat(ld.title);
            }

            // run sorter
            Collections.sort( book, new SortKeyComparator( 15 ) );
            listView.setAdapter( new GroupAdapter( this.activity, book, AppFlags.libraryTextSize ) );
			return book.size();
		}
		else if ( sortType == 3 )
			return this.sortAndSetAdapter( new NaturalOrderComparator( 0, true, AppFlags.sortSongsAscending ), true, this.screenState.loader, listView );
		else if ( sortType == 4 )
			return this.sortAndSetAdapter( new NaturalOrderComparator( 1, false, AppFlags.sortSongsAscending ), false, this.screenState.loader, listView );
		else if ( sortType == 5 )
			return this.sortAndSetAdapter( new NaturalOrderComparator( 2, false, AppFlags.sortSongsAscending ), false, this.screenState.loader, listView );
		else if ( sortType == 6 )
			return this.sortAndSetAdapter( new SortKeyComparator( 19 ), false, this.screenState.loader, listView );
		else if ( sortType == 7 )
			return this.sortAndSetAdapter( new SortKeyComparator( 18 ), false, this.screenState.loader, listView );
		else if ( sortType == 8 )
			return this.sortAndSetAdapter( new SortKeyComparator( 16 ), false, this.screenState.loader, listView );
		else if ( sortType == 9 )
			return this.sortAndSetAdapter( new SortKeyComparator( 17 ), false, this.screenState.loader, listView );

        // The default branch covers sort type 0 and any value not matched above. It needs
        // screenState, the loader and the field listView, but sets the adapter on the listView
        // argument.
        if ( this.screenState != null && loader != null && this.listView != null )
		{
	    	// Here the builder is given the direction flag and does the ordering itself, so no
	    	// Collections.sort follows.
	    	final TypedHolder rows = loader.buildItems( this.screenState.database.songs, false, true, AppFlags.sortSongsAscending, false );
	    	final SongAdapter adapter = new SongAdapter( this.activity );

	    	// Tablets and large screens get the dark row layouts, and compactLists picks the small
	    	// version; that gives four layouts.
	    	final boolean isTablet = AppSettings.isTablet || AppSettings.isLargeScreen;

            final int row1Layout = isTablet
                    ? ( ( AppFlags.compactLists ) ? R.layout.list_complex_small_dark : R.layout.list_complex_dark )
                    : ( ( AppFlags.compactLists ) ? R.layout.list_complex_small : R.layout.list_complex );

        	// Insert items into the adapter
            rows.buildAdapter( this.activity, adapter, row1Layout, R.id.list_complex_caption, R.id.list_complex_icon,
                    0, true, AppFlags.libraryTextSize, true, false );
        	listView.setAdapter( adapter );
			// The holder is not cleared on this path, because its value is read here for the row
			// count after buildAdapter.
			return ((ArrayList) rows.value).size();
		}
        // 0 is returned when any prerequisite is missing, and the list keeps its old adapter.
        return 0;
    }

    // As the tab itself: the index goes with the title order.
    @Override
    public boolean showsAlphabetIndex(SortableSongList group) {
        return AppFlags.sortSongsBy == 0;
    }

    @Override
    public boolean getAlphabetMode(SortableSongList group) {
        // The group is not consulted; the index follows the global direction flag.
        return AppFlags.sortSongsAscending;
    }
}
