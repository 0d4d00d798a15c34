/*
 * Runnable that adds one summary line to the host's adapter and refreshes it, using counts
 * captured when it was constructed.
 */
package unnamed;

import android.widget.ArrayAdapter;

public final class StatusLineUpdater implements Runnable {
    public final StatusHost host;
    public final int sectionCount;
    public final int songCount;
    public final int defectCount;

    public StatusLineUpdater(StatusHost host, int sectionCount, int songCount, int defectCount) {
        this.host = host;
        this.sectionCount = sectionCount;
        this.songCount = songCount;
        this.defectCount = defectCount;
    }

    /**
     * The line is built from the host's second section name, the section count, label, song count,
     * prefix and suffix. It ends with defectCount plus one, so a count of 4 is shown as 5.
     */
    @Override
    public final void run() {
        ArrayAdapter arrayAdapter = this.host.adapter;
        StringBuilder sb = new StringBuilder();
        ListUtils.appendParts(sb, this.host.sectionNames[1], " - ", this.sectionCount, " (");
        ListUtils.appendParts(sb, this.host.label, "), ", this.songCount, " (");
        sb.append(this.host.prefix);
        sb.append("), ");
        sb.append(this.host.suffix);
        sb.append(" ");
        sb.append(this.defectCount + 1);
        arrayAdapter.add(sb.toString());
        this.host.adapter.notifyDataSetChanged();
    }
}
