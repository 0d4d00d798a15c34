/*
 * Shows PageSource peripherals in a RecyclerView in one of two modes, set by listType. The added
 * list shows a connection status line at two-line height. The other mode shows one line and
 * reveals a warning group for peripherals whose address is in selectedAddresses. View holders are
 * built by looking up each child view by hand. Row and warning-button click subscriptions are made
 * on attach, kept in the holder's clickState, and cleared on detach.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public final class PeripheralListAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final ListType listType;
    /**
     * Row order equals adapter positions; add and remove keep the notify calls in step with this
     * list.
     */
    public ArrayList peripherals = new ArrayList();
    public final PeripheralClickListener clickHandler;
    public PeripheralCallback callback;
    /**
     * Read only while binding, so a change shows once the row is rebound.
     */
    public HashSet selectedAddresses = new HashSet();

    public PeripheralListAdapter(Context context, ListType listType, PeripheralCallback clickHandler, PeripheralCallback callback) {

        this.context = context;
        this.listType = listType;
        this.clickHandler = clickHandler;
        this.callback = callback;
    }

    public final void addPeripheral(PageSource peripheral) {

        // Duplicates are judged by equals, so adding the same peripheral twice does nothing.
        if (this.peripherals.contains(peripheral)) {
            return;
        }
        this.peripherals.add(peripheral);
        // The new item is last; with two items already present, it lands at position 2.
        this.notifyItemInserted(this.peripherals.size() - 1);
    }

    public final void removePeripheral(PageSource peripheral) {

        int index = this.peripherals.indexOf(peripheral);
        // Removes only the first equal entry; a peripheral that is absent is a no-op with no
        // notify.
        if (index != -1) {

            this.peripherals.remove(index);
            this.notifyItemRemoved(index);
        }
    }

    public PeripheralListAdapter(Context context, ListType listType, PeripheralCallback clickHandler) {

        // Leaves callback null, and holders created afterwards receive that null.
        super();
        this.context = context;
        this.listType = listType;
        this.clickHandler = clickHandler;
    }


    @Override
    public final int getItemCount() {

        return this.peripherals.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WarningViewHolder warningViewHolder = (WarningViewHolder) holder;

        // These params are changed below and set back on the root, so the height change takes
        // effect.
        ViewGroup.LayoutParams params = ((ConstraintLayout) warningViewHolder.binding.root).getLayoutParams();
        PageSource pageSource = (PageSource) this.peripherals.get(position);

        UndoStack binding = warningViewHolder.binding;

        TextView textView = (MaterialTextView) binding.nameText;
        Group viewGroup = (Group) binding.warningGroup;
        View view = (ConstraintLayout) binding.root;

        MaterialTextView textView2 = (MaterialTextView) binding.statusText;

        textView.setText(pageSource.getName());

        if (this.listType == ListType.ADDED_PERIPHERALS_LIST) {
            // Status text comes from isConnected at bind time; it changes only when the row is
            // rebound.
            String text = pageSource.isConnected() ? context.getString(R.string.connected) : context.getString(R.string.connecting);

            textView2.setText(text);
            params.height = (int) context.getResources().getDimension(R.dimen.list_item_with_two_lines_height);
            view.setLayoutParams(params);
            textView2.setVisibility(View.VISIBLE);
            // The added list never shows the warning group.
            viewGroup.setVisibility(View.GONE);
        } else {
            params.height = (int) context.getResources().getDimension(R.dimen.list_item_with_one_line_height);
            view.setLayoutParams(params);

            textView2.setVisibility(View.GONE);
            // Matching is by address, not by the PageSource instance.
            if (this.selectedAddresses.contains(pageSource.address)) {
                viewGroup.setVisibility(View.VISIBLE);
            } else {
                viewGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_airturn_peripheral, parent, false);
        // missingId always holds the ID being looked up, so the failure message names the first
        // view not found.
        int missingId = R.id.peripheral_name_text_view;
        MaterialTextView nameText = (MaterialTextView) ViewBindings.findChildViewById(itemView, R.id.peripheral_name_text_view);
        if (nameText != null) {
            missingId = R.id.peripheral_status_text_view;
            MaterialTextView statusText = (MaterialTextView) ViewBindings.findChildViewById(itemView, R.id.peripheral_status_text_view);
            if (statusText != null) {
                missingId = R.id.warning_divider;
                // The divider is only checked for presence and is not kept in the binding.
                View warningDivider = ViewBindings.findChildViewById(itemView, R.id.warning_divider);
                if (warningDivider != null) {
                    missingId = R.id.warning_group;
                    Group warningGroup = (Group) ViewBindings.findChildViewById(itemView, R.id.warning_group);
                    if (warningGroup != null) {
                        missingId = R.id.warning_image;
                        ImageButton warningImage = (ImageButton) ViewBindings.findChildViewById(itemView, R.id.warning_image);
                        if (warningImage != null) {
                            UndoStack binding = new UndoStack(9, (ConstraintLayout) itemView, nameText, statusText,
                                    warningGroup, warningImage);
                            PeripheralClickListener clickHandler = this.clickHandler;
                            return new WarningViewHolder(this.context, binding, clickHandler, this.callback);
                        }
                    }
                }
            }
        }

        // This is reached only if a lookup above returned null.
        Http2Errors.fail("Missing required view with ID: ".concat(itemView.getResources().getResourceName(missingId)));
        return null;
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        WarningViewHolder holder2 = (WarningViewHolder) holder;
        super.onViewAttachedToWindow(holder2);
        // Both click subscriptions are added to this holder's composite, so they share its
        // lifetime.
        CompositeDisposable compositeDisposable = holder2.clickState;

        ConstraintLayout root = (ConstraintLayout) holder2.binding.root;

        Observable clicks = new ViewClickObservable(root);
        // The row root clicks go to a kind 0 ClickObserver, and the warning button clicks go to
        // kind 1.
        Disposable disposable = clicks.subscribe(new ClickObserver(holder2, 0));
        ImageButton eventButton = (ImageButton) holder2.binding.warningImage;

        Observable eventClick = new ViewClickObservable(eventButton);
        Disposable eventDisposable = eventClick.subscribe(new ClickObserver(holder2, 1));
        Disposable[] disposables = {disposable, eventDisposable};
        // The disposed flag is checked once without the lock and again inside it, so a composite
        // disposed in between still takes the fallback path below.
        if (!compositeDisposable.disposed) {
            synchronized (compositeDisposable) {
                if (!compositeDisposable.disposed) {
                    OpenHashSet set = (OpenHashSet) compositeDisposable.resources;
                    if (set == null) {
                        // The set is created only when the first subscriptions arrive.
                        set = new OpenHashSet(3);
                        compositeDisposable.resources = set;
                    }
                    int index = 0;
                    for (int count = disposables.length; index < count; ++index) {
                        Disposable safeDispose = disposables[index];
                        // A null entry fails here with this message before it is added.
                        Objects.requireNonNull(safeDispose, "A Disposable in the disposables array is null");
                        set.add(safeDispose);
                    }
                    return;
                }
            }
        }

        // already disposed: release the new subscriptions right away
        int index = 0;
        // Reached only when the composite is disposed; each new subscription is disposed here
        // because nothing else would hold it.
        for (int count = disposables.length; index < count; ++index) {
            Disposable pending = disposables[index];
            pending.dispose();
        }

    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        WarningViewHolder holder2 = (WarningViewHolder) holder;
        super.onViewDetachedFromWindow(holder2);
        // Pairs with onViewAttachedToWindow: clearing here keeps each attach from stacking new
        // subscriptions on old ones.
        holder2.clickState.clear();
    }

}
