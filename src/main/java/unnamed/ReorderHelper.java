/*
 * Nothing is shown until loadItems runs, and each call rebuilds the panel from owner.actions.
 * Board pages and the number strip are built side by side in addColumn, so the strip's child n is
 * the label of column n, which onFocusedColumnChanged relies on. Both drag listeners turn a drop
 * into a flat index into the favorites and hand it to owner.moveItem. refresh redraws every
 * adapter so the highlight follows taps.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.quabevel.mobilesheetsfree.R;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.ColumnProperties;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

/**
 * The favorites panel: the editor's favorite tool presets, in pages of 12 (layoutMode 0, a board
 * of three-wide grids with a number strip) or in one list (layoutMode 1). Dragging an item
 * reorders the favorites; tapping one applies it.
 */
public class ReorderHelper implements BoardView.BoardListener, DragListView.DragListListener {
    /**
     * Sets the page size of the board and is also used to compute the flat index of a drop, so
     * changing it changes both.
     */
    public static final int ITEMS_PER_COLUMN = 12;

    public final AnnotationEditor owner;
    public final View panelView;
    public final BoardView board;
    public final DragListView listView;
    public final LinearLayout columnHeaders;
    /**
     * One listener serves all number labels; each label's tag holds its column.
     */
    public final TouchDispatcher columnTouchListener = new TouchDispatcher(this, 7);
    /**
     * Read from Settings once here; loadItems picks the layout from it.
     */
    public int layoutMode;
    /** Id of the favorite shown as the current one, or -1. */
    public long highlightedId = -1;

    public ReorderHelper(AnnotationEditor owner, View panelView) {
        this.owner = owner;
        this.panelView = panelView;
        board = panelView.findViewById(R.id.boardView);
        listView = panelView.findViewById(R.id.listView);
        columnHeaders = panelView.findViewById(R.id.numbersLayout);
        layoutMode = Settings.favoriteLayoutType;
    }

    public Context getContext() {
        return panelView.getContext();
    }

    /** Fills the board or the list with the editor's favorites, in their order. */
    public void loadItems() {
        ArrayList<ToolPreset> presets = owner.actions;
        if (layoutMode == 0) {
            listView.setVisibility(View.GONE);
            board.setVisibility(View.VISIBLE);
            columnHeaders.setVisibility(View.VISIBLE);
            // Board and strip are cleared together, so label n stays the label of page n.
            board.clearBoard();
            columnHeaders.removeAllViews();
            board.setBoardListener(this);
            int count = presets.size();
            // An empty favorites list still gets one empty page.
            for (int start = 0; start < count || start == 0; start += ITEMS_PER_COLUMN) {
                ArrayList<Long> items = new ArrayList<>();
                for (int i = start; i < count && i < start + ITEMS_PER_COLUMN; i++) {
                    items.add((long) presets.get(i).id);
                }
                addColumn(items);
            }
            // Each reload starts on the first page.
            board.scrollToColumn(0, false);
        } else {
            board.setVisibility(View.GONE);
            columnHeaders.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            ArrayList<Long> items = new ArrayList<>();
            for (ToolPreset preset : presets) {
                items.add((long) preset.id);
            }
            // The list scrolls vertically, and items can move only up or down.
            listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            listView.setCanDragHorizontally(false);
            listView.setDragListListener(this);
            // true tells the list that its items have a fixed size.
            listView.setAdapter(new ReorderAdapter(this, items), true);
        }
    }

    /** Adds a page of favorites to the board and its number to the strip. */
    public void addColumn(ArrayList<Long> items) {
        // Read before the column is added, so it is the new page's index; the label shows it plus
        // one.
        int column = board.getColumnCount();
        ColumnProperties properties = ColumnProperties.Builder.newBuilder(new ReorderAdapter(this, items))
                .setLayoutManager(new GridLayoutManager(getContext(), 3))
                .setColumnBackgroundColor(Color.TRANSPARENT)
                .setHasFixedItemSize(true)
                .build();
        board.addColumn(properties);
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.favNumbersPadding);
        TextView number = new TextView(getContext());
        number.setPadding(padding, 0, padding, 0);
        number.setTag(column);
        number.setText(String.valueOf(column + 1));
        number.setOnTouchListener(columnTouchListener);
        number.setTextColor(Color.BLACK);
        columnHeaders.addView(number);
        // The first page's label is marked straight away, as a change from no page (-1) to page 0.
        if (column == 0) {
            onFocusedColumnChanged(-1, 0);
        }
    }

    /** Takes the current-favorite mark off the favorite with this id. */
    public void clearHighlight(int id) {
        // The int id is widened to long for the comparison. The favorites are redrawn even when
        // the mark stays.
        if (highlightedId == id) {
            highlightedId = -1;
        }
        refresh();
    }

    public void refresh() {
        // Board mode has one adapter per page, so each one is told to redraw.
        if (layoutMode == 0) {
            for (int i = 0; i < board.getColumnCount(); i++) {
                board.getAdapter(i).notifyDataSetChanged();
            }
        } else if (listView.getAdapter() != null) {
            listView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Drag start and the moves in between need no action; only the drop reorders.
     */
    @Override
    public void onItemDragStarted(int column, int row) {
    }

    @Override
    public void onItemDragEnded(int fromColumn, int fromRow, int toColumn, int toRow) {
        // Pages hold 12 items in order, so page 1, row 2 is favorite 14. This holds only while
        // every page but the last is full, which is how loadItems builds them.
        int from = fromColumn * ITEMS_PER_COLUMN + fromRow;
        int to = toColumn * ITEMS_PER_COLUMN + toRow;
        // A drop on the item's own place changes nothing.
        if (from != to) {
            owner.moveItem(this, from, to);
        }
    }

    @Override
    public void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
    }

    @Override
    public void onItemChangedColumn(int oldColumn, int newColumn) {
    }

    /** Marks the number of the page now shown. */
    @Override
    public void onFocusedColumnChanged(int oldColumn, int newColumn) {
        // getChildAt returns null for -1 or for any index past the labels, so the first call, with
        // -1, only marks the new label.
        TextView oldText = (TextView) columnHeaders.getChildAt(oldColumn);
        TextView newText = (TextView) columnHeaders.getChildAt(newColumn);
        if (oldText != null) {
            oldText.setTextColor(Color.BLACK);
            oldText.setTypeface(Typeface.DEFAULT);
        }
        if (newText != null) {
            // The same orange as the highlight tint in the adapter, here fully opaque.
            newText.setTextColor(0xFFFC811B);
            newText.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    public void onColumnDragStarted(int position) {
    }

    @Override
    public void onColumnDragChangedPosition(int oldPosition, int newPosition) {
    }

    @Override
    public void onColumnDragEnded(int fromPosition, int toPosition) {
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragging(int itemPosition, float x, float y) {
    }

    @Override
    public void onItemDragEnded(int fromPosition, int toPosition) {
        // In the list, the positions already are indexes into the favorites.
        if (fromPosition != toPosition) {
            owner.moveItem(this, fromPosition, toPosition);
        }
    }

    /** Released when the favorites popup is taken apart. */
    public View boardView;
    public Context context;
}
