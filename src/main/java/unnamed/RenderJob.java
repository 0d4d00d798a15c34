/*
 * Jobs sort by position alone, so two jobs for the same slot compare equal whatever their page or
 * level.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * One queued render job of a TaskQueue, for a page (pageIndex, secondary for the second page of a
 * spread) of a song at a zoom level, drawing a whole bitmap or a region. position is the page
 * view slot resolved by the queue, -1 when the job is stale; the queue runs jobs in position
 * order. release drops the job's bitmap.
 */
public abstract class RenderJob implements Runnable, Comparable<RenderJob> {
    public int pageIndex;
    public boolean secondary;
    public int level;
    public int position;
    public boolean cancelled;
    public Song song;
    public Bitmap bitmap;
    public RectF region;

    public void release() {
        Bitmap b = bitmap;
        bitmap = null;
        // The field is cleared first, so a second release finds null and does nothing. A bitmap
        // that is already recycled is not recycled again.
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }

    @Override
    public final int compareTo(RenderJob other) {
        // Integer.compare cannot overflow the way a subtraction could. A stale job at -1 sorts
        // before every slot.
        return Integer.compare(position, other.position);
    }
}
