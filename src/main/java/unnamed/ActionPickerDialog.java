/*
 * Shows a cancel-only dialog that lists actions grouped under section headers, built from a JSON
 * raw resource and string-array resources, with the currently assigned action highlighted and
 * scrolled into view. onViewCreated finds the ListView and calls loadActions. loadActions parses
 * the JSON into ActionItem entries, folds consecutive entries of each section into a
 * SectionAdapter, and records the row to scroll to. onShown reads that row, so it relies on
 * loadActions having already run. If loading throws, the exception is dropped and no item-click
 * listener is attached.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActionPickerDialog extends BaseDialog {

    /**
     * Action code compared with each item's parsed "action" value; every item that matches is
     * marked selected.
     */
    public final int selectedAction;
    /**
     * Raw resource holding the JSON object with a "sections" array and an "actions" object.
     */
    public final int actionsResId;
    /**
     * Names the string array whose entries are indexed directly; "pedal_actions", "touch_actions"
     * and "midi_actions" are recognised, and any other value falls back to the pedal actions
     * array.
     */
    public final String actionType;
    public final ActionListener listener;
    public ListView listView;
    public MultiTypeWrapper actionModel;
    /**
     * Row index handed to setSelectionFromTop once the dialog is shown; it is set only by
     * loadActions.
     */
    public int scrollPosition;
    public SectionAdapter adapter;

    public ActionPickerDialog(Context c, int selectedAction, int actionsResId, String actionType, ActionListener listener) {
        super(c, R.layout.touch_action_dialog);
        this.selectedAction = selectedAction;
        this.actionsResId = actionsResId;
        this.actionType = actionType;
        this.listener = listener;
    }

    @Override
    public final boolean hasPositiveButton() {
        return false;
    }

    @Override
    public final String getTitle() {
        return context.getString(R.string.select_action);
    }

    @Override
    public final boolean hasNegativeButton() {
        return true;
    }

    @Override
    public final void onShown() {
        if (this.scrollPosition >= 0) {
            // Offsetting by half the list height places the chosen row near the vertical middle of
            // the list rather than at its top.
            this.listView.setSelectionFromTop(this.scrollPosition, (int)(this.listView.getHeight() / 2.0F));
        }

    }

    @Override
    public final void onPositiveClick() {
    }

    @Override
    public final void onViewCreated(View parent, DialogBuilder dialogBuilder) {
        this.listView = (ListView)parent.findViewById(R.id.listView);

        try {
            // The click listener is attached only after loading finishes without an exception.
            this.loadActions();
            this.listView.setOnItemClickListener(new DialogItemClickListener(this, 0));
        } catch (Exception ignored) {
        }

    }

    /**
     * Builds the whole list in one pass: it reads the JSON text, creates one ActionItem per valid
     * entry in section order, then folds the items into header-plus-items rows on a new
     * SectionAdapter and attaches it. It throws JSONException when "sections", "actions", an
     * "entry" or an "action" key is missing.
     */
    public final void loadActions() throws JSONException {
        android.content.res.Resources res = context.getResources();
        InputStream inputStream = res.openRawResource(this.actionsResId);
        StringWriter writer = new StringWriter();

        try {
            char[] buffer = new char[1024];

            try {
                // The resource is decoded as UTF-8 and copied 1024 chars at a time; a read failure
                // stops the copy, and whatever text was read so far is still parsed below.
                Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                int n;
                while((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (Exception ignored) {
            }
        } finally {
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }

        }

        this.actionModel = new MultiTypeWrapper(1);
        this.actionModel.wrapped = new ArrayList<>();
        // Section titles, one per entry of "sections" in order, so groups.get(groupId) gives an
        // item's header text.
        ArrayList<Object> groups = new ArrayList();

        String json = writer.toString();
        JSONObject jobj = new JSONObject(json);
        int mainArrayRes;
        if (this.actionType.equals("pedal_actions")) {
            mainArrayRes = R.array.pedal_actions;
        } else if (this.actionType.equals("touch_actions")) {
            mainArrayRes = R.array.touch_actions;
        } else if (this.actionType.equals("midi_actions")) {
            mainArrayRes = R.array.midi_actions;
        } else {
            mainArrayRes = R.array.pedal_actions;
        }

        String[] mainActions = res.getStringArray(mainArrayRes);

        JSONArray actionsFromFile = jobj.getJSONArray("sections");
        ArrayList<String> keys = new ArrayList();

        // "sections" fixes both the order of the headers and which keys of "actions" are read;
        // other keys in "actions" are ignored.
        for(int a = 0; a < actionsFromFile.length(); ++a) {
            String key = actionsFromFile.getString(a);
            keys.add(key);
        }

        JSONObject actionsJson = jobj.getJSONObject("actions");
        int groupId = 0;
        Iterator keyIterator = keys.iterator();

        String key;
        JSONArray actions;
        while(keyIterator.hasNext()) {
            key = (String)keyIterator.next();
            actions = actionsJson.getJSONArray(key);
            // The section key also names a string resource for its title; getIdentifier returns 0
            // when there is no such resource, and getString(0) then throws.
            int id = res.getIdentifier(key, "string", context.getPackageName());
            groups.add(context.getString(id));

            for(int i = 0; i < actions.length(); ++i) {
                JSONObject jobjgroup = actions.getJSONObject(i);
                // key is reused here for the item's array name; the section's actions and title
                // were read before this, so overwriting it does not affect them.
                key = this.actionType;
                if (jobjgroup.has("array")) {
                    key = jobjgroup.getString("array");
                }

                String arrayPos = jobjgroup.getString("entry");
                String action = jobjgroup.getString("action");
                // Non-numeric values become -1, and an item with a negative entry, a negative
                // action or an unrecognised array name is skipped.
                int arrayPosI = AppUtils.parseIntOr(-1, arrayPos);
                int action_i = AppUtils.parseIntOr(-1, action);
                int arrayRes;
                if (key.equals("pedal_actions")) {
                    arrayRes = R.array.pedal_actions;
                } else if (key.equals("touch_actions")) {
                    arrayRes = R.array.touch_actions;
                } else if (key.equals("midi_actions")) {
                    arrayRes = R.array.midi_actions;
                } else {
                    arrayRes = -1;
                }

                if (arrayPosI >= 0 && action_i >= 0 && arrayRes >= 0) {
                    String title;
                    if (arrayRes == mainArrayRes) {
                        title = mainActions[arrayPosI];
                    } else {
                        // Entries of a secondary array are numbered after the main array: with a
                        // main array of 20 titles, entry 23 reads index 3 of the other array.
                        title = res.getStringArray(arrayRes)[arrayPosI - mainActions.length];
                    }

                    ActionItem actionItem = new ActionItem(title, groupId, arrayPosI, action_i);
                    if (action_i == this.selectedAction) {
                        actionItem.selected = true;
                    }

                    ((ArrayList) this.actionModel.wrapped).add(actionItem);
                }
            }

            // groupId advances even for a section whose items were all skipped, so it stays
            // aligned with groups; such a section gets no header, because the grouping below only
            // sees items.
            ++groupId;
        }

        this.adapter = new SectionAdapter(this.context);

        // Rows are built section by section: a header entry, then the section's items
        ArrayList wrapped = (ArrayList) this.actionModel.wrapped;
        int capacity = wrapped.size() + 52;
        ArrayList adapterPerRow = new ArrayList(capacity);
        int positionInGroup = 0;
        // BeatCounter is used here as a growable int list through add, size and toArray; for each
        // section, each list receives one entry per item plus one at the flush, so both end up as
        // long as rows.
        BeatCounter orderedItemGroups = new BeatCounter(capacity, 0);
        BeatCounter orderedGroups = new BeatCounter(capacity, 0);
        ArrayList<ActionItem> pendingItems = new ArrayList();
        int groupNum = 0;
        int currentIndex = 0;
        int adjustIndex = 0;
        ArrayList items = null;
        int groupid = -1;
        int selectedItemGroupPosition = -1;

        // A section is flushed when the next item carries a different group, producing its header
        // row followed by its items; the last section is flushed after the loop.
        for (Object entry : wrapped) {
            ActionItem actionItem = (ActionItem) entry;
            if (actionItem.group != groupid) {
                if (items != null) {
                    SectionItems list_adapter = new SectionItems(context, items);
                    list_adapter.selectedColor = -10883780;
                    list_adapter.normalColor = -1;
                    if (selectedItemGroupPosition >= 0) {
                        list_adapter.selectedPosition = selectedItemGroupPosition;
                        // The scroll target is the rows emitted by earlier sections plus the
                        // item's position in its own section; for example, after a first section
                        // of 3 items (4 rows), the second item of the next section gives 4 + 1 =
                        // 5. When several items match, the last one wins.
                        adjustIndex = currentIndex + selectedItemGroupPosition;
                    }

                    this.adapter.headerAdapter.add((String) groups.get(groupid));
                    this.adapter.sectionAdapters.add(list_adapter);
                    this.adapter.rows.add(new ActionItem((String)groups.get(groupid), groupid, -1, -1));
                    orderedItemGroups.add(positionInGroup);
                    // A section of n items plus its header gives n + 1 rows, and each of them maps
                    // to this section's adapter.
                    for (int n = 0; n < positionInGroup + 1; n++) {
                        adapterPerRow.add(list_adapter);
                    }
                    this.adapter.rows.addAll(pendingItems);
                    // currentIndex counts the rows already emitted, one header plus the items of
                    // each section.
                    currentIndex += pendingItems.size() + 1;
                    pendingItems.clear();
                    orderedGroups.add(groupNum);
                    positionInGroup = 0;
                    selectedItemGroupPosition = -1;
                    ++groupNum;
                }

                items = new ArrayList();
                groupid = actionItem.group;
            }

            orderedGroups.add(groupNum);
            orderedItemGroups.add(positionInGroup);
            items.add(actionItem.title);
            if (actionItem.selected) {
                selectedItemGroupPosition = pendingItems.size();
            }
            pendingItems.add(actionItem);
            ++positionInGroup;
        }

        // Flushes the final section the same way; when no item survived parsing, this is skipped,
        // leaving rows empty and the scroll target at 0.
        if (items != null) {
            SectionItems list_adapter = new SectionItems(context, items);
            list_adapter.selectedColor = -10883780;
            list_adapter.normalColor = -1;
            if (selectedItemGroupPosition >= 0) {
                list_adapter.selectedPosition = selectedItemGroupPosition;
                adjustIndex = currentIndex + selectedItemGroupPosition;
            }

            this.adapter.headerAdapter.add((String) groups.get(groupid));
            this.adapter.sectionAdapters.add(list_adapter);
            this.adapter.rows.add(new ActionItem((String)groups.get(groupid), groupid, -1, -1));
            orderedItemGroups.add(positionInGroup);
            for (int n = 0; n < positionInGroup + 1; n++) {
                adapterPerRow.add(list_adapter);
            }
            this.adapter.rows.addAll(pendingItems);
            orderedGroups.add(groupNum);
        }

        // rowAdapters, rowPositions and rowSections are parallel per-row arrays; for a section of
        // n items, the positions run 0..n and the section number repeats n + 1 times.
        this.adapter.rowAdapters = new Adapter[orderedItemGroups.size];
        this.adapter.rowPositions = orderedItemGroups.toArray();
        this.adapter.rowSections = orderedGroups.toArray();

        for (int row = 0; row < orderedItemGroups.size; ++row) {
            this.adapter.rowAdapters[row] = (Adapter) adapterPerRow.get(row);
        }

        // Stays 0 when no item is selected, so onShown then scrolls to the first row.
        this.scrollPosition = adjustIndex;
        this.listView.setAdapter(this.adapter);
    }

}
