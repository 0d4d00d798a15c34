// Library roles moved out of ObjectHolder (obfuscated library internals: state holder, colour picker, menu presenter, nested scrolling, future chain, view-model creator; the int-constructor cases 11 and 14 are among these lines); no app code uses them.
package unnamed;

import android.content.Context;
import androidx.core.widget.NestedScrollView;
import com.quabevel.mobilesheetsfree.LicenseActivity;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each method casts the one target field to the type its role needs, so only the methods that
 * match how target was set may be called; any other call fails its cast.
 */
final class ObjectHolderLibraryRole {
    public Object target;

    public static final gj0 pool = new gj0(14);

    /**
     * Only kinds 11 and 14 set target; any other kind leaves it null, so every method that
     * dereferences it then throws a NullPointerException.
     */
    ObjectHolderLibraryRole(int kind) {
        switch (kind) {
            case 11:
                this.target = rv6.a(t96.b);
                return;
            case 14:
                this.target = new n45();
                return;
        }
    }

    public final Object get() {
        // A new n86 is built on every call; nothing is cached between calls.
        return new n86(13, (Context) ((zz4) this.target).b, new gh1(14), new ro7((byte) 0, 13), false);
    }

    public final qo5 getCachedState() {
        return (qo5) ((to5) this.target).e();
    }

    public final int l(int index) {
        return ((iv1) this.target).B;
    }

    public final Object n(y50 completer) {
        vi2 chain = (vi2) this.target;
        // The completer may be set only once; a second call fails the check.
        et7.f(chain.b == null, "The result can only set once!");
        chain.b = completer;
        // The returned label is built from the chain's toString.
        return "FutureChain[" + chain + "]";
    }

    public final void q(int index, int value) {
        ((iv1) this.target).B = value;
    }


    public final void updateState(qo5 newState) {
        // getClass() serves as a null check: a null new state throws a NullPointerException before
        // anything is read.
        newState.getClass();
        to5 stateHolder = (to5) this.target;
        Object current;
        Object updated;
        // Compare-and-set loop: it retries until no other thread changed the state between the
        // read and the write. Nulls are swapped for a shared placeholder before the swap.
        do {
            current = stateHolder.e();
            qo5 cached = (qo5) current;
            updated = cached;
            // Trace: a pt4, or a value equal to t96.b, is replaced by newState; a g01 is replaced
            // only when newState.a is larger, e.g. 3 replaces 2 but 2 does not replace 3; an rx1
            // is kept as it is; any other type calls r73.d and returns without writing.
            if (!(updated instanceof pt4) && !q03.a(updated, t96.b)) {
                if (!(updated instanceof g01)) {
                    if (!(updated instanceof rx1)) {
                        r73.d();
                        return;
                    }
                } else if (newState.a > cached.a) {
                    updated = newState;
                }
            } else {
                updated = newState;
            }
            hi1 nullValue = ir6.a;
            if (current == null) {
                current = nullValue;
            }
            if (updated == null) {
                updated = nullValue;
            }
        } while (!stateHolder.g(current, updated));
    }

    public final void a(int color) {
        vy2 picker = (vy2) this.target;
        int current = picker.x;
        // Picking the colour already chosen confirms it and closes the picker; a different colour
        // only updates the selection and preview.
        if (current == color) {
            picker.z(current);
            picker.p(false, false);
        } else {
            picker.x = color;
            // The preview is redrawn only when picker.z is true.
            if (picker.z) {
                picker.v(picker.x);
            }
        }
    }

    public final void c(ap3 menu, boolean allMenusClosing) {
        // A closing submenu also closes its root menu before the callback is told.
        if (menu instanceof ns5) {
            ((ns5) menu).A.k().c(false);
        }
        // With no callback set, the call does nothing after the submenu handling.
        up3 callback = ((n6) this.target).e;
        if (callback != null) {
            callback.c(menu, allMenusClosing);
        }
    }

    public final void f(int id, int color) {
        // The id and colour are passed on unchanged when a listener is set; otherwise nothing
        // happens.
        mm0 listener = ((vy2) this.target).s;
        if (listener != null) {
            listener.f(id, color);
        }
    }

    public final boolean k(ap3 menu) {
        n6 presenter = (n6) this.target;
        // The presenter's own c menu is never passed to the callback, and with no callback the
        // answer is false.
        if (menu != presenter.c) {
            ip3 item = ((ns5) menu).B;
            up3 callback = presenter.e;
            if (callback != null) {
                return callback.k(menu);
            }
        }
        return false;
    }

    public final float h() {
        return -((NestedScrollView) this.target).getVerticalScrollFactorCompat();
    }

    public final boolean i(float velocity) {
        // A zero velocity starts no fling; otherwise any running scroll is stopped first.
        if (velocity == 0.0f) {
            return false;
        }
        m();
        ((NestedScrollView) this.target).k((int) velocity);
        return true;
    }

    public final void m() {
        ((NestedScrollView) this.target).d.abortAnimation();
    }

    public final boolean test(Object obj) {
        return !((u02) ((n10) this.target)).j;
    }


    // OkHttp-style header list builder (kind 20, a flat name/value list), moved out of ObjectHolder;
    // only library roles build headers.
    /**
     * Name and value are checked before being stored through appendHeader.
     */
    public final void addHeader(String name, String value) {
        // getClass on value throws a NullPointerException for a null value before the checks run.
        value.getClass();
        gh7.a(name);
        gh7.b(value, name);
        appendHeader(name, value);
    }



    /**
     * The list stores headers flat as name, value pairs, so its size is always even and names sit
     * at even indices.
     */
    public final void appendHeader(String name, String value) {
        // A null name or value throws before anything is added, so a failure never leaves half a
        // pair in the list.
        name.getClass();
        value.getClass();
        ArrayList arrayList = (ArrayList) this.target;
        arrayList.add(name);
        // The value is stored after passing through jr5.F and toString; the name is stored as
        // given.
        arrayList.add(jr5.F(value).toString());
    }


    public final bp2 toHeaders() {
        // The flat list goes over as is, so two headers give a four-element array of name, value,
        // name, value.
        return new bp2((String[]) ((ArrayList) this.target).toArray(new String[0]));
    }

    public final void removeHeader(String name) {
        ArrayList arrayList = (ArrayList) this.target;
        name.getClass();
        // Example: for [A, 1, B, 2, a, 3] and name "a", index 0 matches and leaves [B, 2, a, 3],
        // which is checked again from 0; then index 2 matches and leaves [B, 2].
        int index = 0;
        while (index < arrayList.size()) {
            String headerName = (String) arrayList.get(index);
            // Matching ignores case and removes both the name and its value. Stepping back by 2
            // cancels the following step of 2, so the pair that shifted into this slot is checked
            // next.
            if (name.equalsIgnoreCase(headerName)) {
                arrayList.remove(index);
                arrayList.remove(index);
                index -= 2;
            }
            index += 2;
        }
    }


}
