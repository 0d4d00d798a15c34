/*
 * Bundles several unrelated behaviours in one class. Each constructor sets kind, target holds the
 * object acted on, and index is an integer whose meaning depends on kind. Every method casts
 * target to the type it expects, so calling one on an instance from a non-matching constructor
 * fails at the cast. The Context constructors give kind 0 and a DialogParams target, which the
 * setters fill and createDialog copies into an AlertDialogInstance. The action-menu callbacks
 * branch on kinds 2, 7 and 9, treat any other kind as a song list, and expect onCreateActionMenu
 * to run before item clicks and onClose.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.BaseExpandableListAdapter
import android.widget.ListAdapter

import android.widget.ListView as RecycleListView

import com.zalmerex.core.ZalmeRex
import com.zalmerex.core.LicenseException
import com.zalmerex.core.ProcessingException
import com.zalmerex.pdf.PDFImageProcessor
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.common.base.Preconditions
import com.google.firebase.encoders.proto.AtProtobuf
import com.google.firebase.encoders.proto.Protobuf
import com.google.firebase.encoders.proto.Protobuf.IntEncoding
import com.quabevel.mobilesheetsfree.R
import com.quabevel.mobilesheetspro.ui.activities.BatchEditActivity
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.UUID

public class DialogBuilder : ActionMenuCallback, DeleteConfirmListener, PDFImageProcessor, ViewCommand {
    /**
     * Set only by the constructors and never changed by any method shown here, so an instance
     * keeps one behaviour for its whole life.
     */
    var kind = 0
    var index = 0


    /**
     * Guava's checkNotNull throws before target is assigned if c is null, so this kind never holds
     * a null target.
     */
    constructor(c: Any, indexOfFirstSignificantElement: Int) {
        kind = 14
        Preconditions.checkNotNull(c)
        target = c
        index = indexOfFirstSignificantElement
    }

    /**
     * Argument order differs from the field order: i becomes index and i2 becomes kind, so the
     * caller picks both directly.
     */
    constructor(i: Int, i2: Int, obj: Any?) {
        kind = i2
        index = i
        target = obj
    }

    /**
     * The byte argument only selects this overload. Index stays 0 and target stays null until the
     * caller assigns it, as createDefault does.
     */
    constructor(b: Byte, i: Int) {
        kind = i
    }

    /**
     * This null initializer runs before every constructor body, because none of them delegates to
     * a primary constructor. The assignments in those bodies therefore stand, even for
     * constructors declared above this line.
     */
    @JvmField var target: Any? = null
    constructor() {
        kind = 6
        index = 1
        // Target becomes a fixed one-element list whose only entry is null, paired with index 1.
        target = Collections.singletonList<Any?>(null)
    }

    /**
     * Both branches leave index at 0 and target set to c. For kind 11, index simply keeps its
     * initial 0 instead of being assigned again.
     */
    constructor(c: ArrayList<*>, arrayListStartsWithListExtended: Int) {
        kind = arrayListStartsWithListExtended
        when (kind) {
            11 -> {
                target = c
            }
            else -> {
                index = 0
                target = c
            }
        }
    }

    constructor(b: Int, c: Class<*>) {
        kind = 12
        index = b
        target = c
    }

    /**
     * The fresh IntList starts empty. sendPedalCommands appends to it and toCommaString reads it
     * back.
     */
    constructor(b: Int) {
        kind = 10
        target = IntList()
        index = b
    }

    /**
     * Resolves the default theme from 0 first, then passes that id to the two-argument
     * constructor, which resolves it once more.
     */
    constructor(context: Context) : this(context, AlertDialogInstance.resolveDialogTheme(context, 0))

    /**
     * The wrapped context uses the resolved theme, but index keeps the themeResId exactly as
     * passed, and createDialog later hands that value to AlertDialogInstance.
     */
    constructor(context: Context, themeResId: Int) {
        kind = 0
        target = DialogParams(ContextThemeWrapper(context, AlertDialogInstance.resolveDialogTheme(context, themeResId)))
        index = themeResId
    }

    companion object {
        /**
         * Builds via the byte constructor with kind 1, so index is 0. createDescriptor on the
         * result therefore yields tag 0 with the default integer encoding.
         */
        @JvmStatic
        fun createDefault(): DialogBuilder {
            val binding = DialogBuilder(0.toByte(), 1)
            binding.target = IntEncoding.DEFAULT
            return binding
        }
    }

    /**
     * Counts the setlists that reference the song. The count is used both to pick the plural form
     * and as its format argument, so 3 references select the form for 3 with 3 substituted. Zero
     * references return an empty string instead.
     */
    override fun getCustomMessage(o : Any?) : String
    {
        val song = o as Song
        val activity = target as FindMissingFilesActivity
        val refCount = activity.core.database.countSetlistsForSong(song)
        if(refCount>0)
        {
            return activity.getResources().getQuantityString(R.plurals.confirm_setlist_msg, refCount, refCount)
        }
        return ""
    }

    /**
     * Undoes onCreateActionMenu for the same kind: it clears the adapter selection, drops the action
     * mode and zeroes the count. Kinds other than 2, 7 and 9 are treated as a song list.
     */
    override fun onClose() {
        when(kind)
        {
            2 -> {
                val fragment = target as BookmarkSongFragment
                fragment.adapter.endSelection()
                fragment.actionMenu = null
                fragment.selectedIndex = 0
            }
            7 -> {
                val pagerFragment = target as GroupEditorListener
                (pagerFragment.listView.adapter as BaseSongAdapter).endSelection()
                pagerFragment.pendingActionMode = null
                pagerFragment.pendingIndex = 0
            }
            9 -> {
                val groupFragment = target as LibraryGroupFragment
                (groupFragment.libraryList.adapter as BaseSongAdapter).endSelection()
                groupFragment.actionMenu = null
                groupFragment.selectedIndex = 0
                // Only this kind empties its checked-items list on close. The other kinds clear
                // theirs when the next action menu is created.
                groupFragment.items.clear()
            }

            else -> {
                val listFragment = target as SongListFragment
                listFragment.songAdapter.endSelection()
                listFragment.actionMenu = null
                listFragment.selectedIndex = 0
            }
        }
    }

    /**
     * Dispatches the tapped menu id according to kind. Kinds 2 and 7 act only on ids they
     * recognise, while kinds 9 and the default forward every id to the fragment's song handlers.
     */
    override fun onActionItemClicked(menuItem: ActionMenuItem) {
        var menuId : Int
        when (kind) {
            2 -> {
                val fragment = target as BookmarkSongFragment
                menuId = menuItem.id
                if(menuId==R.id.ab_delete_bookmark)
                {
                    val context = fragment.activity
                    // Nothing is deleted here. The BookmarkDeleteListener wrapping this instance
                    // runs only if the user confirms.
                    AppUtils.showConfirmation(context, context.getString(R.string.confirm_delete_bookmarks), BookmarkDeleteListener(this), null)
                }
                else if(menuId==R.id.ab_edit_bookmark)
                {
                    // Edits the first entry of bookmarkSongs, which assumes at least one bookmark
                    // is selected.
                    val ab = fragment.bookmarkSongs.get(0) as Bookmark
                    fragment.editBookmark(ab)
                }
            }
            7 -> {
                val pagerFragment = target as GroupEditorListener
                val checkedSongsList = pagerFragment.items
                // With no checked songs, a click in this kind does nothing.
                if (checkedSongsList.size>0) {
                    val itemSelected = menuItem.id
                    val ref = pagerFragment.activityRef
                    if (itemSelected==R.id.ab_edit_song)
                    {
                        // just start the edit activity
                        val song = checkedSongsList.get(0) as Song
                        // ref may no longer hold an activity. In that case the edit is skipped
                        // silently.
                        val activity = ref.get() as Activity?
                        if(activity!=null)
                        {
                            pagerFragment.dragHandler.sheetView?.releaseResources2()
                            val intent = Intent(activity, SongEditorActivity::class.java)
                            pagerFragment.dragHandler.database.loadSongDetails(song, false)
                            // Finds the song's row by identity (===), not equality. The result
                            // stays -1 when there is no group, no adapter or no match. A song in
                            // the third row yields 2, which is saved in pendingPosition.
                            var index = -1
                            if (pagerFragment.group != null && pagerFragment.listAdapter != null) {
                                for (i in 0 until pagerFragment.listAdapter.items.size) {
                                    val li = pagerFragment.listAdapter.items.get(i) as LibraryListItem
                                    if (li.data === song) {
                                        index = i
                                        break
                                    }
                                }
                            }
                            pagerFragment.pendingPosition = index
                            intent.putExtra("com.quabevel.mobilesheetspro.SongId", song.id)
                            // startActivityForResult routes the editor's result back to this
                            // activity under request code 101.
                            activity.startActivityForResult(intent, 101)
                        }
                    }
                    else if (itemSelected==R.id.ab_edit_songs)  {
                        // launch the batch editor activity
                        val activity = ref.get() as Activity?
                        if(activity!=null)
                        {
                            pagerFragment.dragHandler.sheetView?.releaseResources2()
                            val intent = Intent(activity, BatchEditActivity::class.java)
                            // The ids keep the order of the checked list, one Int per selected
                            // song.
                            val ids = IntArray(checkedSongsList.size)
                            for (i in ids.indices) {
                                ids[i] = (checkedSongsList.get(i) as Song).id
                            }
                            intent.putExtra("song_ids", ids)
                            activity.startActivityForResult(intent, 124)
                        }
                    }
                }
            }
            9 -> {
                val itemSelected = menuItem.id
                val groupFragment = target as LibraryGroupFragment
                val adapter = groupFragment.libraryList.adapter as BaseSongAdapter
                // Exactly one selection goes to the single-song handler using the adapter's first
                // selected item. Any other count passes a copy of items, so later clearing of
                // items does not alter the list handed over.
                if(groupFragment.selectedIndex==1)
                {
                    val li = adapter.selectedItems.get(0) as LibraryListItem
                    val song = li.data as Song
                    groupFragment.onSongAction(groupFragment.currentGroup, itemSelected, song)
                }
                else
                {
                    groupFragment.onSongsAction(groupFragment.currentGroup, itemSelected, ArrayList(groupFragment.items))
                }
            }
            else -> {
                val itemSelected = menuItem.id
                val listFragment = target as SongListFragment
                if(listFragment.selectedIndex==1)
                {
                    val li = listFragment.songAdapter.selectedItems.get(0) as LibraryListItem
                    val song = li.data as Song
                    // The plain song list has no group, so null is passed where the group kind
                    // passes currentGroup.
                    listFragment.onSongAction(null, itemSelected, song)
                }
                else
                {
                    listFragment.onSongsAction(null, itemSelected, ArrayList(listFragment.items))
                }
            }
        }

    }

    /**
     * Each kind inflates its own menu, clears the previous selection list and starts selection at
     * the row given by index. onClose is the counterpart.
     */
    override fun onCreateActionMenu(actionMenu: ActionMenu) {
        when(kind)
        {
            2 -> {
                actionMenu.inflate(R.menu.ab_bookmarks_menu)
                val fragment = target as BookmarkSongFragment
                fragment.bookmarkSongs.clear()

                fragment.actionMenu = actionMenu
                // Starts selection at the row held in index, with the fragment receiving selection
                // callbacks.
                fragment.adapter.beginSelection(fragment.listView, index, fragment)
            }
            7 -> {
                actionMenu.inflate(R.menu.ab_group_editor_song_menu)
                val pagerFragment = target as GroupEditorListener
                pagerFragment.items.clear()
                pagerFragment.pendingActionMode = actionMenu
                (pagerFragment.listView.adapter as SongAdapter).beginSelection(pagerFragment.listView, index, EditorSelectionCallback(pagerFragment))
            }
            9 -> {
                val groupFragment = target as LibraryGroupFragment
                val checkedSongs = groupFragment.items
                checkedSongs.clear()

                actionMenu.inflate(R.menu.ab_group_song_menu)
                groupFragment.actionMenu = actionMenu

                // Binds the two export entries and the two song-list-file entries of the freshly
                // inflated menu to this fragment.
                groupFragment.bindMenuItemHost(actionMenu, R.id.ab_export_msf_menu)
                groupFragment.bindMenuItemHost(actionMenu, R.id.ab_export_files_menu)
                groupFragment.bindMenuItemHost(actionMenu, R.id.ab_generate_song_list_file_menu)
                groupFragment.bindMenuItemHost(actionMenu, R.id.ab_generate_song_list_file_menu_pdf)
                val adapter = groupFragment.libraryList.adapter as BaseSongAdapter
                adapter.beginSelection(groupFragment.libraryList, index, groupFragment)
                // The controller receives the same items list just cleared, not a copy, together
                // with the four share-related menu items.
                BluetoothSessionController(groupFragment.activity, groupFragment.screenState, checkedSongs, null).bindShareItems(
                    groupFragment.currentGroup,
                    actionMenu.findItem(R.id.ab_share_mss), actionMenu.findItem(R.id.ab_share),
                    actionMenu.findItem(R.id.ab_share_files), actionMenu.findItem(R.id.ab_generate_song_list_share)
                )
            }
            else -> {
                actionMenu.inflate(R.menu.ab_song_menu)
                val listFragment = target as SongListFragment
                listFragment.bindMenuItemHost(actionMenu, R.id.ab_export_msf_menu)
                listFragment.bindMenuItemHost(actionMenu, R.id.ab_export_files_menu)
                listFragment.bindMenuItemHost(actionMenu, R.id.ab_generate_song_list_file_menu)
                listFragment.bindMenuItemHost(actionMenu, R.id.ab_generate_song_list_file_menu_pdf)
                val checkedSongs = listFragment.items
                checkedSongs.clear()

                listFragment.actionMenu = actionMenu
                listFragment.songAdapter.beginSelection(listFragment.listView, index, listFragment)

                BluetoothSessionController(listFragment.activity, listFragment.screenState, checkedSongs, null).bindShareItems(
                    null,
                    actionMenu.findItem(R.id.ab_share_mss), actionMenu.findItem(R.id.ab_share),
                    actionMenu.findItem(R.id.ab_share_files), actionMenu.findItem(R.id.ab_generate_song_list_share)
                )
            }
        }
    }
    /**
     * Splits on commas and drops trailing empty tokens, then appends each parsed integer to the
     * IntList target and keeps existing values. For example, "3,x,5," adds 3 and 5 and logs x.
     * Interior empty tokens, as in "3,,5", and tokens with spaces fail toInt and are only logged.
     * An empty string adds nothing.
     */
    fun sendPedalCommands(value: String) {
        if (value.length != 0) {
            val tokens: Array<String> =
                value.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (t in tokens) {
                try {
                    (target as IntList).add(t.toInt())
                } catch (e: NumberFormatException) {
                    Log.d("mbs_pro", "$t is not a valid integer/pedal command")
                }
            }
        }
    }
    /**
     * Joins the IntList values with commas and no trailing separator, so values 3 and 5 give
     * "3,5". Paired with sendPedalCommands, this lets a saved string rebuild the same list.
     */
    fun toCommaString(): String {
        val commaStringBuilder = StringBuilder()
        for(i in 0 until (target as IntList).size) {
            if (i > 0) {
                commaStringBuilder.append(",")
            }
            commaStringBuilder.append((target as IntList).values[i])
        }
        return commaStringBuilder.toString()
    }


    /**
     * Uses Firebase's AtProtobuf builder with index as the field tag. Target must be an
     * IntEncoding, as createDefault sets up.
     */
    fun createDescriptor(): Protobuf {
        return AtProtobuf().tag(index).intEncoding(target as IntEncoding).build()
    }

    /**
     * Each call builds a new dialog from the current DialogParams, themed by index. Only fields
     * that were set are copied, so an unset button, list or custom view is simply absent.
     */
    fun createDialog(): AlertDialogInstance {
        val c = target as DialogParams
        val dialog =
            AlertDialogInstance(c.context, index)
        val b = c.customTitleView
        // A custom title view takes precedence, and in that case the title text and icon are
        // ignored.
        if (b != null) {
            dialog.controller.customTitleView = b
        } else {
            c.title?.let { dialog.controller.title = it; dialog.controller.titleView?.setText(it) }
            c.icon?.let {
                dialog.controller.icon = it
                // Resetting iconId to 0 makes the drawable the icon source instead of any resource
                // id.
                dialog.controller.iconId = 0
                dialog.controller.iconView?.let { imageViewIcon ->
                    imageViewIcon.setVisibility(View.VISIBLE)
                    imageViewIcon.setImageDrawable(it) }
            }
        }
        c.message?.let { dialog.controller.message = it; dialog.controller.messageView?.setText(it) }
        c.positiveButtonText?.let { dialog.controller.setButton(DialogInterface.BUTTON_POSITIVE, it, c.positiveButtonListener) }
        c.negativeButtonText?.let { dialog.controller.setButton(DialogInterface.BUTTON_NEGATIVE, it, c.negativeButtonListener) }
        c.neutralButtonText?.let { dialog.controller.setButton(DialogInterface.BUTTON_NEUTRAL, it, c.neutralButtonListener) }
        // A list is built when either items or an adapter is present. A supplied adapter wins over
        // building a ChoiceItemAdapter from items.
        if (c.items != null || c.adapter != null) {
            val listView: RecycleListView =
                c.inflater.inflate(dialog.controller.listLayout, null) as RecycleListView
            val layout: Int =
                if (c.isSingleChoice) dialog.controller.singleChoiceItemLayout else dialog.controller.listItemLayout
            val customAdapter: ListAdapter? = c.adapter
            val adapter: ListAdapter = customAdapter ?: ChoiceItemAdapter(c.context, layout, android.R.id.text1, c.items)
            dialog.controller.adapter = adapter
            // checkedItem is copied even for non-single-choice lists.
            dialog.controller.checkedItem = c.checkedItem
            // The click listener is attached only when one was set, so a list without one ignores
            // taps.
            if (c.itemClickListener != null) {
                listView.setOnItemClickListener(ListItemClickListener(c, dialog.controller))
            }
            if (c.isSingleChoice) {
                listView.setChoiceMode(1)
            }
            dialog.controller.listView = listView
        }

        // A custom view replaces the content area, and its spacing is left unspecified.
        c.customView?.let { dialog.controller.view = it; dialog.controller.viewSpacingSpecified = false }
        dialog.setCancelable(c.cancelable)
        // Touch-outside cancelling is switched on only for cancelable dialogs and is never
        // switched off here.
        if (c.cancelable) {
            dialog.setCanceledOnTouchOutside(true)
        }
        // Cancel and dismiss listeners are set even when null, while the key listener is set only
        // when present.
        dialog.setOnCancelListener(c.onCancelListener)
        dialog.setOnDismissListener(c.dismissListener)
        c.onKeyListener?.let { dialog.setOnKeyListener(it) }
        return dialog
    }

    /**
     * True while index is below the list size. Index 0 with an empty list gives false, and with
     * one element gives true.
     */
    fun check(): Boolean {
        return index < (target as ArrayList<*>).size
    }

    /**
     * Applies index as the bottom sheet state and always reports the click as handled.
     */
    override fun perform(view: View): Boolean {
        (target as BottomSheetBehavior<*>).setState(index)
        return true
    }

    /**
     * Can only turn cancelling on, and returns Unit rather than the builder, so it cannot be
     * chained.
     */
    fun setCancelable() {
        val c = target as DialogParams
        c.cancelable = true
    }

    /**
     * Leaves isSingleChoice unchanged, so a plain list stays plain unless a single-choice setter
     * runs.
     */
    fun setItems(charSequenceArray: Array<CharSequence>?, listener: DialogInterface.OnClickListener?): DialogBuilder {
        val c = target as DialogParams
        c.items = charSequenceArray
        c.itemClickListener = listener
        return this
    }

    /**
     * Index 0 returns the input file itself. Otherwise the image is scaled into the external cache
     * under a random UUID name that keeps the extension, so "a.b.png" becomes something like
     * "<uuid>.png", and a name with no dot gets no extension. A ProcessingException,
     * LicenseException or IOException yields null.
     */
    override fun process(file: File): File? {
        val path: String = file.absolutePath
        var outFile: File?
        if (index == 0) {
            outFile = file
        } else {
            val extension: String
            val x = file.name.lastIndexOf(".")
            extension = if (x >= 0) file.name.substring(x) else ""
            val provider = (target as ContextHolder).provider
            outFile = File((provider.context as Context).externalCacheDir, UUID.randomUUID().toString() + extension)
            try {
                ZalmeRex.scaleImage(
                    path, outFile.absolutePath,
                    index
                )
            } catch (e: ProcessingException) {
                outFile = null
            } catch (e: LicenseException) {
                outFile = null
            } catch (e: IOException) {
                outFile = null
            }
        }
        return outFile
    }

    /**
     * The resource is resolved at call time through the themed context and stored as text.
     */
    fun setNegativeButton(i: Int, listener: DialogInterface.OnClickListener?): DialogBuilder {
        val c = target as DialogParams
        c.negativeButtonText = c.context.getText(i)
        c.negativeButtonListener = listener
        return this
    }

    fun setNegativeButtonText(cS: CharSequence?, listener: DialogInterface.OnClickListener?): DialogBuilder {
        val c = target as DialogParams
        c.negativeButtonText = cS
        c.negativeButtonListener = listener
        return this
    }
    /**
     * Runs inside a database transaction that is ended on both the success and the failure path.
     * On success, each file listed under the selected song loses one reference. A count of 1 or an
     * unknown count removes the file and lowers missingFileCount, while a count of 3 becomes 2.
     * The song is then removed from the map, and the row at index from missingSongs.
     */
    override fun onDelete(o :Any?, removeFromSetlistIfPresent : Boolean, removeSongFromDisk : Boolean)
    {
        val song = o as Song
        val fragment = target as FindMissingFilesActivity
        val deviceList = fragment.expandableList
        val groupMap = fragment.songFilesMap
        val groupsList = fragment.missingSongs
        val refMap = fragment.fileRefCounts
        val adapter: BaseExpandableListAdapter = deviceList.expandableListAdapter as MissingFilesAdapter
        fragment.core.database.beginTransaction()
        if(fragment.core.database.deleteSong(null, null, fragment, song, removeFromSetlistIfPresent, removeSongFromDisk, true))
        {
            val files = groupMap.get(fragment.selectedSong) as List<*>?
            if(files!=null)
            {
                for(i in files.indices)
                {
                    val s = files.get(i) as String
                    val count = refMap.get(s) as Int?
                    if(count==null || count == 1)
                    {
                        fragment.missingFileCount--
                        refMap.remove(s)
                    }
                    else
                        refMap.put(s, count-1)
                }
            }
            groupMap.remove(song)
            groupsList.removeAt(index)
            adapter.notifyDataSetChanged()
            // The plural is chosen by the number of remaining songs, with that number and the
            // missing-file count as arguments, for example 4 songs and 6 files.
            fragment.title = fragment.resources.getQuantityString(R.plurals.find_missing_files_title_plural, groupsList.size, groupsList.size, fragment.missingFileCount)
        }
        else
        {
            AppUtils.showMessage(fragment, "Song delete unsuccessful", null)
        }
        fragment.core.database.endTransactionSafely(true)
        // Refreshes the library state after both success and failure.
        LibraryState.refresh()
    }

    /**
     * Unlike the other button setters, this returns Unit and cannot be chained.
     */
    fun setNeutralButton(k: CharSequence?, function: DialogInterface.OnClickListener?) {
        val c = target as DialogParams
        c.neutralButtonText = k
        c.neutralButtonListener = function
    }

    fun setPositiveButton(i: Int, listener: DialogInterface.OnClickListener?): DialogBuilder {
        val c = target as DialogParams
        c.positiveButtonText = c.context.getText(i)
        c.positiveButtonListener = listener
        return this
    }

    fun setPositiveButtonText(cS2: CharSequence?, listener2: DialogInterface.OnClickListener?): DialogBuilder {
        val c = target as DialogParams
        c.positiveButtonText = cS2
        c.positiveButtonListener = listener2
        return this
    }

    /**
     * The id passed as themeResId is read as a text array. checkedItem marks the initially chosen
     * row, and single-choice mode is switched on.
     */
    fun setSingleChoiceItemsRes(themeResId: Int, checkedItem: Int, listener: DialogInterface.OnClickListener?): DialogBuilder {
        val c = target as DialogParams
        c.items = c.context.getResources().getTextArray(themeResId)
        c.itemClickListener = listener
        c.checkedItem = checkedItem
        c.isSingleChoice = true
        return this
    }

    fun setSingleChoiceItems(charSequenceArray: Array<CharSequence>?, checkedItem: Int, listener: DialogInterface.OnClickListener?) : DialogBuilder {
        val c = target as DialogParams
        c.items = charSequenceArray
        c.itemClickListener = listener
        c.checkedItem = checkedItem
        c.isSingleChoice = true
        return this
    }
    /**
     * Builds a fresh dialog from the current params on every call.
     */
    fun show()  {createDialog().show()}
}
