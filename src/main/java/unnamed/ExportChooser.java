/*
 * show writes each setlist on the calling thread and calls the listener once per setlist, with the
 * file on success or null on failure, so the listener may be called several times. toXml builds
 * the whole document in memory. escape makes names and titles usable as element text.
 */
package unnamed;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Writes setlists to .mss setlist files, as the setlist import reads them:
 * {@code <Setlist><Name>..</Name><Song><Title>..</Title></Song>...</Setlist>}. One setlist goes to
 * the given path; several go beside it, one file each named for its setlist. Each written file
 * goes to the listener.
 */
public final class ExportChooser {
    public final Activity activity;
    public final FileCallback listener;
    public CloudAccount account;
    public String accountName;
    public boolean hasAccount;

    public ExportChooser(Activity activity, FileCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public final void show(String path, ArrayList groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        File first = new File(path);
        for (Object item : groups) {
            Setlist setlist = (Setlist) item;
            // With one setlist the path is used as given; with several, each name comes from its
            // setlist, so setlist Sunday next to path /x/a.mss is written to /x/Sunday.mss.
            File file = groups.size() == 1 ? first
                    : new File(first.getParentFile(), FileHelper.sanitizeFileName(setlist.name, true, false) + ".mss");
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                out.write(toXml(setlist));
            } catch (Exception e) {
                this.listener.onFileChosen(null);
                // A failed write does not stop the loop; the next setlist is still tried.
                continue;
            }
            this.listener.onFileChosen(file);
        }
    }

    public static String toXml(Setlist setlist) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Setlist>\n");
        sb.append("  <Name>").append(escape(setlist.name)).append("</Name>\n");
        for (Object song : setlist.songs) {
            sb.append("  <Song><Title>").append(escape(((Song) song).title)).append("</Title></Song>\n");
        }
        return sb.append("</Setlist>\n").toString();
    }

    public static String escape(String text) {
        // The ampersand is replaced first, or the & inside &lt; would be escaped a second time; a
        // null text becomes empty.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
