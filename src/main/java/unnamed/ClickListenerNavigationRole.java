// Library role moved out of ClickListener (kind 0: the navigation library's "up" handling for the AirTurn settings screen); no app code creates kind 0.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.storage.StorageVolume;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.airturn.airturnsdk.ui.AirTurnSettingsFragment;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.quabevel.mobilesheetspro.ui.editor.camera.CameraScreen;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Dialog click callback whose target must be an AirTurnSettingsFragment and whose argument must be
 * an ObjectHolder whose target is the ConstraintLayout used to find the navigation controller.
 */
final class ClickListenerNavigationRole {
    public final Object target;

    public final Object argument;

    /**
     * Fixed at 0, so onClick always takes the single case below; the switch has no other branch
     * and no default.
     */
    private final int kind = 0;

    ClickListenerNavigationRole(Object target, Object argument) {
        this.target = target;
        this.argument = argument;
    }

    /**
     * The dialog and button index are ignored; the outcome depends only on the builder's
     * destination count, the launch intent's extras and the current destination.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            // Handles an "up" press: either pops the current destination, or relaunches the task
            // at a parent destination and finishes this activity.
            case 0: {
                AirTurnSettingsFragment airTurnSettingsFragment = (AirTurnSettingsFragment) this.target;
                ObjectHolder objectHolder = (ObjectHolder) this.argument;
                // This assignment happens on every press, before any branch below decides whether
                // to navigate at all.
                airTurnSettingsFragment.a.b = true;
                // The controller and the activity both come from this builder; the activity may be
                // null, which the steps below check before using it.
                NavControllerBuilder builder = NavControllerLookup.findNavController((ConstraintLayout) objectHolder.target);
                NavController navController = builder.navController;
                Activity activity = builder.activity;
                // With a count other than one, only the current destination is popped. The change
                // is dispatched only if the pop succeeded; an empty stack does nothing.
                if (builder.destinationCount() != 1) {
                    if (!navController.stack.isEmpty()) {
                        NavDestination current = navController.getCurrentDestination();
                        if (navController.popBackStack(current.info.id, true, false)) {
                            navController.dispatchDestinationChanged();
                            return;
                        }
                        return;
                    }
                    return;
                }
                // A null activity or intent gives null extras, which leads into the parent walk
                // below rather than the deep-link replay.
                Intent intent = activity != null ? activity.getIntent() : null;
                Bundle extras = intent != null ? intent.getExtras() : null;
                // Without deep-link ids in the launching intent, the parent chain is walked
                // instead of replaying a deep link.
                if ((extras != null ? extras.getIntArray("android-support-nav:controller:deepLinkIds") : null) == null) {
                    // Navigate up to the first parent graph whose start destination is not the current child
                    NavDestination currentDestination = navController.getCurrentDestination();
                    // childId always holds the id of the level just below the parent being tested,
                    // starting with the current destination.
                    int childId = currentDestination.info.id;
                    // A parent whose start destination is the child would show the same screen
                    // again, so the walk climbs until it finds one that differs. If none does,
                    // nothing happens.
                    for (NavGraph parent = currentDestination.parent; parent != null; parent = parent.parent) {
                        DestinationInfo parentInfo = parent.info;
                        // For example, current destination 5 sits in graph A (id 20, start 5): 5
                        // equals 5, so childId becomes 20; A's parent B (id 30, start 20) also
                        // matches and is passed; B's parent C (start 7) differs from 30, so C's id
                        // is the target.
                        if (parent.graphInfo.startId != childId) {
                            // Starts empty and gains entries only in the data-URI branch, so
                            // without a URI the relaunched task gets an empty extras bundle.
                            Bundle deepLinkExtras = BundleFactory.bundleOf(new BundleArg[0]);
                            // Arguments are taken from the launch intent only when it carries a
                            // data URI and that URI matches a deep link in the graph.
                            if (activity != null && activity.getIntent() != null && activity.getIntent().getData() != null) {
                                Intent intent2 = activity.getIntent();
                                // The launch intent is stored even when no deep link in the graph
                                // matches its URI.
                                deepLinkExtras.putParcelable("android-support-nav:controller:deepLinkIntent", intent2);
                                NavGraph graph = navController.requireGraph();
                                Intent intent3 = activity.getIntent();
                                Uri data = intent3.getData();
                                String action = intent3.getAction();
                                String type = intent3.getType();
                                NavDeepLinkRequest navDeepLinkRequest = new NavDeepLinkRequest(data, action, type, 3);
                                DeepLinkResult matchResult = graph.matchDeepLink(navDeepLinkRequest, graph);
                                // A null result, or a result with no entry, means no deep link
                                // matched; the bundle then holds only the intent.
                                if ((matchResult != null ? matchResult.entry : null) != null) {
                                    Bundle args = matchResult.deepLink.getArgs(matchResult.entry);
                                    if (args != null) {
                                        deepLinkExtras.putAll(args);
                                    }
                                }
                            }
                            // The stack and intent of this CommandHistory are edited in place and
                            // then turned into what build().send() launches.
                            CommandHistory commandHistory = new CommandHistory(builder);
                            int destinationId = parentInfo.id;
                            // The new back stack holds only the chosen parent, with no
                            // per-destination arguments.
                            ArrayList stack = (ArrayList) commandHistory.stack;
                            // refreshSyncUi is called after every change to the stack, here and
                            // for each entry in the replay loop further down.
                            stack.clear();
                            stack.add(new DeepLinkEntry(destinationId, null));
                            commandHistory.refreshSyncUi();
                            ((Intent) commandHistory.intent).putExtra("android-support-nav:controller:deepLinkExtras", deepLinkExtras);
                            commandHistory.build().send();
                            // The replacement task is sent before this activity finishes; a null
                            // activity just skips the finish.
                            if (activity != null) {
                                activity.finish();
                                return;
                            }
                            return;
                        }
                        // Moving childId up to this graph's id means the next, higher parent is
                        // tested against this graph rather than the original destination.
                        childId = parentInfo.id;
                    }
                    // Reached when the walk passes the root without finding a differing start
                    // destination: no task is sent and the activity stays open.
                    return;
                }
                // Replaying deep-link ids applies only when the builder flags the deep link as
                // handled.
                if (!builder.deepLinkHandled) {
                    return;
                }
                // Getting here means extras held deep-link ids, so the activity, its intent and
                // extras were all non-null when read above.
                Intent intent4 = activity.getIntent();
                Bundle extras2 = intent4.getExtras();
                int[] intArray = extras2.getIntArray("android-support-nav:controller:deepLinkIds");
                // The ids are boxed into a list so the last one can be removed and the rest walked
                // in order.
                ArrayList list = new ArrayList<>(intArray.length);
                for (int id : intArray) {
                    list.add(Integer.valueOf(id));
                }
                // May be null; every rebuilt entry then gets a null argument bundle.
                ArrayList parcelableArrayList = extras2.getParcelableArrayList("android-support-nav:controller:deepLinkArgs");
                // One id or none means there is nothing above the current screen to go up to.
                if (list.size() < 2) {
                    return;
                }
                // The last id is the screen being left. Its argument bundle is dropped too, so the
                // two lists stay aligned by index.
                int intValue = ((Number) IterableHelpers.removeLast(list)).intValue();
                if (parcelableArrayList != null) {
                    IterableHelpers.removeLast(parcelableArrayList);
                }
                // If no destination has that id, the instanceof test below fails and intValue
                // stays the raw id.
                NavDestination destination = NavController.findDestination(intValue, navController.getGraph(), null, false);
                // A graph id is replaced by its start destination's id before comparing with the
                // current destination.
                if (destination instanceof NavGraph) {
                    int marker = NavGraph.staticMarker;
                    // For example, if 12 is a graph whose start destination is 14, then 14 is
                    // compared with the current destination.
                    intValue = NavGraphLookup.findStartDestination((NavGraph) destination).info.id;
                }
                NavDestination currentDestination2 = navController.getCurrentDestination();
                // The task is rebuilt only when the removed id is the current screen; otherwise
                // the press does nothing.
                if (currentDestination2 != null && intValue == currentDestination2.info.id) {
                    // Unlike the parent walk, the stack is not cleared first; the remaining ids
                    // are appended in their original order.
                    CommandHistory commandHistory2 = new CommandHistory(builder);
                    Bundle deepLinkExtras2 = BundleFactory.bundleOf(new BundleArg[0]);
                    // The original intent and any earlier deep-link extras ride along, so the
                    // relaunched task can still read them.
                    deepLinkExtras2.putParcelable("android-support-nav:controller:deepLinkIntent", intent4);
                    Bundle bundle = extras2.getBundle("android-support-nav:controller:deepLinkExtras");
                    if (bundle != null) {
                        deepLinkExtras2.putAll(bundle);
                    }
                    ((Intent) commandHistory2.intent).putExtra("android-support-nav:controller:deepLinkExtras", deepLinkExtras2);
                    // index pairs each id with the argument bundle at the same position in the
                    // args list.
                    int index = 0;
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        Object element = it.next();
                        int nextIndex = index + 1;
                        // index only goes negative after int overflow, which fails here instead of
                        // wrapping.
                        if (index < 0) {
                            CollectionsOverflow.throwIndexOverflow();
                            throw null;
                        }
                        // With [3, 8] left, entries for 3 and then 8 are added, taking bundles 0
                        // and 1.
                        int destinationId = ((Number) element).intValue();
                        // This assumes the args list holds at least as many bundles as there are
                        // remaining ids.
                        Bundle bundle2 = parcelableArrayList != null ? (Bundle) parcelableArrayList.get(index) : null;
                        ((ArrayList) commandHistory2.stack).add(new DeepLinkEntry(destinationId, bundle2));
                        commandHistory2.refreshSyncUi();
                        index = nextIndex;
                    }
                    // The new task is sent before finishing; activity is known to be non-null on
                    // this path.
                    commandHistory2.build().send();
                    activity.finish();
                    return;
                }
                // The removed id did not match the current screen, so nothing is sent and the
                // activity stays open.
                return;
            }
        }
    }
}
