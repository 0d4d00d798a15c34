/*
 * Backs the page order list with three parallel lists, pages, rotations and positions, which every
 * method here keeps at the same length by changing them together. move, rotate and remove edit
 * them by row index, then notify both the list view and changeListener. getPageOrder, getRotations
 * and getPositions read the result back out. thumbnails is filled from outside and looked up by
 * file page number, so a page without a picture yet shows an empty image.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * The rows of the page order screen: each shown page of the file (its picture and its page number
 * in the file, counted from 1) with how far it is turned, in the order the pages are shown. A row's buttons turn
 * the page a quarter on or drop it; a drag moves it (move).
 */
public final class PageOrderAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    // Page numbers in the file, counted from 0, in the order shown.
    public final ArrayList<Integer> pages = new ArrayList<>();
    // Each shown page's turn in degrees (0, 90, 180, 270).
    public final ArrayList<Integer> rotations = new ArrayList<>();
    // Each shown page's place in the order the screen opened with.
    public final ArrayList<Integer> positions = new ArrayList<>();
    /**
     * Runs after every change made through move, rotate or remove; null means no listener.
     */
    public Runnable changeListener;
    // Small pictures of the file's pages by page number in the file, as they are drawn.
    public final android.util.SparseArray<android.graphics.Bitmap> thumbnails = new android.util.SparseArray<>();

    public PageOrderAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every view in them, click listeners included,
        // is set again below.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.page_order_row, parent, false);
        // Example: file page 0 turned 90 degrees is labelled through the rotated text with page 1
        // and 90.
        int page = pages.get(position) + 1;
        int rotation = rotations.get(position);
        ((TextView) row.findViewById(R.id.pageOrderRowLabel)).setText(rotation == 0
                ? row.getContext().getString(R.string.page_order_page, page)
                : row.getContext().getString(R.string.page_order_page_rotated, page, rotation));
        // The page's picture, turned as the page is.
        android.widget.ImageView thumb = (android.widget.ImageView) row.findViewById(R.id.pageOrderRowThumb);
        thumb.setImageBitmap(thumbnails.get(pages.get(position)));
        thumb.setRotation(rotation);
        // The listeners capture the position the row was bound with. changed calls
        // notifyDataSetChanged so that rows are bound again with their new positions.
        row.findViewById(R.id.pageOrderRowRotate).setOnClickListener(v -> rotate(position));
        row.findViewById(R.id.pageOrderRowDelete).setOnClickListener(v -> remove(position));
        return row;
    }

    public final void move(int from, int to) {
        if (from == to) {
            return;
        }
        // Remove-then-add works in both directions, and to is the index in the final list. Moving
        // row 0 to 2 in [a,b,c,d] removes a, giving [b,c,d], then inserts it at 2, giving
        // [b,c,a,d].
        pages.add(to, pages.remove(from));
        rotations.add(to, rotations.remove(from));
        positions.add(to, positions.remove(from));
        changed();
    }

    public final void rotate(int position) {
        // Each press adds a quarter turn and wraps, so 270 becomes 0.
        rotations.set(position, (rotations.get(position) + 90) % 360);
        changed();
    }

    // The last page is kept: a file shows at least one page.
    public final void remove(int position) {
        if (pages.size() > 1) {
            pages.remove(position);
            rotations.remove(position);
            positions.remove(position);
            changed();
        }
    }

    private void changed() {
        notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.run();
        }
    }

    /** The shown pages as a page order text, counted from 1 with runs joined: "3,1-2". */
    public final String getPageOrder() {
        // Example: for pages [2,0,1], page 2 gives "3", then 0 and 1 form a run, giving "3,1-2".
        // [0,0] gives "1,1", because a run needs each next page to be exactly one higher.
        // Rotations are not part of the text.
        StringBuilder order = new StringBuilder();
        int i = 0;
        while (i < pages.size()) {
            int start = pages.get(i);
            int end = start;
            // The inner loop moves i over a run of ascending consecutive pages, so a descending
            // pair such as 3 then 2 stays two entries.
            while (i + 1 < pages.size() && pages.get(i + 1) == end + 1) {
                end++;
                i++;
            }
            if (order.length() > 0) {
                order.append(',');
            }
            order.append(start + 1);
            if (end != start) {
                order.append('-').append(end + 1);
            }
            i++;
        }
        return order.toString();
    }

    public final int[] getRotations() {
        return toArray(rotations);
    }

    public final int[] getPositions() {
        return toArray(positions);
    }

    private static int[] toArray(ArrayList<Integer> values) {
        // The values are unboxed into a fresh array, so later changes to the list do not alter an
        // array already returned.
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
