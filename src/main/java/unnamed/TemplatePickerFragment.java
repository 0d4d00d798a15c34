/*
 * Dialog that shows page templates in a single-column board grid and exports the chosen template
 * with the page count typed by the user. onViewCreated builds the views and an adapter over nine
 * raw template resources. applySelection takes the document at the adapter's selected index,
 * closes the board's documents, records the selection and hands it to the exporter; clearSelection
 * closes them and clears the selection. The board drag callbacks are part of the listener
 * interface and do nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.radaee.pdf.Document;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.ColumnProperties;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;

public final class TemplatePickerFragment extends BaseDialog
        implements BoardView.BoardListener
{
    public BoardView boardView;
    public PageExporter exporter;
    public NumericEditText pagesEditor;
    public TemplateAdapter adapter;

    @Override
    public final void clearSelection()
    {
        adapter.board.closeDocuments();
        adapter.board.setSelectedDocument(null);
    }

    @Override
    public final void onColumnDragChangedPosition(int oldPosition, int newPosition)
    {
    }

    @Override
    public final void onColumnDragEnded(int position)
    {
    }

    @Override
    public final void onColumnDragStarted(int position)
    {
    }

    @Override
    public final void onFocusedColumnChanged(int oldColumn, int newColumn)
    {
    }

    @Override
    public final void onItemChangedColumn(int oldColumn, int newColumn)
    {
    }

    @Override
    public final void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow)
    {
    }

    @Override
    public final void onItemDragEnded(int fromColumn, int fromRow, int toColumn, int toRow)
    {
    }

    @Override
    public final void onItemDragStarted(int column, int row)
    {
    }

    @Override
    public final void applySelection()
    {
        try
        {
            TemplateAdapter templateadapter = adapter;
            TemplateBoard templateboard = templateadapter.board;
            // The selected document is taken out of the array before closeDocuments runs, and that
            // reference is then passed to setSelectedDocument and the exporter.
            Document document = templateboard.documents[templateadapter.selectedIndex];
            templateadapter.board.closeDocuments();
            adapter.board.setSelectedDocument(document);
            exporter.export(document, pagesEditor.getValue());
        } catch (Exception exception) {}
    }

    @Override
    public final String getTitle()
    {
        return context.getString(R.string.select_template_title);
    }

    @Override
    public final void onViewCreated(View view, DialogBuilder dialogbuilder)
    {
        boardView = (BoardView)view.findViewById(R.id.boardView);
        pagesEditor = (NumericEditText)view.findViewById(R.id.editNumPages);
        pagesEditor.initialize();
        TextView pageCountView = (TextView)view.findViewById(R.id.tvPageCount);
        // Strips colons from the label, so "Pages:" becomes "Pages".
        pageCountView.setText(pageCountView.getText().toString().replace(":", ""));
        boardView.setSnapDragItemToTouch(true);
        boardView.setSnapToColumnWhenDragging(false);
        boardView.setSnapToColumnsWhenScrolling(false);
        boardView.setSnapToColumnInLandscape(false);
        // Dragging is on while the column is built and is switched off again at the end of this
        // method, so the finished board does not let templates be dragged.
        boardView.setDragEnabled(true);
        Context context = this.context;
        int boardWidth = context.getResources().getDimensionPixelSize(R.dimen.template_board_width);
        // Column width is the board width plus 14dp minus twice the left padding; with density 2,
        // width 600 and padding 16 it is 28 + 600 − 32 = 596.
        int i = (int)(AppSettings.density * 14F) + boardWidth - view.getPaddingLeft() * 2;
        boardView.setColumnWidth(i);
        int j = (int)(AppSettings.density * 10F);
        // Grid span is the board width less 60dp, divided by item size plus 10dp spacing and
        // truncated; with density 2, width 600 and item size 100, (600 − 120) / 120 gives 4.
        i = (int)((float)(int)((float)boardWidth - 60F * AppSettings.density) / (TemplateItemView.itemSize + j));
        GridLayoutManager manager = new GridLayoutManager(context, i);
        // The adapter is created and stored inline, so the selection methods read this same
        // instance.
        ColumnProperties properties = ColumnProperties.Builder.newBuilder(adapter = new TemplateAdapter(this, context, (new int[] {
            R.raw.blank, R.raw.lines, R.raw.lines_spaced, R.raw.piano_staff, R.raw.bracket_lines, R.raw.bracket_voice_lines, R.raw.blank_guitar, R.raw.lead_with_piano, R.raw.piano_staves
        }))).setLayoutManager(manager).setColumnBackgroundColor(0).setHasFixedItemSize(true).build();
        boardView.addColumn(properties);
        View recyclerView = boardView.getRecyclerView(0);
        // With fading disabled and a fade duration of 0, the 5dp scrollbar stays visible.
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setScrollbarFadingEnabled(false);
        recyclerView.setScrollBarFadeDuration(0);
        recyclerView.setScrollBarSize((int)(AppSettings.density * 5F));
        boardView.setBoardListener(this);
        boardView.setDragEnabled(false);
    }

    public TemplatePickerFragment(Context context, int i)
    {
        super(context, i);
    }
}
