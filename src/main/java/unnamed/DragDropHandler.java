/*
 * Handles Android drag events for two list screens, picked by mode. Mode 0 treats the target as a
 * GroupEditorListener and drops a song into its setlist or title list. Any other mode treats the
 * target as a TabOrderPreference and moves a tab from its available list into its selected list.
 * On each location update the hovered row is stored on the target and on the adapter's
 * dragPosition, and the adapter is told to redraw. Drop, exit and end events set both back to -1.
 * The first clip item carries an integer as text: a value handed to the song database's getSong in
 * mode 0, and an index into availableTabs otherwise.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;

import com.quabevel.mobilesheetspro.preference.TabOrderPreference;

import java.util.ArrayList;

public final class DragDropHandler implements View.OnDragListener {
    /**
     * Selects the branch in onDrag: 0 is the group editor branch, and every other value is the tab
     * order branch.
     */
    public final int mode;
    /**
     * Cast on every event to the type the mode implies, so a target of any other type throws
     * ClassCastException.
     */
    public final Object target;

    public DragDropHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onDrag(View view, DragEvent event) {
        switch (this.mode) {
            case 0:
                {
                    GroupEditorListener listener = (GroupEditorListener) this.target;
                    switch (event.getAction()) {
                        // Action 1 is DragEvent.ACTION_DRAG_STARTED; pendingScroll stays true
                        // until the drag ends or leaves a listening view.
                        case 1:
                            listener.pendingScroll = true;
                            break;
                        // ACTION_DRAG_LOCATION: pointToPosition returns -1 when the point is over
                        // no row, and that -1 is stored as well, which makes a later drop append
                        // instead of insert.
                        case 2:
                            if (view == listener.dragListView) {
                                int x = (int) event.getX();
                                int y = (int) event.getY();
                                int position = listener.dragListView.pointToPosition(x, y);
                                // Only a change of row sets the marker and redraws, so moving
                                // inside one row causes no rebinding.
                                if (position != listener.selectedIndex) {
                                    listener.selectedIndex = position;
                                    SetlistAdapter adapter = listener.setlistAdapter;
                                    // A setlist adapter takes precedence, and the break skips the
                                    // title adapter; the title adapter is updated only when no
                                    // setlist adapter exists.
                                    if (adapter != null) {
                                        adapter.dragPosition = position;
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                    TitleAdapter titleAdapter = listener.titleAdapter;
                                    if (titleAdapter != null) {
                                        titleAdapter.dragPosition = position;
                                        titleAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            break;
                        // ACTION_DROP: only drops on dragListView are consumed; drops on any other
                        // view fall through to return false.
                        case 3:
                            if (view == listener.dragListView) {
                                ClipData.Item data = event.getClipData().getItemAt(0);
                                Activity activity = (Activity) listener.activityRef.get();
                                if (activity == null) {
                                    break;
                                }
                                try {
                                    // Parse and lookup failures go to the catch below, which shows
                                    // a message bar instead of letting the exception reach the
                                    // framework.
                                    int index = Integer.parseInt(data.getText().toString());
                                    Song song = listener.repo.database.getSong(index);
                                    // The hovered row is read before selectedIndex is cleared.
                                    // Example: a drop over row 3 calls insertSong(3, song), while
                                    // a drop over empty space (-1) appends through addSongToGroup
                                    // and then refreshes the checked states.
                                    int selected = listener.selectedIndex;
                                    listener.selectedIndex = -1;
                                    SetlistAdapter adapter = listener.setlistAdapter;
                                    if (adapter != null) {
                                        adapter.dragPosition = -1;
                                    } else {
                                        // With no setlist adapter the title adapter is
                                        // dereferenced directly; if it is null too, the
                                        // NullPointerException is caught below like any other
                                        // failure.
                                        listener.titleAdapter.dragPosition = -1;
                                    }

                                    if (selected >= 0) {
                                        listener.insertSong(selected, song);
                                        break;
                                    }
                                    listener.addSongToGroup(song);
                                    listener.updateCheckedStates();
                                    break;
                                } catch (Exception e) {
                                    MessageBar.make(activity, listener.listView.getRootView(), "Drag and drop operation failed", 0).showAt(0, 0);
                                    break;
                                }
                            }
                            // Reached only when the drop landed outside dragListView.
                            return false;
                        // ACTION_DRAG_ENDED: clears any highlighted row, redraws, and stops
                        // pending scrolling, whichever view receives it.
                        case 4:
                            if (listener.selectedIndex >= 0) {
                                listener.selectedIndex = -1;
                                SetlistAdapter adapter = listener.setlistAdapter;
                                if (adapter != null) {
                                    adapter.dragPosition = -1;
                                    adapter.notifyDataSetChanged();
                                } else {
                                    TitleAdapter titleAdapter = listener.titleAdapter;
                                    titleAdapter.dragPosition = -1;
                                    titleAdapter.notifyDataSetChanged();
                                }
                            }
                            listener.pendingScroll = false;
                            break;
                        // ACTION_DRAG_ENTERED needs no state change but still returns true.
                        case 5:
                            break;
                        // ACTION_DRAG_EXITED: leaving the list clears the marker. Because
                        // selectedIndex is -1 again, the next location update after re-entry
                        // counts as a change and shows a fresh marker.
                        case 6:
                            if (view == listener.dragListView && listener.selectedIndex >= 0) {
                                listener.selectedIndex = -1;
                                SetlistAdapter adapter = listener.setlistAdapter;
                                if (adapter != null) {
                                    adapter.dragPosition = -1;
                                    adapter.notifyDataSetChanged();
                                } else {
                                    TitleAdapter titleAdapter = listener.titleAdapter;
                                    titleAdapter.dragPosition = -1;
                                    titleAdapter.notifyDataSetChanged();
                                }
                            }
                            listener.pendingScroll = false;
                            break;
                        // Any other action is reported as not handled.
                        default:
                            return false;
                    }
                    return true;
                }
            default:
                {
                    TabOrderPreference tabOrderPreference = (TabOrderPreference) this.target;
                    switch (event.getAction()) {
                        case 1:
                            tabOrderPreference.dragging = true;
                            break;
                        case 2:
                            if (view == tabOrderPreference.tabListView) {
                                int x = (int) event.getX();
                                int y = (int) event.getY();
                                int position = tabOrderPreference.tabListView.pointToPosition(x, y);
                                // Unlike the group branch, a point over no row is ignored, so
                                // dropPosition keeps the last row hovered and a drop in the gaps
                                // still inserts there.
                                if (position != -1 && position != tabOrderPreference.dropPosition) {
                                    tabOrderPreference.dropPosition = position;
                                    TabAdapter adapter = tabOrderPreference.tabAdapter;
                                    adapter.dragPosition = position;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        case 3:
                            if (view == tabOrderPreference.tabListView) {
                                ClipData.Item data = event.getClipData().getItemAt(0);
                                // The clip index points into availableTabs. remove hands that tab
                                // over, so it moves between the lists instead of being copied.
                                ArrayList available = tabOrderPreference.availableTabs;

                                try {
                                    int index = Integer.parseInt(data.getText().toString());
                                    // Example: with dropPosition 2 and clip text "0", the first
                                    // available tab is inserted at index 2 of selectedTabs. With
                                    // dropPosition -1 it is appended at the end. An index out of
                                    // range is caught below and shows the failure message.
                                    int position = tabOrderPreference.dropPosition;
                                    tabOrderPreference.dropPosition = -1;
                                    tabOrderPreference.tabAdapter.dragPosition = -1;
                                    ArrayList selected = tabOrderPreference.selectedTabs;
                                    if (position >= 0) {
                                        selected.add(position, (TitledItem) available.remove(index));
                                        tabOrderPreference.refreshLists();
                                    } else {
                                        selected.add((TitledItem) available.remove(index));
                                        tabOrderPreference.refreshLists();
                                    }
                                } catch (Exception e) {
                                    MessageBar.make(tabOrderPreference.getContext(), tabOrderPreference.containerView.getRootView(), "Drag and drop operation failed", 0).showAt(0, 0);
                                }
                                // The drop counts as handled even when it failed and the message
                                // bar was shown.
                                break;
                            }
                            // Drops outside tabListView return false.
                            return false;
                        case 4:
                            // ACTION_DRAG_ENDED: the marker is reset only if a row was
                            // highlighted, but dragging is always cleared.
                            if (tabOrderPreference.dropPosition >= 0) {
                                tabOrderPreference.dropPosition = -1;
                                TabAdapter adapter = tabOrderPreference.tabAdapter;
                                adapter.dragPosition = -1;
                                adapter.notifyDataSetChanged();
                            }
                            tabOrderPreference.dragging = false;
                            break;
                        case 5:
                            break;
                        case 6:
                            // ACTION_DRAG_EXITED: only leaving the tab list itself clears the
                            // highlighted row.
                            if (view == tabOrderPreference.tabListView && tabOrderPreference.dropPosition >= 0) {
                                tabOrderPreference.dropPosition = -1;
                                TabAdapter adapter = tabOrderPreference.tabAdapter;
                                adapter.dragPosition = -1;
                                adapter.notifyDataSetChanged();
                            }
                            tabOrderPreference.dragging = false;
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
        }
    }
}
