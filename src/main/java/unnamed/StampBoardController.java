/*
 * Runs a stamp picker panel that shows the stamps of the selected tab's SymbolLibrary group in one
 * of two ways. Mode 0 is a paged BoardView grid; modes 1 and 2 are a single vertical or horizontal
 * DragListView. bindViews wires the views and swaps between the board and the list, then calls
 * rebuildBoard or rebuildList; stamp set events, display-mode clicks and addStamp/removeStamp keep
 * the content current. On the board the stamps are split into columns of itemsPerColumn items,
 * five to a row, and numbersLayout holds one numbered label per column at the same index. Finished
 * drags reorder the group in SymbolLibrary, save it and notify the host, while the seek bars and
 * the color touch send size, opacity and color changes to the host.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.ColumnProperties;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.annotations.AnnotationPreview;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public final class StampBoardController implements Callback, BoardView.BoardListener, DragListView.DragListListener, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener
{
   /**
    * Supplies the activity, font style and toolbar popup, and receives the size, opacity and
    * stamp-move callbacks.
    */
   public AnnotationEditor host;
   public View rootView;
   public BoardView board;
   public DragListView listView;
   /**
    * Container shown and hidden together with listView in the list modes.
    */
   public View listLayout;
   public TabLayout tabLayout;
   /**
    * Holds one TextView per board column, where child i labels column i; rebuildBoard, addStamp,
    * removeStamp and onFocusedColumnChanged all depend on this alignment.
    */
   public LinearLayout numbersLayout;
   public TextView titleView;
   public TintableImageButton displayModeButton;
   public TintableImageButton addButton;
   public TintableImageButton settingsToggleButton;
   public AnnotationPreview preview;
   public SeekBar sizeSeekBar;
   public NumericEditText sizeEditText;
   public SeekBar opacitySeekBar;
   public NumericEditText opacityEditText;
   public ImageView modeIcon;
   /**
    * toggleSettings and setControlsVisibility show and hide these three rows together.
    */
   public View settingsRowOne;
   public View settingsRowTwo;
   public View settingsRowThree;

   /**
    * Can be null, which is why setControlsVisibility checks it before use.
    */
   public final TintableImageButton previewToggleButton;
   /**
    * Kept so that setControlsVisibility shows the settings rows again only if they were expanded.
    */
   public boolean settingsExpanded = true;
   public boolean previewVisible = true;

   /**
    * Set once the board's one-time setup has run; rebuildList also reads it to decide whether
    * there is a board to clear.
    */
   public boolean boardInitialized;
   public boolean listInitialized;

   /**
    * Copied from host.fontStyle.stampId the first time views are bound.
    */
   public long stampSetId;
   public int tabColor;
   /**
    * Text color of the label for the focused board column.
    */
   public int selectedTextColor;

   /**
    * 0 is the board grid, 1 the vertical list and 2 the horizontal list; displayModeButton steps
    * through them as 0→1→2→0.
    */
   public int layoutMode;
   /**
    * Number of stamps in each board column. The drag code also uses it to turn a (column, row)
    * pair into a flat index within the group.
    */
   public int itemsPerColumn = 40;
   /**
    * Panel width in dp. The board column width is derived from it as (panelWidthDp - 3) dp.
    */
   public int panelWidthDp = 366;

   /**
    * One touch listener shared by every column-number label; each label's tag holds its zero-based
    * column index.
    */
   public final TouchDispatcher tabTouchListener = new TouchDispatcher(this, 19);

   /**
    * Views are not bound here, so bindViews must run before any other method. Example: on a
    * normal-size phone screen the size class is below LARGE, so itemsPerColumn drops to 20, and on
    * API 30+ the panel widens to 393 dp.
    */
   public StampBoardController(AnnotationEditor _host, View _rootView, int _layoutMode, TintableImageButton _previewToggleButton)
   {
      this.host = _host;
      this.rootView = _rootView;
      layoutMode = _layoutMode;
      this.previewToggleButton = _previewToggleButton;
      if (SdkVersion.isAtLeast(30))
         panelWidthDp = 393;
      // Masking screenLayout keeps only its size bits. SMALL and NORMAL compare below LARGE and
      // get 20 items per column, while LARGE and XLARGE keep 40.
      int screenSize = host.activity.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
      if (screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE)
         itemsPerColumn = 20;
   }


   /**
    * Can be called more than once, and onClick calls it again after a mode change. The two
    * null-guarded blocks run only on the first call; the final block reapplies the mode's
    * visibility and listeners and rebuilds the content on every call.
    */
   public void bindViews(View v)
   {
      // board being null marks the first bind, so the lookups, the colors and the listeners are
      // set up only once.
      if (board == null)
      {
         board = v.findViewById(R.id.boardView);
         listView = v.findViewById(R.id.listView);
         listLayout = v.findViewById(R.id.listLayout);
         tabLayout = v.findViewById(R.id.tabsLayout);
         numbersLayout = v.findViewById(R.id.numbersLayout);
         HorizontalScrollView scrollView = v.findViewById(R.id.horzScrollView);
         addButton = v.findViewById(R.id.addButton);
         stampSetId = host.fontStyle.stampId;

         tabColor = Color.argb(255, 96, 139, 139);
         selectedTextColor = Color.argb(255, 252, 129, 27);

         addButton.setOnClickListener(this);
         // A picked tab rebuilds the board or list for its stamp set.
         tabLayout.addOnTabSelectedListener(new TabChangeListener(this, 0));
      }
      // Set up separately from the block above; on the first call it lays out the panel for the
      // current mode.
      if (displayModeButton == null)
      {
         displayModeButton = v.findViewById(R.id.displayModeButton);
         titleView = v.findViewById(R.id.title);
         displayModeButton.setVisibility(View.VISIBLE);
         displayModeButton.setOnClickListener(this);
         // Mode 1 turns on dragging for the stamp popup; onClick undoes this by hand when leaving
         // mode 1.
         if (layoutMode == 1)
         {
            host.toolbarController.stampPopup.enableDrag();
         }
         updateLayout();
      }
      if (layoutMode != 0)
      {
         // Detaches the board listener so the hidden board sends no callbacks. This is skipped if
         // the board was never set up.
         if (boardInitialized)
            board.setBoardListener(null);
         board.setVisibility(View.GONE);
         listView.setVisibility(View.VISIBLE);
         listLayout.setVisibility(View.VISIBLE);
         numbersLayout.setVisibility(View.GONE);
         titleView.setVisibility(layoutMode == 1 ? View.GONE : View.VISIBLE);
         // The layout manager and drag direction are set only once here. Later mode changes
         // reconfigure them in onClick, because this block does not run again.
         if (!listInitialized)
         {
            int finalLayoutMode = layoutMode;
            if (finalLayoutMode == 1)
               listView.setLayoutManager(new LinearLayoutManager(host.activity.activity, LinearLayoutManager.VERTICAL, false));
            else
               listView.setLayoutManager(new LinearLayoutManager(host.activity.activity, LinearLayoutManager.HORIZONTAL, false));
            listView.setCanDragVertically(layoutMode == 1);
            listView.setCanDragHorizontally(layoutMode == 2);
            listInitialized = true;
         }
         listView.setDragListListener(this);
         // In the list modes the size, opacity and preview controls are hidden.
         setControlsVisibility(View.GONE);
         rebuildList();
      }
      else
      {
         // If the list was never initialized there is nothing to detach or hide.
         if (listInitialized)
         {
            listView.setDragListListener(null);
            listView.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
         }
         board.setVisibility(View.VISIBLE);
         numbersLayout.setVisibility(View.VISIBLE);
         titleView.setVisibility(View.VISIBLE);
         // One-time board setup: snapping behaviour, column width and tab colors.
         if (!boardInitialized)
         {
            board.setSnapDragItemToTouch(true);
            board.setSnapToColumnWhenDragging(true);
            board.setSnapToColumnsWhenScrolling(true);
            board.setSnapToColumnInLandscape(true);
            // Example: at density 2.0 with 366 dp the column width is (366 - 3) × 2 = 726 px.
            board.setColumnWidth((int) ((panelWidthDp - 3) * AppSettings.density));

            tabLayout.setTabTextColors(Color.BLACK, tabColor);
            boardInitialized = true;
         }
         board.setBoardListener(this);
         setControlsVisibility( View.VISIBLE);
         rebuildBoard();
      }

   }

   /**
    * Clears the board and its labels, then splits the current tab's group into columns of
    * itemsPerColumn ids. Example: with 45 stamps and 20 per column, start takes the values 0, 20
    * and 40, giving columns of 20, 20 and 5 labelled "1", "2" and "3" with tags 0, 1 and 2.
    */
   public void rebuildBoard()
   {
      board.clearBoard();
      numbersLayout.removeAllViews();
      int pos = tabLayout.getSelectedTabPosition();
      // The add button appears only on tab position 4; rebuildList applies the same rule.
      addButton.setVisibility(pos == 4 ? View.VISIBLE : View.GONE);
      ArrayList<StampInfo> infos = SymbolLibrary.getInstance().getGroup(pos);

      // A null group is treated as an empty one.
      if (infos == null)
         infos = new ArrayList<>();

      int stampCount = infos.size();

      int columnNumber = 1;
      int i = 0;
      for (int start = 0; start < stampCount; start += itemsPerColumn)
      {
         ArrayList<Long> itemList = new ArrayList<>();
         // Stops at itemsPerColumn or at the end of the group, so only the last column can be
         // short.
         for (i = 0; i < itemsPerColumn && start + i < stampCount; )
         {
            StampInfo info = infos.get(start + i);
            // Adapter items are Long ids; the remove and rebalance code later casts them back to
            // Long.
            itemList.add((long) info.id);
            i++;
         }
         GridLayoutManager layoutManager = new GridLayoutManager(host.activity.activity, 5);
         StampColumnAdapter adapter = new StampColumnAdapter(this, itemList);
         ColumnProperties buildColumnProperties = ColumnProperties.Builder.newBuilder(adapter)
                 .setLayoutManager(layoutManager)
                 .setColumnBackgroundColor(Color.TRANSPARENT)
                 .setHasFixedItemSize(true)
                 .build();
         board.addColumn(buildColumnProperties);

         float padding = host.activity.activity.getResources().getDimensionPixelSize(R.dimen.stampNumbersPadding);
         TextView numberText = new TextView(host.activity.activity);
         numberText.setPadding((int) padding, 0, (int) padding, 0);
         // The tag is zero-based to match the column index, while the visible text is one-based.
         numberText.setTag(columnNumber - 1);
         numberText.setText(String.valueOf(columnNumber));
         numberText.setOnTouchListener(tabTouchListener);
         // Only the first label starts highlighted, which matches the scroll to column 0 at the
         // end.
         numberText.setTextColor(start == 0 ? selectedTextColor : Color.BLACK);
         if(start == 0)
            numberText.setTypeface(numberText.getTypeface(), Typeface.BOLD);
         numbersLayout.addView(numberText);

         columnNumber++;
      }
      // An empty group still gets one empty column and the label "1". addStamp depends on a last
      // column existing, since it reads getColumnCount() - 1.
      if (stampCount == 0)
      {
         ArrayList<Long> itemList = new ArrayList<>();
         GridLayoutManager layoutManager = new GridLayoutManager(host.activity.activity, 5);
         StampColumnAdapter adapter = new StampColumnAdapter(this, itemList);
         ColumnProperties buildColumnProperties = ColumnProperties.Builder.newBuilder(adapter)
                 .setLayoutManager(layoutManager)
                 .setColumnBackgroundColor(Color.TRANSPARENT)
                 .setHasFixedItemSize(true)
                 .build();
         board.addColumn(buildColumnProperties);

         float padding = host.activity.activity.getResources().getDimensionPixelSize(R.dimen.stampNumbersPadding);
         TextView numberText = new TextView(host.activity.activity);
         numberText.setPadding((int) padding, 0, (int) padding, 0);
         numberText.setTag(0);
         // columnNumber is still 1 here because the loop above never ran.
         numberText.setText(String.valueOf(columnNumber));
         numberText.setOnTouchListener(tabTouchListener);
         numberText.setTextColor(selectedTextColor);
         numberText.setTypeface(numberText.getTypeface(), Typeface.BOLD);
         numbersLayout.addView(numberText);

      }
      // Jumps to the first column without animation.
      board.scrollToColumn( 0, false);

   }

   /**
    * Loads every id of the current tab's group into a single adapter. If the board was built
    * earlier, its columns and labels are cleared first.
    */
   public void rebuildList()
   {
      // Labels exist only after the board has been built, so their presence shows there is board
      // content to clear.
      if(boardInitialized && numbersLayout.getChildCount() > 0)
      {
         board.clearBoard();
         numbersLayout.removeAllViews();
      }
      int pos = tabLayout.getSelectedTabPosition();
      addButton.setVisibility(pos == 4 ? View.VISIBLE : View.GONE);
      ArrayList<StampInfo> infos = SymbolLibrary.getInstance().getGroup(pos);

      if (infos == null)
         infos = new ArrayList<>();

      int stampCount = infos.size();

      ArrayList<Long> itemList = new ArrayList<>();
      for (int index = 0; index < stampCount; index++)
      {
         StampInfo info = infos.get(index);
         itemList.add((long) info.id);
      }
      StampColumnAdapter adapter = new StampColumnAdapter(this, itemList);
      // The second argument, the adapter's fixed-item-size flag, is true for tabs 0 to 3 and false
      // for tab 4.
      listView.setAdapter(adapter, pos < 4);

   }

   /**
    * Flips the preview based on its actual visibility rather than previewVisible and records the
    * result; onClick persists it.
    */
   public void togglePreview()
   {
      int visibility = preview.getVisibility();
      if (visibility == View.VISIBLE)
      {
         preview.setVisibility(View.GONE);
         previewToggleButton.setToggledOff();
         previewVisible = false;
      }
      else
      {
         preview.setVisibility(View.VISIBLE);
         previewToggleButton.setToggledOn();
         previewVisible = true;
      }
   }

   public void toggleSettings()
   {
      // The expanded state comes from row one's current visibility; rows two and three follow it.
      settingsExpanded = settingsRowOne.getVisibility() == View.GONE;
      int visibility = settingsExpanded ? View.VISIBLE : View.GONE;
      int iconId = settingsExpanded ? R.drawable.expand_less : R.drawable.expand_more;
      settingsToggleButton.setImageDrawable(host.activity.activity.getDrawable(iconId));
      settingsRowOne.setVisibility(visibility);
      settingsRowTwo.setVisibility(visibility);
      settingsRowThree.setVisibility(visibility);
   }

   /**
    * The buttons always take the given visibility. The settings rows and the preview take it only
    * if their remembered state is on, so showing the controls again does not reopen a section the
    * user collapsed.
    */
   public void setControlsVisibility(int visibility)
   {
      settingsToggleButton.setVisibility(visibility);
      if(previewToggleButton != null)
         previewToggleButton.setVisibility(visibility);
      if (settingsExpanded)
      {
         settingsRowOne.setVisibility(visibility);
         settingsRowTwo.setVisibility(visibility);
         settingsRowThree.setVisibility(visibility);
      }
      if (previewVisible)
      {
         preview.setVisibility(visibility);
      }
   }
   /**
    * v is a one-based size. For preview type 2 it becomes (v + 16) dp in pixels, so v = 4 at
    * density 2.0 gives 40 px. The seek bar takes v - 1 because its progress starts at 0, matching
    * the +1 in onProgressChanged.
    */
   public void setPreviewSize(int v)
   {
      float val = v;
      if (preview.type == 2)
         val = (v + 16) * AppSettings.density;
      // The preview, seek bar and edit text are updated only when the new value differs from the
      // preview's current size by AppUtils.equalsWithPrecision.
      if (!AppUtils.equalsWithPrecision(val, preview.size, 4))
      {
         preview.setSize(val);
         sizeSeekBar.setProgress(v - 1);
         sizeEditText.setValue(v );
      }
   }

   /**
    * In the list modes the id is appended to the end of the list. On the board it goes to the last
    * column, or to a new column when the last one is full. Example: with 20 per column and 3
    * columns whose last holds 20, a new column 3 labelled "4" is added.
    */
   public void addStamp(StampInfo info)
   {
      if(layoutMode != 0)
      {
         DragItemAdapter adapter = (StampColumnAdapter) listView.getAdapter();
         adapter.addItem(listView.getAdapter().getItemCount(), (long) info.id);
         return;
      }
      int columnCount = board.getColumnCount();
      int lastColumn = columnCount - 1;
      if(board.getItemCount(lastColumn) >= itemsPerColumn)
      {
         ArrayList<Long> itemList = new ArrayList<>();
         itemList.add((long) info.id);
         GridLayoutManager layoutManager = new GridLayoutManager(host.activity.activity, 5);
         StampColumnAdapter adapter = new StampColumnAdapter(this, itemList);
         ColumnProperties buildColumnProperties = ColumnProperties.Builder.newBuilder(adapter)
                 .setLayoutManager(layoutManager)
                 .setColumnBackgroundColor(Color.TRANSPARENT)
                 .setHasFixedItemSize(true)
                 .build();
         board.addColumn(buildColumnProperties);

         float padding = host.activity.activity.getResources().getDimensionPixelSize(R.dimen.stampNumbersPadding);
         TextView numberText = new TextView(host.activity.activity);
         numberText.setPadding((int) padding, 0, (int) padding, 0);
         // The new column's index equals the old column count, which lastColumn no longer matches
         // after the column is added. The label text is one-based.
         numberText.setTag(columnCount);
         numberText.setText(String.valueOf(columnCount + 1));
         numberText.setOnTouchListener(tabTouchListener);
         // The new label is not highlighted, so the focused column stays as it was.
         numberText.setTextColor(Color.BLACK);
         numbersLayout.addView(numberText);
      }
      else
      {
         DragItemAdapter adapter = (StampColumnAdapter) board.getAdapter(lastColumn);
         if(adapter != null)
            adapter.addItem(adapter.getItemCount(), (long) info.id);
      }
   }

   /**
    * On the board this finds the first column holding the id, removes the item, then walks the
    * later columns so each pulls one item from the next. Example: with 20 per column, columns of
    * 20, 20 and 5, and a removal from column 0, the result is 20, 20 and 4.
    */
   public void removeStamp(StampInfo info)
   {
      if(layoutMode == 0)
      {
         int columnCount = board.getColumnCount();
         int col = -1;
         for (int column = 0; column < columnCount; column++)
         {
            DragItemAdapter adapter = board.getAdapter(column);
            // A negative position means the id is not in this column; the search stops at the
            // first match.
            int pos = adapter.getPositionForItemId(info.id);
            if(pos >= 0)
            {
               adapter.removeItem(pos);
               col = column;
               break;
            }
         }
         // An id that is not on the board changes nothing.
         if(col < 0)
            return;
         // pull items forward from the following columns to fill the gap
         for (int column = col; column < columnCount; column++)
         {
            DragItemAdapter adapter = (StampColumnAdapter) board.getAdapter(column);
            int itemCount = adapter.getItemCount();
            if(itemCount < itemsPerColumn && column + 1 < columnCount)
            {
               DragItemAdapter nextAdapter = (StampColumnAdapter) board.getAdapter(column + 1);
               Long item = (Long) nextAdapter.removeItem(0);
               // The column now has itemsPerColumn - 1 items, so this index appends the pulled
               // item at its end.
               adapter.addItem(itemsPerColumn - 1, item);
            }
            else if(adapter.getItemCount() == 0 && column > 0)
            {
               // A column left empty is removed along with its label, but column 0 always stays.
               board.removeColumn(column);
               numbersLayout.removeViewAt(column);
            }
         }
      }
      else
      {
         // In the list modes the item is removed only if its id is found.
         DragItemAdapter adapter = (StampColumnAdapter) listView.getAdapter();
         int pos = adapter.getPositionForItemId(info.id);
         if(pos != -1)
            adapter.removeItem(pos);
      }
   }

   /**
    * Any stamp set change rebuilds the active view from SymbolLibrary.
    */
   @Override
   public void onEvent(StampSetEvent e)
   {
      if(layoutMode != 0)
      {
         rebuildList();
      }
      else
      {
         rebuildBoard();
      }

   }

   /**
    * Mode 1 makes a narrow panel: the panel and tabs are 74 dp wide, the tabs scroll (mode 0), and
    * the list is 56×384 dp. Other modes use panelWidthDp with fixed tabs (mode 1) and a list one
    * row of 56 dp tall.
    */
   public void updateLayout()
   {
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
      if(layoutMode == 1)
      {
         rootView.setMinimumWidth((int) (AppSettings.density * 74));
         tabLayout.getLayoutParams().width = (int) (AppSettings.density * 74);
         tabLayout.setTabMode(0);
         params.width = (int) (AppSettings.density * 56);
         params.height = (int) (AppSettings.density * 384);
      }
      else
      {
         rootView.setMinimumWidth((int) (AppSettings.density * panelWidthDp));
         tabLayout.getLayoutParams().width = (int) LinearLayout.LayoutParams.MATCH_PARENT;
         tabLayout.setTabMode(1);
         params.width = (int) (AppSettings.density * panelWidthDp);
         params.height = (int) (AppSettings.density * 56);
      }
      listView.setLayoutParams(params);
      tabLayout.requestLayout();
      int iconId = layoutMode == 0 ? R.drawable.stamp_list_view
                                   : layoutMode == 1 ? R.drawable.horz_list_view
                                                     : R.drawable.stamp_grid_view;
      displayModeButton.setImageDrawable(host.activity.activity.getDrawable(iconId));
   }

   /**
    * Shows a dialog with one option, the reset-user-list label. The choice goes to
    * SeekValueListener with code 3.
    */
   public void confirmReset()
   {
      ArrayList<String> items = new ArrayList<String>();
      items.add(host.activity.activity.getString(R.string.cb_reset_user_list));
      OptionsDialog dlg = new OptionsDialog(host.activity.activity, items, new SeekValueListener(this, 3),  host.activity.activity.getString(R.string.reset_confirm_title),  host.activity.activity.getString(R.string.reset_confirm_msg));
      dlg.showDialog();
   }

   /**
    * Picks the action by comparing the clicked view with each button.
    */
   @Override
   public void onClick(View view)
   {
      if(view == addButton)
      {
         // With no cloud provider and no SAF enabled, files are picked locally. API 30+ uses the
         // system ACTION_GET_CONTENT chooser with multiple selection (request 145); older versions
         // use FileHelper's chooser filtered by an image-extension regex (request 137). Results
         // come back through the activity's onActivityResult.
         if (!StoragePaths.enableDropbox && !StoragePaths.enableDrive && !StoragePaths.enableOneDrive && !StoragePaths.enableNextcloud && !StoragePaths.safEnabled)
         {
            if (SdkVersion.isAtLeast(30))
            {
               Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
               intent.setType("*/*");
               AppUtils.addFileChooserExtras(intent);
               intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
               host.activity.activity.startActivityForResult(Intent.createChooser(intent, host.activity.activity.getString(R.string.select_file) ), 145);
            }
            else
               FileHelper.startFileChooser(host.activity.activity, 137, null, null, FileChooserMode.FilesOnly, true, "(?si).*\\.(jpg|jpeg|png|tif|tiff|bmp|gif|svg)$", true, ExportTarget.Local, false, false, 0);
         } else
         {
            // Otherwise a popup lists each enabled cloud account, and the picked item goes to
            // SeekValueListener with code 0.
            PopupListMenu popupMenu = new PopupListMenu(host.activity.activity, true);
            for (CloudAccount act : (java.util.List<CloudAccount>) CloudFileManager.allProviders)
            {
               if (act.enabled)
               {
                  PopupContent content = new PopupContent(act.typeValue, act.title, host.activity.activity.getDrawable(act.iconId));
                  content.tintColorId = R.color.button_color_black;
                  popupMenu.addItem(content);
               }
            }
            popupMenu.listener = new SeekValueListener(this, 0);
            popupMenu.show(addButton, host.editBarParent);
         }
      }
      else if(view == displayModeButton)
      {
         // The mode can change while in board mode, or in a list mode when the popup is not in
         // drag mode.
         if(layoutMode == 0 || !host.toolbarController.stampPopup.dragEnabled)
         {
            // Cycles through the modes: 2 + 1 = 3 wraps to 0.
            int newLayout = layoutMode + 1;
            if(newLayout > 2)
               newLayout = 0;
            if(newLayout != layoutMode)
            {
               layoutMode = newLayout;
               Settings.stampLayoutType = newLayout;
               Settings.persist(host.activity.activity, "stamp_layout_type", newLayout);
               Settings.persist(host.activity.activity, "stamp_layout_type", newLayout);
               Settings.persist(host.activity.activity, "stamp_layout_type", newLayout);
               // bindViews sets up the list only once, so an existing list's direction is
               // reconfigured here for the new mode.
               if(listInitialized && layoutMode != 0)
               {
                  if(layoutMode == 1)
                     listView.setLayoutManager(new LinearLayoutManager(host.activity.activity, LinearLayoutManager.VERTICAL, false));
                  else
                     listView.setLayoutManager(new LinearLayoutManager(host.activity.activity, LinearLayoutManager.HORIZONTAL, false));
                  listView.setCanDragVertically(layoutMode == 1);
                  listView.setCanDragHorizontally(layoutMode == 2);
               }
               if(layoutMode == 1)
               {
                  host.toolbarController.stampPopup.enableDrag();
               }
               else
               {
                  // Leaving mode 1 undoes enableDrag by hand: the move button and drag handle lose
                  // their touch handling, the filler is shown and the drag flag is cleared.
                  AnnotationPopup annotationPopup = host.toolbarController.stampPopup;
                  annotationPopup.touchViews.remove(annotationPopup.moveButton);
                  annotationPopup.touchViews.remove(annotationPopup.dragHandle);
                  annotationPopup.moveButton.setOnTouchListener(null);
                  annotationPopup.dragHandle.setOnTouchListener(null);
                  annotationPopup.filler.setVisibility(View.VISIBLE);
                  annotationPopup.dragEnabled = false;
               }
               // updateLayout sizes the panel first; bindViews then swaps the visible view and
               // rebuilds its content.
               updateLayout();
               bindViews(rootView);
            }
         }
      }
      else if (view == settingsToggleButton)
      {
         // The new expanded state is saved as show_stamp_settings.
         toggleSettings();
         Settings.showStampSettings = settingsExpanded;
         Settings.persist(host.activity.activity, "show_stamp_settings", Settings.showStampSettings);
         Settings.persist(host.activity.activity, "show_stamp_settings", Settings.showStampSettings);
         Settings.showStampSettings = settingsExpanded;
         Settings.persist(host.activity.activity, "show_stamp_settings", Settings.showStampSettings);
      }
      else if(view == previewToggleButton)
      {
         // The new preview state is saved as show_stamp_preview.
         togglePreview();
         Settings.showStampPreview = previewVisible;
         Settings.persist(host.activity.activity, "show_stamp_preview", Settings.showStampPreview);
         Settings.persist(host.activity.activity, "show_stamp_preview", Settings.showStampPreview);
         Settings.showStampPreview = previewVisible;
         Settings.persist(host.activity.activity, "show_stamp_preview", Settings.showStampPreview);
      }

   }

   @Override
   public void onItemDragStarted(int column, int row)
   {
   }

   /**
    * Turns board positions into flat group indexes as row + column × itemsPerColumn. Example: with
    * 20 per column, (1, 3) becomes 23 and (0, 5) becomes 5. This works only while every column
    * before the last is full, which onItemChangedPosition keeps true during the drag.
    */
   @Override
   public void onItemDragEnded(int fromColumn, int fromRow, int toColumn, int toRow)
   {
      // Dropping an item where it started saves nothing.
      if(fromColumn == toColumn && fromRow == toRow)
         return;
      SymbolLibrary fl = SymbolLibrary.getInstance();
      int pos = tabLayout.getSelectedTabPosition();
      int fNum = fromRow + fromColumn * itemsPerColumn;
      int tNum = toRow + toColumn * itemsPerColumn;
      AppUtils.moveListItem(fl.getGroup(pos), fNum, tNum);
      fl.saveConfig(host.activity.activity);
      host.onStampItemMoved(this, pos, fNum, tNum);

   }

   @Override
   public void onItemDragging(int itemPosition, float x, float y)
   {
   }

   @Override
   public void onItemDragStarted(int position)
   {
   }

   /**
    * List positions are already flat indexes into the group, so they are used as they are.
    */
   @Override
   public void onItemDragEnded(int fromPosition, int toPosition)
   {
      SymbolLibrary fl = SymbolLibrary.getInstance();
      int pos = tabLayout.getSelectedTabPosition();
      AppUtils.moveListItem(fl.getGroup(pos), fromPosition, toPosition);

      fl.saveConfig(host.activity.activity);
      if(host != null)
      {
         host.onStampItemMoved(this, pos, fromPosition, toPosition);
      }

   }

   @Override
   public void onColumnDragStarted(int position)
   {
   }

   @Override
   public void onColumnDragChangedPosition(int oldPosition, int newPosition)
   {
   }

   @Override
   public void onColumnDragEnded(int fromPosition, int toPosition)
   {
   }

   /**
    * Moves the bold, colored highlight from the old label to the new one. getChildAt returns null
    * for an index that is out of range, and such labels are skipped.
    */
   @Override
   public void onFocusedColumnChanged(int oldColumn, int newColumn)
   {

      TextView oldTextView = (TextView)numbersLayout.getChildAt(oldColumn);
      TextView newTextView = (TextView)numbersLayout.getChildAt(newColumn);
      if(oldTextView != null)
      {
         oldTextView.setTextColor(Color.BLACK);
         oldTextView.setTypeface(Typeface.create(oldTextView.getTypeface(), Typeface.NORMAL));
      }
      if(newTextView != null)
      {
         newTextView.setTextColor(selectedTextColor);
         newTextView.setTypeface(newTextView.getTypeface(), Typeface.BOLD);
         // Requests focus for the new label through its parent, so an enclosing scroll container
         // can bring it into view.
         newTextView.getParent().requestChildFocus(newTextView, newTextView);
      }
   }

   @Override
   public void onItemChangedColumn(int oldColumn, int newColumn)
   {

   }

   /**
    * When an item moves across columns, the destination gains one and the source loses one. An
    * overfull column pushes its item at index itemsPerColumn to the head of the next column, and a
    * short column pulls the next column's head to its end. Example: with 20 per column, a drag
    * from column 0 to column 1 gives 19 and 21, and column 0 then takes column 1's head, leaving
    * 20 and 20.
    */
   @Override
   public void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow)
   {
      if(oldColumn == newColumn)
         return;
      // rebalance columns so each holds itemsPerColumn items
      int columnCount = board.getColumnCount();
      for (int column = 0; column < columnCount; column++)
      {
         DragItemAdapter adapter = (StampColumnAdapter) board.getAdapter(column);
         int itemCount = adapter.getItemCount();
         if(itemCount > itemsPerColumn)
         {
            DragItemAdapter nextAdapter = (StampColumnAdapter) board.getAdapter(column + 1);
               Long item = (Long) adapter.removeItem(itemsPerColumn);
               nextAdapter.addItem(0, item);
         }
         else if(itemCount < itemsPerColumn && column + 1 < columnCount)
         {
            DragItemAdapter nextAdapter = (StampColumnAdapter) board.getAdapter(column + 1);
            Long item = (Long) nextAdapter.removeItem(0);
            adapter.addItem(itemsPerColumn - 1, item);
         }
      }
   }

   /**
    * Only user changes are handled. Progress is zero-based, so the value is progress + 1. Only the
    * preview and edit text change while dragging; the host gets the value in onStopTrackingTouch.
    */
   @Override
   public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser)
   {
      if (!fromUser)
         return;
      if(seekBar == sizeSeekBar)
      {
         int v = val + 1;
         float value = v;
         if (preview.type == 2)
            value = (v + 16) * AppSettings.density;

         preview.setSize(value);
         sizeEditText.setValue(v);
      }
      else if(seekBar == opacitySeekBar)
      {
         preview.setOpacity(val + 1);

         opacityEditText.setValue( val + 1);
      }

   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar)
   {

   }

   /**
    * Commits the final one-based size or opacity to the host.
    */
   @Override
   public void onStopTrackingTouch(SeekBar seekBar)
   {
      int size = seekBar.getProgress();
      if(seekBar == sizeSeekBar)
      {
         host.setStampSize(size + 1);
      }
      else if(seekBar == opacitySeekBar)
      {
         host.setStampOpacity(size + 1);
      }

   }

   /**
    * On release this opens a color picker seeded from the host font style: its tint at full alpha,
    * its fill mode and its opacity. Presets come from the palette and the custom colors, and
    * changes go to ColorChangeListener with code 3. Returning true for every event, ACTION_DOWN
    * included, keeps the later ACTION_UP coming to this listener.
    */
   @Override
   public boolean onTouch(View view, MotionEvent motionEvent)
   {
      if (motionEvent.getAction() == MotionEvent.ACTION_UP)
      {
         int originalColor = AppUtils.setColorAlpha(host.fontStyle.getTintColor(), 255);
         ColorPickerBuilder builder = ColorPickerFactory.create();
         builder.initialColor = originalColor;
         builder.fillMode = host.fontStyle.useAlternateColor;
         builder.setOpacity( host.fontStyle.opacity);
                 builder.listener = new ColorChangeListener(originalColor, 3, this);
         int[] arrData = Settings.customColors.toArray();
         builder.setPresets(ColorAttrs.colorPalette, arrData);
         builder.cancelText = host.activity.activity.getString( R.string.cancelText);
         builder.show(host.activity.activity);
      }
      return true;
   }

   /** Released when the stamp popup is taken apart. */
   public android.content.Context context;
   public DragItemAdapter adapter;
}
