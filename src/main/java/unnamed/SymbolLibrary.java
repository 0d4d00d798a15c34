/*
 * Holds several unrelated roles, and the constructor used decides what each loosely typed field
 * holds. In the stamp library role, a process-wide singleton loads five symbol fonts and a JSON
 * file of five stamp sections. It keeps those stamps as per-section lists plus an id lookup and
 * can save them back in the same JSON shape. In the tint role, it recolours a menu icon between a
 * normal and an active colour. Static helpers read files and turn lists into strings.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.JsonWriter;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SymbolLibrary {
    /**
     * Holds a SparseArray from font id to Typeface as a library, a ColorStateList in the tint
     * role, or a String for the four-argument constructor.
     */
    public Object mainData;
    /**
     * As a library, this is the next id handed to a parsed stamp. In the tint role, it is the
     * colour resource currently applied.
     */
    public int colorResId;
    /**
     * Holds the list of five section lists as a library, or a WeakReference to the activity in the
     * tint role, so the helper does not keep the activity reachable.
     */
    public Object groupsOrContext;
    /**
     * Holds a SparseArray from stamp id to StampInfo as a library, the tinted MenuItem in the tint
     * role, or a Song in the four-argument constructor.
     */
    public Object menuItemOrTypefaces;
    // Stamp library role: told of each change to the stamp sets, so boards and lists rebuild.
    public final ArrayList<Callback> listeners = new ArrayList<>();

    /**
     * Applies button_color for the icon's current state straight away and records it, so
     * setActiveTint can skip an unchanged colour.
     */
    public SymbolLibrary(final FileChooserActivity fileChooserActivity, final MenuItem menuItem) {
        this.groupsOrContext = new WeakReference<>(fileChooserActivity);
        this.menuItemOrTypefaces = menuItem;
        this.mainData = ContextCompat.getColorStateList(fileChooserActivity, R.color.button_color);
        this.colorResId = R.color.button_color;
        menuItem.getIcon().setColorFilter(((ColorStateList) this.mainData).getColorForState(menuItem.getIcon().getState(), 0), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Skips null entries. If another thread changes the list during the pass, it waits 200 ms and
     * starts over with a fresh result list, repeating until one pass completes.
     */
    public static ArrayList toStringList(final ArrayList list) {
        final ArrayList<String> strings = new ArrayList<String>();
        try {
            for (final Object next : list) {
                if (next != null) {
                    strings.add(next.toString());
                }
            }
            return strings;
        }
        catch (ConcurrentModificationException ex) {
            try {
                Thread.sleep(200L);
            }
            catch (InterruptedException ex2) {}
            // Retry once the list is no longer being modified
            return toStringList(list);
        }
    }

    /**
     * Builds the singleton only on the first call, loading fonts 1 to 5 by family id and then the
     * stamp config. Later calls do nothing, whatever context they pass.
     */
    public static void loadFonts(final Context context) {
        if (SymbolLibrary.instance == null) {
            final SymbolLibrary library = new SymbolLibrary();
            SymbolLibrary.instance = library;
            library.loadFont(context, "mbssymbols1.ttf", R.raw.mbssymbols1, 1);
            library.loadFont(context, "mbssymbols2.ttf", R.raw.mbssymbols2, 2);
            library.loadFont(context, "mbssymbols3.ttf", R.raw.mbssymbols3, 3);
            library.loadFont(context, "mbssymbols4.ttf", R.raw.mbssymbols4, 4);
            library.loadFont(context, "mbssymbols5.ttf", R.raw.mbssymbols5, 5);
            library.loadConfig(context);
        }
    }

    public static SymbolLibrary instance = null;

    /**
     * Loads on first use, with the activity stored in SheetsApplication.instance as the context.
     */
    public static SymbolLibrary getInstance() {
        if (SymbolLibrary.instance == null) {
            loadFonts(SheetsApplication.instance.activity);
        }
        return SymbolLibrary.instance;
    }

    /**
     * Returns the file read as UTF-8, or null when an IOException occurs.
     */
    public static String readFile(final String path) {
        try {
            final FileInputStream fileInputStream = new FileInputStream(path);
            final byte[] bytes = new byte[fileInputStream.available()];
            fileInputStream.read(bytes);
            fileInputStream.close();
            return new String(bytes, "UTF-8");
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Library role. colorResId ends at 1, so the first parsed stamp gets id 1.
     */
    public SymbolLibrary() {
        this.mainData = new SparseArray<>();
        this.colorResId = 0;
        this.groupsOrContext = new ArrayList<>();
        this.menuItemOrTypefaces = new SparseArray<>();
        this.colorResId = 1;
    }

    /**
     * Returns null for a font id that did not load.
     */
    public Typeface getTypeface(final int fontId) {
        return ((SparseArray<Typeface>)this.mainData).get(fontId);
    }

    /**
     * Writes name: {symbol: [...]}, the shape parseJson reads. Image and SVG stamps are stored as
     * file. Stamps without a code are stored as char. Coded stamps are stored as unicode when type
     * is 0, otherwise as altcode, keeping the code string as parsed: a stamp read from unicode
     * 266F is written back as unicode 266F.
     */
    public static void writeSymbolList(final JsonWriter jsonWriter, final String name, final ArrayList list) throws IOException {
        jsonWriter.name(name).beginObject().name("symbol").beginArray();
        for (final StampInfo stampInfo : (ArrayList<StampInfo>) list) {
            jsonWriter.beginObject();
            jsonWriter.name("family").value(stampInfo.family);
            final String value = stampInfo.value;
            if (!stampInfo.isImageFile() && !stampInfo.isSvgFile()) {
                if (stampInfo.code == null) {
                    jsonWriter.name("char").value(value);
                }
                else if (stampInfo.type == 0) {
                    jsonWriter.name("unicode").value(stampInfo.code);
                }
                else {
                    jsonWriter.name("altcode").value(stampInfo.code);
                }
            }
            else {
                jsonWriter.name("file").value(value);
            }
            jsonWriter.endObject();
        }
        jsonWriter.endArray().endObject();
    }

    /**
     * Writes the five sections in the fixed order parseJson expects. With fewer than five groups
     * loaded, list.get fails inside the inner try, and the failure is only logged.
     */
    public void saveConfig(final Context context) {
        final ArrayList<ArrayList> list = (ArrayList<ArrayList>)this.groupsOrContext;
        final File file = new File(StoragePaths.storageDir, "stamplists.json");
        OutputStream outputStream;
        try {
            outputStream = FileOpener.openOutputStream(context, file);
        }
        catch (Exception ex) {
            Log.d("mbs_pro", "Failed to open JSON file for saving.\n" + ex.toString());
            return;
        }
        try {
            final JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(outputStream));
            jsonWriter.setIndent("    ");
            try {
                jsonWriter.beginObject();
                writeSymbolList(jsonWriter, "standard", list.get(0));
                writeSymbolList(jsonWriter, "jazz", list.get(1));
                writeSymbolList(jsonWriter, "jazzcord", list.get(2));
                writeSymbolList(jsonWriter, "percussion", list.get(3));
                writeSymbolList(jsonWriter, "user", list.get(4));
                jsonWriter.endObject();
                jsonWriter.close();
            }
            catch (Exception ex2) {
                Log.d("mbs_pro", "Failed to generate JSON file.\n" + ex2.toString());
            }
        }
        finally {
            // The stream is closed here even if jsonWriter.close already closed it, and an
            // IOException from closing is ignored.
            try {
                outputStream.close();
            }
            catch (IOException ex3) {}
        }
    }

    /**
     * Copies the bundled default layout to path. If the copy fails, it starts an asynchronous
     * download to the same path with a DelayedRunnable callback and returns false, so the caller
     * does not parse now.
     */
    public boolean ensureDefaultLayout(final Context context, final String path) {
        if (!AppUtils.copyRawResourceToFile(context, path, R.raw.default_font_layout)) {
            Log.d("mbs_pro", "Failed to copy default font layout file");
            AppUtils.loadFileAsync(context, "https://files.example/resources/default_font_layout.json", path, new DelayedRunnable(this, 24));
            return false;
        }
        return true;
    }

    /**
     * Parses the saved stamp file. If the file is missing or empty, the bundled default is written
     * first. If parsing fails and the default was not just written, the default replaces the file
     * and is parsed instead.
     */
    public void loadConfig(final Context context) {
        if (context == null) {
            return;
        }
        final File file = new File(StoragePaths.storageDir, "stamplists.json");
        // Set when the default layout was just copied or the config was read successfully
        boolean skipDefault = false;
        try {
            // A zero-length file is treated the same as a missing one.
            if (!file.exists() || file.length() == 0L) {
                try {
                    if (!this.ensureDefaultLayout(context, file.getAbsolutePath())) {
                        // The layout could not be copied and a download is pending, so there is
                        // nothing to parse yet.
                        return;
                    }
                }
                catch (Exception ex) {}
                skipDefault = true;
            }
        }
        catch (Exception ex) {}
        try {
            this.parseJson(readFile(file.getAbsolutePath()));
            // A parse that returns normally leaves five groups, so skipDefault becomes true.
            skipDefault = ((ArrayList)this.groupsOrContext).size() != 0;
        }
        catch (Exception | Error ex) {
            Log.d("mbs_pro", "Failed to read JSON config file");
            ex.printStackTrace();
            // Falls back only when the failed file was not the freshly copied default, so the same
            // default is not parsed twice.
            if (!skipDefault && this.ensureDefaultLayout(context, file.getAbsolutePath())) {
                try {
                    // Resets the id counter, so stamps from the reloaded default start at id 1
                    // again.
                    this.colorResId = 1;
                    this.parseJson(readFile(file.getAbsolutePath()));
                }
                catch (Exception | Error ex2) {
                    Log.d("mbs_pro", "Failed to read default JSON config file");
                    ex2.printStackTrace();
                }
            }
            return;
        }
        try {
            if (!skipDefault && this.ensureDefaultLayout(context, file.getAbsolutePath())) {
                try {
                    this.colorResId = 1;
                    this.parseJson(readFile(file.getAbsolutePath()));
                }
                catch (Exception | Error ex) {
                    Log.d("mbs_pro", "Failed to read default JSON config file");
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception | Error ex) {
            Log.d("mbs_pro", "Failed to read JSON config file");
            ex.printStackTrace();
        }
    }

    /**
     * Copies the font from the raw resource into the rdres folder under the app files directory
     * once, and reuses a non-empty copy on later runs. A zero-length leftover is deleted and
     * rewritten. If the copy fails, a download to the same path starts with a DocumentThread
     * callback. Loading is still tried at once, and a failure is logged.
     */
    public void loadFont(final Context context, final String fileName, final int resId, final int fontId) {
        if (context == null) {
            return;
        }
        final File directory = new File(context.getFilesDir(), "rdres");
        if (!directory.exists()) {
            directory.mkdir();
        }
        final File fontFile = new File(directory, fileName);
        if (!fontFile.exists() || fontFile.length() == 0L) {
            try {
                if (fontFile.exists()) {
                    fontFile.delete();
                }
            }
            catch (Exception ex2) {}
            try {
                // Copies in 4096-byte chunks. A read of 0 or less ends the loop, and read returns
                // -1 at end of stream.
                final byte[] buffer = new byte[4096];
                final InputStream openRawResource = context.getResources().openRawResource(resId);
                final OutputStream outputStream = FileOpener.openOutputStreamForPath(context, fontFile.getPath());
                while (true) {
                    final int read = openRawResource.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.close();
                openRawResource.close();
            }
            catch (Exception ex) {
                Log.d("mbs_pro", "Failed to load font " + fileName);
                ex.printStackTrace();
                AppUtils.loadFileAsync(context, "https://files.example/resources/" + fileName, fontFile.getAbsolutePath(), new DocumentThread(this, fontFile, fontId, fileName, 2));
            }
        }
        try {
            final Typeface fromFile = Typeface.createFromFile(fontFile);
            // A result equal to Typeface.DEFAULT counts as failure, so only a distinct typeface is
            // stored under fontId.
            if (fromFile != null && fromFile != Typeface.DEFAULT) {
                ((SparseArray<Typeface>)this.mainData).put(fontId, fromFile);
            }
            else {
                Log.d("mbs_pro", "Failed to load font " + fileName);
            }
        }
        catch (Exception ex3) {
            Log.d("mbs_pro", "Failed to load font " + fileName);
        }
    }

    /**
     * Rebuilds both collections from the JSON. All five sections must exist, each with a symbol
     * array. A missing one throws JSONException after earlier sections have already been filled
     * in.
     */
    public void parseJson(final String json) throws JSONException {
        final ArrayList<ArrayList<StampInfo>> list = (ArrayList<ArrayList<StampInfo>>)this.groupsOrContext;
        list.clear();
        ((SparseArray<StampInfo>)this.menuItemOrTypefaces).clear();
        final JSONObject jsonObject = new JSONObject(json);
        final String[] sections = { "standard", "jazz", "jazzcord", "percussion", "user" };
        final int sectionCount = sections.length;
        int sectionIndex = 0;
        while (sectionIndex < sectionCount) {
            final String section = sections[sectionIndex];
            final ArrayList<StampInfo> symbols = new ArrayList<StampInfo>();
            final JSONArray jsonArray = jsonObject.getJSONObject(section).getJSONArray("symbol");
            for (int length = jsonArray.length(), i = 0; i < length; ++i) {
                final JSONObject symbolObject = jsonArray.getJSONObject(i);
                final int family = symbolObject.getInt("family");
                String code = null;
                int type;
                String value;
                // Key precedence is unicode, then altcode, then file, then char. Unicode is
                // hexadecimal: 266F becomes the code point U+266F with type 0. Altcode is decimal:
                // 65 becomes code point 65 with type 1. A file ending in svg (any case) gets type
                // 4, any other file gets type 3, and char gets type 2.
                if (symbolObject.has("unicode")) {
                    code = symbolObject.getString("unicode");
                    value = new String(Character.toChars(Integer.parseInt(code, 16)));
                    type = 0;
                }
                else if (symbolObject.has("altcode")) {
                    code = symbolObject.getString("altcode");
                    value = new String(Character.toChars(Integer.parseInt(code)));
                    type = 1;
                }
                else if (symbolObject.has("file")) {
                    value = symbolObject.getString("file");
                    type = (FileHelper.getFileExtension(value).equalsIgnoreCase("svg") ? 4 : 3);
                }
                else {
                    value = symbolObject.getString("char");
                    type = 2;
                }
                // Ids come from one counter that runs across all sections, so every stamp in a
                // load gets a distinct id. parseJson does not reset the counter, so callers that
                // reload set colorResId back to 1 first.
                final int colorResId = this.colorResId;
                this.colorResId = colorResId + 1;
                final StampInfo stampInfo = new StampInfo(colorResId, family, type, value);
                stampInfo.code = code;
                symbols.add(stampInfo);
                ((SparseArray<StampInfo>)this.menuItemOrTypefaces).put(stampInfo.id, stampInfo);
            }
            list.add(symbols);
            ++sectionIndex;
        }
        // A file whose five sections are all empty is rejected even though its structure is valid.
        // In that case the five empty groups stay in place.
        if (((SparseArray<StampInfo>)this.menuItemOrTypefaces).size() == 0) {
            throw new JSONException("Invalid file");
        }
    }

    /**
     * Returns the first stamp in section order whose family and value match, or 0. Because
     * numbering starts at 1, 0 is never a real id.
     */
    public int findCodeId(final int family, final String value) {
        final ArrayList<ArrayList<StampInfo>> list = (ArrayList<ArrayList<StampInfo>>)this.groupsOrContext;
        for (int size = list.size(), i = 0; i < size; ++i) {
            for (final StampInfo stampInfo : list.get(i)) {
                if (stampInfo.family == family && stampInfo.value.equals(value)) {
                    return stampInfo.id;
                }
            }
        }
        return 0;
    }

    /**
     * Searches only the user section (index 4), matching on type and value. Unlike findCodeId, it
     * returns -1 when nothing matches or no groups are loaded.
     */
    public int findCodeIdInGroup(final int type, final String value) {
        final ArrayList<ArrayList<StampInfo>> list = (ArrayList<ArrayList<StampInfo>>)this.groupsOrContext;
        if (list.size() != 0) {
            for (final StampInfo stampInfo : list.get(4)) {
                if (stampInfo.type == type && stampInfo.value.equals(value)) {
                    return stampInfo.id;
                }
            }
        }
        return -1;
    }

    public StampInfo getSymbolById(final int id) {
        return ((SparseArray<StampInfo>)this.menuItemOrTypefaces).get(id);
    }

    /**
     * Returns null for an index outside the loaded groups, including any index before a config is
     * loaded.
     */
    public ArrayList getGroup(final int index) {
        final ArrayList<ArrayList> list = (ArrayList<ArrayList>)this.groupsOrContext;
        if (index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return null;
    }

    /**
     * Tint role. Repeated calls with the same state do nothing. If the activity is gone, nothing
     * changes and colorResId keeps its old value, so a later call tries again.
     */
    public void setActiveTint(final boolean active) {
        final int colorRes = active ? R.color.button_color_active : R.color.button_color;
        final MenuItem menuItem = (MenuItem)this.menuItemOrTypefaces;
        if (this.colorResId != colorRes) {
            final Context context = (Context)((WeakReference<Object>)this.groupsOrContext).get();
            if (context != null) {
                final ColorStateList colors = ContextCompat.getColorStateList(context, colorRes);
                this.mainData = colors;
                this.colorResId = colorRes;
                if (colors != null) {
                    menuItem.getIcon().setColorFilter(colors.getColorForState(menuItem.getIcon().getState(), 0), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * Plain holder: each field stores the matching argument, typed as shown.
     */
    public SymbolLibrary(final String mainData, final Song song, final ArrayList groups, final int colorResId) {
        this.mainData = mainData;
        this.menuItemOrTypefaces = song;
        this.groupsOrContext = groups;
        this.colorResId = colorResId;
    }

    /**
     * Leaves every field at its default except listeners.
     */
    public SymbolLibrary(final int variant) {
    }

    /** Stamp library role: drops the stamps of the "user" section (4), saves, and tells the listeners. */
    public void resetUserSection(final Context context) {
        final ArrayList user = this.getGroup(4);
        if (user == null) {
            return;
        }
        // Ids are removed from the lookup first, so getSymbolById stops returning the dropped
        // stamps.
        for (final Object stamp : user) {
            ((SparseArray) this.menuItemOrTypefaces).remove(((StampInfo) stamp).id);
        }
        user.clear();
        this.saveConfig(context);
        // Iterates over a copy, so a listener can register or unregister during the notification.
        for (final Callback listener : new ArrayList<>(this.listeners)) {
            listener.onEvent(new StampSetEvent());
        }
    }

    /**
     * The id of the character stamp value in the symbol font file fontFile (mbssymbolsN.ttf holds
     * family N). Returns 0 when nothing matches.
     */
    public int findCustomFont(final String fontFile, final String value) {
        // Only the names mbssymbols1.ttf to mbssymbols5.ttf match. Any other font file returns 0.
        for (int family = 1; family <= 5; ++family) {
            if (("mbssymbols" + family + ".ttf").equals(fontFile)) {
                return findCodeId(family, value);
            }
        }
        return 0;
    }
}
