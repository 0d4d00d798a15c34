/*
 * The fields that get set depend on the constructor used. The value constructor stores the same
 * object in value and host. The Context constructor sets kind 0 and points provider at the holder
 * itself. The kind-only constructors leave every other field null.
 */
package unnamed;

import android.content.Context;

/**
 * One class serves several roles chosen by kind: a plain holder of a value (the UI handler of
 * PageLayoutManager), of a host or context, and the delete-confirm listener of a group deletion
 * (kind 13), whose value is the task that deletes.
 */
public final class ContextHolder implements DeleteConfirmListener {
    public final int kind;
    public Object value;
    public Object host;
    public Object context;
    public Object count;
    public ContextHolder provider;

    public ContextHolder(Object value, int kind) {
        this.kind = kind;
        this.value = value;
        this.host = value;
    }

    /**
     * The boolean only picks this overload and is not stored.
     */
    public ContextHolder(int kind, boolean unused) {
        this.kind = kind;
    }

    public ContextHolder(int kind) {
        this.kind = kind;
    }

    public ContextHolder(Context context) {
        this.kind = 0;
        this.context = context;
        this.provider = this;
    }

    @Override
    public String getCustomMessage(Object item) {
        // No custom message is given; every item gets null.
        return null;
    }

    /** The group is deleted by the held task once the user confirms. */
    @Override
    public void onDelete(Object item, boolean firstOption, boolean secondOption) {
        ((Runnable) value).run();
    }
}
