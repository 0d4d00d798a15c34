/*
 * Collects objects into a growable array and turns them into an ImmutableObjectArray by passing
 * the backing array and size along. The shared flag is a copy-on-write marker: build sets it, and
 * the next ensureCapacity clones or enlarges the array before any further write. The same instance
 * also acts as a CopyOnWriteHook, whose callbacks treat the elements field as an
 * ActionBarContextView and reuse shared as a cancel marker.
 */
package unnamed;

import androidx.appcompat.widget.ActionBarContextView;

import java.util.Arrays;

public final class ElementBuffer implements CopyOnWriteHook
{
    // An Object[] while used as a buffer, the ActionBarContextView while used as its animation listener.
    public Object elements;
    public int size;
    public boolean shared;

    public ElementBuffer ()
    {
        elements = new Object[4];
        size = 0;
    }

    public void push (Object o)
    {
        // getClass() throws NullPointerException on null, so null elements are rejected before the
        // array is touched.
        o.getClass();
        ensureCapacity(size + 1);
        ((Object[]) elements)[size++] = o;
    }

    public void ensureCapacity (int minCapacity)
    {
        Object[] newElements;
        Object[] current = (Object[]) elements;
        int oldCapacity = current.length;
        int newCapacity;

        if (oldCapacity < minCapacity)
        {
            // Grows by about half plus one, e.g. capacity 4 becomes 7. If that is still too small,
            // it jumps to the next power of two at or above minCapacity: from 7 with minCapacity
            // 20, 11 is short, so highestOneBit(19) << 1 gives 32. An int overflow turns negative
            // and is capped at Integer.MAX_VALUE.
            newCapacity = oldCapacity + (oldCapacity >> 1) + 1;
            if (newCapacity < minCapacity)
            {
                newCapacity = Integer.highestOneBit(minCapacity - 1) << 1;
            }
            if (newCapacity < 0)
            {
                newCapacity = Integer.MAX_VALUE;
            }
            newElements = Arrays.copyOf(current, newCapacity);
            elements = newElements;
            shared = false;
        }
        else if (shared)
        {
            // The array handed out by build is still shared, so it is cloned before the next write
            // changes it.
            newElements = current.clone();
            elements = newElements;
            shared = false;
        }
    }

    @Override
    public void onStart ()
    {
        ActionBarContextView.a((ActionBarContextView) elements);
        shared = false;
    }

    @Override
    public void onCancel ()
    {
        // onCancel sets shared so that the following onEnd returns at once; onStart clears it
        // again.
        shared = true;
    }

    @Override
    public void onEnd ()
    {
        if (shared)
        {
            return;
        }
        ActionBarContextView bar = (ActionBarContextView) elements;
        bar.f = null;
        ActionBarContextView.b(bar, size);
    }

    public ImmutableObjectArray build ()
    {
        ImmutableObjectArray result;
        int length;
        // Marks the array shared so the next push copies it instead of writing into the array that
        // now backs the result.
        shared = true;
        Object[] contents = (Object[]) elements;
        length = size;
        DefaultsEntry defaults = ImmutableDefaults.entry;
        // An empty buffer returns the single EMPTY instance rather than a new object.
        result = length == 0 ? ImmutableObjectArray.EMPTY : new ImmutableObjectArray(contents, length);
        return result;
    }

    public ElementBuffer (int i)
    {
    }
}
