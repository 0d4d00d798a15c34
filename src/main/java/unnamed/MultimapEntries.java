/*
 * Presents entries as an immutable collection in one of two modes chosen by kind. Kind 0 treats
 * source as an ImmutableMapView and works through its entry set or a ViewIterator over this
 * collection. Any other kind treats source as an ImmutableMultimap and delegates to it. Every
 * method switches on kind and casts source to match, so a source of the wrong type fails with
 * ClassCastException on first use. In mode 0, serialization swaps in a SerializedForm.
 */
package unnamed;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Iterators;
import com.google.common.collect.UnmodifiableIterator;

import java.io.Serializable;
import java.util.Map;

public final class MultimapEntries extends ImmutableCollection {
    public final int kind;
    public final Serializable source;

    public MultimapEntries(int i, Serializable serializable) {
        this.kind = i;
        this.source = serializable;
    }

    @Override
    public ImmutableList asList() {
        switch (this.kind) {
            case 0:
                // Mode 0 wraps the entry set's list in a MappedEntryList; other kinds fall back to
                // the parent's list.
                ImmutableList asList = ((ImmutableMapView) source).entrySet().asList();
                return new MappedEntryList(asList);
            default:
                return super.asList();
        }
    }

    @Override
    public final boolean contains(Object obj) {
        switch (this.kind) {
            case 0:
                // Null is rejected at once; any other value costs a linear walk over the view.
                return obj != null && Iterators.contains(new ViewIterator(this), obj);
            default:
                // Anything that isn't a Map.Entry is absent; otherwise the multimap checks the key
                // and value pair together.
                if (!(obj instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry entry = (Map.Entry) obj;
                return ((ImmutableMultimap) this.source).containsEntry(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final boolean isPartialView() {
        switch (this.kind) {
            case 0:
                // Mode 0 always reports a partial view; other modes take the multimap's answer.
                return true;
            default:
                return ((ImmutableMultimap) this.source).isPartialView();
        }
    }

    @Override
    public final UnmodifiableIterator iterator() {
        switch (this.kind) {
            case 0:
                return new ViewIterator(this);
            default:
                return ((ImmutableMultimap) this.source).entryIterator();
        }
    }

    @Override
    public final int size() {
        switch (this.kind) {
            case 0:
                return ((ImmutableMapView) this.source).size();
            default:
                return ((ImmutableMultimap) this.source).size();
        }
    }

    @Override
    public Object writeReplace() {
        switch (this.kind) {
            case 0:
                return new SerializedForm();
            default:
                return super.writeReplace();
        }
    }
}
