/*
 * Holds one argument and a kind number so that invoke can later compute a value chosen by kind.
 * The values are a playlistLayout built from an array, a fresh random UUID string, the argument
 * itself, a NavRoute, a lifecycle observer registration, formatted Details, or results handed off
 * to camera, OCR and code-scan objects. Kind 3 does most of the work. It builds a
 * NavControllerBuilder for a NavHostFragment, ties the controller to the fragment's lifecycle and
 * ViewModelStore, and registers dialog and fragment navigators. It then restores saved navigation
 * state from the fragment's saved-state registry, registers suppliers that save that state later,
 * and sets the graph. Any kind outside 0 to 9 treats the argument as a
 * DefaultSerializersModuleBuilder.
 */
package unnamed;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;

import androidx.navigation.fragment.DialogFragmentNavigator;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import com.zalmerex.ocr.OcrProcessor;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity;
import com.zalmerex.scanflow.CameraFragment;
import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class DeferredSupplier implements Initializer {
    /**
     * Read differently by each kind. Its runtime type must match the cast in the chosen branch, or
     * invoke throws ClassCastException.
     */
    public final Object argument;
    /**
     * Picks the branch of invoke. It is fixed at construction.
     */
    public final int kind;

    @Override
    public final Object invoke() {
        // Nothing is cached, so each call does the work again. Kind 5 gives a new UUID string on
        // every call, and kinds 3 and 8 repeat their registrations.
        switch (this.kind) {
            case 0:
                return new playlistLayout((Object[]) this.argument);
            case 5:
                final UUID randomUUID = UUID.randomUUID();
                final String string = randomUUID.toString();
                return string;
            case 9:
                // Kind 9 returns the stored argument unchanged, including null.
                return this.argument;
            case 1:
                return CameraFragment.u((CameraFragment) this.argument);
            case 2:
                // The route is built from the argument string alone, with null for both other
                // values.
                final NavRoute navRoute = new NavRoute((String) this.argument, null, null);
                return navRoute;
            case 8:
                ComponentOwner componentOwner = (ComponentOwner) this.argument;
                // The observer receives the owner and 0 and is added to that same owner's
                // lifecycle. Unit.INSTANCE is returned because this branch produces no value.
                componentOwner.getLifecycle().a(new OwnerLifecycleObserver(componentOwner, 0));
                return Unit.INSTANCE;
            case 7:
                return DetailsFormatter.format((Details) this.argument);
            case 4:
                return OcrProcessor.a((OcrProcessor) this.argument);
            case 3: {
                NavHostFragment fragment = (NavHostFragment) this.argument;
                Context context = fragment.getContext();
                // A fragment that is not yet attached has no context, so the else branch reports
                // that the controller cannot be created, and null is returned if that report does
                // not throw.
                if (context != null) {
                    NavControllerBuilder navControllerBuilder = new NavControllerBuilder(context);
                    NavController navController = navControllerBuilder.controller;
                    NavLifecycleObserver navLifecycleObserver = navController.q;
                    NavigatorProvider navigatorProvider = navController.r;
                    // When the fragment is not yet the controller's recorded owner, the observer
                    // leaves previousOwner's lifecycle before joining the fragment's, so it
                    // follows one owner at a time.
                    if (!fragment.equals(navController.m)) {
                        LifecycleOwner previousOwner = navController.m;
                        if (previousOwner != null) {
                            Lifecycle lifecycle = previousOwner.getLifecycle();
                            if (lifecycle != null) {
                                lifecycle.b(navLifecycleObserver);
                            }
                        }
                        navController.m = fragment;
                        fragment.getLifecycle().a(navLifecycleObserver);
                    }
                    // Fetches the NavControllerViewModel held in the fragment's store under the
                    // default-key prefix plus the class's qualified name, and compares it with the
                    // controller's current instance.
                    ViewModelStore viewModelStore = fragment.getViewModelStore();
                    NavControllerViewModel instance = navController.n;
                    TypeToInstanceMap registry = ComponentRegistry2.registry;
                    CreationExtras extras = CreationExtras.b;
                    ViewModelProvider viewModelProvider = new ViewModelProvider(viewModelStore, registry, extras);
                    ClassReference viewModelClass = Reflection.a(NavControllerViewModel.class);
                    String viewModelClassName = ClassNames.qualifiedName(viewModelClass);
                    // A null qualified name skips all of the setup and reaches the
                    // illegal-argument report below.
                    if (viewModelClassName != null) {
                        if (!IntCompare.areEqual(instance, (NavControllerViewModel) viewModelProvider.w(viewModelClass,
                                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(viewModelClassName)))) {
                            // The controller can switch to the store's view model only while
                            // navController.f is empty. Otherwise the call reports that the store
                            // must be set before setGraph.
                            if (!navController.f.isEmpty()) {
                                Require.throwIllegalStateMessage("ViewModelStore should be set before setGraph call");
                                return null;
                            }
                            // The same store and the same key give back the same stored view model
                            // that was just compared, so the controller adopts the instance the
                            // fragment's store already holds.
                            ViewModelProvider newViewModelProvider = new ViewModelProvider(viewModelStore, registry, extras);
                            ClassReference newViewModelClass = Reflection.a(NavControllerViewModel.class);
                            String newViewModelClassName = ClassNames.qualifiedName(newViewModelClass);
                            if (newViewModelClassName == null) {
                                Require.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
                                return null;
                            }
                            navController.n = (NavControllerViewModel) newViewModelProvider.w(newViewModelClass,
                                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(newViewModelClassName));
                        }
                        navigatorProvider.a(new DialogFragmentNavigator(
                                Objects.requireNonNull(fragment.requireContext()),
                                Objects.requireNonNull(fragment.getChildFragmentManager())));
                        // The fragment's own id is the container unless it is 0 or -1. For
                        // example, id 0 falls back to R.id.nav_host_fragment_container.
                        navigatorProvider.a(new FragmentNavigator(
                                Objects.requireNonNull(fragment.requireContext()),
                                Objects.requireNonNull(fragment.getChildFragmentManager()),
                                fragment.getId() != 0 && fragment.getId() != -1 ? fragment.getId() : R.id.nav_host_fragment_container));
                        // Null when nothing was saved under this key, for example on a first
                        // creation, and in that case the whole restore block is skipped.
                        Bundle bundle = fragment.getSavedStateRegistry().a(
                                "android-support-nav:fragment:navControllerState");
                        if (bundle != null) {
                            // Lets the nested Bundles and parcelables in the saved state unmarshal
                            // with the app's own classes.
                            bundle.setClassLoader(context.getClassLoader());
                            LinkedHashMap linkedHashMap = navController.l;
                            Bundle navigatorState;
                            // An absent key leaves the value null, but a key present with a null
                            // value is reported as missing.
                            if (bundle.containsKey("android-support-nav:controller:navigatorState")) {
                                navigatorState = bundle.getBundle("android-support-nav:controller:navigatorState");
                                if (navigatorState == null) {
                                    NullChecks.throwMissingKey("android-support-nav:controller:navigatorState");
                                    throw null;
                                }
                            } else {
                                navigatorState = null;
                            }
                            navController.d = navigatorState;
                            Bundle[] backStack;
                            if (bundle.containsKey("android-support-nav:controller:backStack")) {
                                Class bundleClass = Reflection.a(Bundle.class).a;
                                Collection backStackCollection;
                                // API 34 and above use the typed list lookup for Bundle elements;
                                // older versions fall back to the untyped getParcelableArrayList.
                                if (Build.VERSION.SDK_INT >= 34) {
                                    backStackCollection = AndroidCompat.getParcelableList(bundle,
                                            "android-support-nav:controller:backStack", bundleClass);
                                } else {
                                    backStackCollection = bundle.getParcelableArrayList(
                                            "android-support-nav:controller:backStack");
                                }
                                if (backStackCollection == null) {
                                    NullChecks.throwMissingKey("android-support-nav:controller:backStack");
                                    throw null;
                                }
                                backStack = (Bundle[]) backStackCollection.toArray(new Bundle[0]);
                            } else {
                                backStack = null;
                            }
                            navController.e = backStack;
                            // Emptied before refilling so that entries from before the restore do
                            // not mix with the saved ones.
                            linkedHashMap.clear();
                            // Both arrays must be present, because ids are paired with names by
                            // position.
                            if (bundle.containsKey("android-support-nav:controller:backStackDestIds")
                                    && bundle.containsKey("android-support-nav:controller:backStackIds")) {
                                int[] backStackDestIds = bundle.getIntArray(
                                        "android-support-nav:controller:backStackDestIds");
                                if (backStackDestIds == null) {
                                    NullChecks.throwMissingKey("android-support-nav:controller:backStackDestIds");
                                    throw null;
                                }
                                List backStackIds = bundle.getStringArrayList(
                                        "android-support-nav:controller:backStackIds");
                                if (backStackIds == null) {
                                    NullChecks.throwMissingKey("android-support-nav:controller:backStackIds");
                                    throw null;
                                }
                                // The counter walks backStackIds in step with backStackDestIds.
                                // For example, dest ids [5, 7] with names ["a", ""] store 5→"a"
                                // and 7→null. A name list shorter than the id array makes get
                                // throw IndexOutOfBoundsException.
                                int counter = 0;
                                for (int destId : backStackDestIds) {
                                    int next = counter + 1;
                                    Integer destIdKey = destId;
                                    // An empty string is stored as null, and an existing entry for
                                    // the same id is overwritten.
                                    navController.k.put(destIdKey,
                                            !IntCompare.areEqual(backStackIds.get(counter), "")
                                                    ? (String) backStackIds.get(counter)
                                                    : null);
                                    counter = next;
                                }
                            }
                            if (bundle.containsKey("android-support-nav:controller:backStackStates")) {
                                ArrayList<String> backStackStates = bundle.getStringArrayList(
                                        "android-support-nav:controller:backStackStates");
                                if (backStackStates == null) {
                                    NullChecks.throwMissingKey("android-support-nav:controller:backStackStates");
                                    throw null;
                                }
                                // Each listed state name is restored only if a bundle list exists
                                // under the prefixed key. Names without one are skipped silently.
                                int stateCount = backStackStates.size();
                                int stateIndex = 0;
                                while (stateIndex < stateCount) {
                                    Object stateItem = backStackStates.get(stateIndex);
                                    stateIndex++;
                                    String key = (String) stateItem;
                                    if (bundle.containsKey("android-support-nav:controller:backStackStates:" + key)) {
                                        String stateKey = MapUtils.concat(
                                                "android-support-nav:controller:backStackStates:", key);
                                        Class entryClass = Reflection.a(Bundle.class).a;
                                        ArrayList parcelableArrayList;
                                        if (Build.VERSION.SDK_INT >= 34) {
                                            parcelableArrayList = AndroidCompat.getParcelableList(bundle, stateKey, entryClass);
                                        } else {
                                            parcelableArrayList = bundle.getParcelableArrayList(stateKey);
                                        }
                                        if (parcelableArrayList == null) {
                                            NullChecks.throwMissingKey(stateKey);
                                            throw null;
                                        }
                                        // addLast keeps the entries in their saved order, with one
                                        // BackStackEntry built from each saved Bundle.
                                        EntryDeque entries = new EntryDeque(parcelableArrayList.size());
                                        int entryCount = parcelableArrayList.size();
                                        int entryIndex = 0;
                                        while (entryIndex < entryCount) {
                                            Object entryItem = parcelableArrayList.get(entryIndex);
                                            entryIndex++;
                                            Bundle entryState = (Bundle) entryItem;
                                            entries.addLast(new BackStackEntry(entryState));
                                        }
                                        // The deque is stored under the plain name, without the
                                        // prefix, and replaces any earlier value for that name.
                                        linkedHashMap.put(key, entries);
                                    }
                                }
                            }
                            // Trace: a stored true gives true. A stored false gives false, because
                            // the second read with default true also returns false. An absent key
                            // reads false and then true, so it becomes null.
                            boolean storedDeepLinkHandled = bundle.getBoolean(
                                    "android-support-nav:controller:deepLinkHandled", false);
                            Boolean deepLinkHandled;
                            // The flag counts as missing when it reads false with a default of false and true with a default of true.
                            if (!storedDeepLinkHandled && bundle.getBoolean(
                                    "android-support-nav:controller:deepLinkHandled", true)) {
                                deepLinkHandled = null;
                            } else {
                                deepLinkHandled = storedDeepLinkHandled;
                            }
                            // Both a missing flag and a stored false end as false on the builder.
                            navControllerBuilder.deepLinkHandled = deepLinkHandled != null ? deepLinkHandled.booleanValue() : false;
                        }

                        // Registered after the restore so that later saves write the builder's
                        // state back under the same key it was read from.
                        fragment.getSavedStateRegistry().c(
                                "android-support-nav:fragment:navControllerState",
                                new SavedStateSupplier(navControllerBuilder, 2));
                        BaseBundle graphState = fragment.getSavedStateRegistry().a(
                                "android-support-nav:fragment:graphId");
                        // A saved graph id from an earlier instance is read into fragment.c before
                        // its own save supplier is registered.
                        if (graphState != null) {
                            fragment.c = graphState.getInt("android-support-nav:fragment:graphId");
                        }

                        fragment.getSavedStateRegistry().c(
                                "android-support-nav:fragment:graphId",
                                new SavedStateSupplier(fragment, 3));
                        int graphId = fragment.c;
                        SynchronizedLazy synchronizedLazy = navControllerBuilder.navGraphProvider;
                        // A nonzero restored id takes priority over the fragment's arguments and
                        // is inflated with null start arguments. The graph provider is created
                        // lazily the first time it is needed.
                        if (graphId != 0) {
                            navController.q(((NavGraphProvider) synchronizedLazy.getValue()).inflate(graphId), null);
                        } else {
                            Bundle arguments = fragment.getArguments();
                            int argumentGraphId = 0;
                            if (arguments != null) {
                                argumentGraphId = arguments.getInt("android-support-nav:fragment:graphId");
                            }
                            Bundle startDestinationArgs = arguments != null
                                    ? arguments.getBundle("android-support-nav:fragment:startDestinationArgs")
                                    : null;
                            // With no id in the saved state or the arguments, no graph is set
                            // here. The start-destination arguments are used only with the
                            // argument graph id.
                            if (argumentGraphId != 0) {
                                navController.q(((NavGraphProvider) synchronizedLazy.getValue()).inflate(argumentGraphId),
                                        startDestinationArgs);
                            }
                        }

                        // Returns the builder rather than the NavController it holds.
                        return navControllerBuilder;
                    }
                    // Reached only when the first qualified-name lookup gave null.
                    Require.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
                } else {
                    Require.throwIllegalStateMessage("NavController cannot be created before the fragment is attached");
                }
                return null;
            }
            case 6:
                return ReadableCodeScanActivity.l0((ReadableCodeScanActivity) this.argument);
            default:
                final DefaultSerializersModuleBuilder defaultSerializersModuleBuilder =
                        (DefaultSerializersModuleBuilder) this.argument;
                // Maps the builder together with its own value field.
                return ValueMapper.map(defaultSerializersModuleBuilder, defaultSerializersModuleBuilder.value);
        }
    }

    /**
     * Stores both values as given, with no check that the argument matches the kind.
     */
    public DeferredSupplier(final Object argument, final int kind) {
        this.kind = kind;
        this.argument = argument;
    }
}
