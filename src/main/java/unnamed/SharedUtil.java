/*
 * Multi-purpose callback object whose kind field picks the behaviour of its interface methods,
 * plus static helpers for protocol lists, hex and UTF-8 byte strings, and a Dalvik check. The
 * three shared instances differ only in kind. Protocol lists are filtered, turned into strings,
 * then packed as length-prefixed entries into one byte array.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.quabevel.mobilesheetsfree.R;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class SharedUtil implements ObjectConsumer, ComponentFactory, ResultHandler, ValueHandler {
    public static final SharedUtil KIND_ONE = new SharedUtil(1);
    public static final SharedUtil KIND_TWO = new SharedUtil(2);
    public static final SharedUtil KIND_THREE = new SharedUtil(3);

    /**
     * Selects the branch in toString and create; values with no case of their own fall to the
     * default branch.
     */
    public final int kind;

    /**
     * Discards its argument for every kind.
     */
    @Override
    public void accept(Object o) {}

    @Override
    public String toString() {
        switch (kind) {
            case 1:
            default:
                return super.toString();

            case 8:
                return "EmptyConsumer";
        }
    }

    @Override
    public Object create(WeakReferenceHolder holder) {
        switch (kind) {
            case 1:
            default:
                AppComponent component = (AppComponent) holder.get(AppComponent.class);
                // Default branch: the shared registry cache is built on first use under the class
                // lock, then a new CacheStrategy(0) is returned; the nested lock on the same class
                // is reentrant.
                synchronized (InstanceRegistry.class) {
                    CacheKey key = new CacheKey();
                    synchronized (InstanceRegistry.class) {
                        // lazily creates the shared cache before looking up the key
                        LazyCache cache = InstanceRegistry.cache;
                        if (cache == null) {
                            cache = new LazyCache(1);
                            InstanceRegistry.cache = cache;
                        }
                        CachedInstance instance = (CachedInstance) cache.get(key);
                    }
                }
                return new CacheStrategy(0);

            case 15:
                AppComponent c6 = (AppComponent) holder.get(AppComponent.class);
                return new AppComponentWrapper(c6);
        }
    }

    public SharedUtil(int kind) {
        this.kind = kind;
    }

    /**
     * Drops HTTP_1_0 entries, then maps the rest to their toString form in a list presized to the
     * filtered count.
     */
    public static ArrayList protocolsToStrings(List list) {
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object obj = (HttpProtocol) it.next();
            if (obj != HttpProtocol.HTTP_1_0)
                arrayList.add(obj);
        }
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext())
            arrayList2.add(((HttpProtocol) it2.next()).toString());
        return arrayList2;
    }

    public static byte[] encodeProtocols(List list) throws EOFException {
        Buffer2 buffer = new Buffer2();
        for (Object obj : protocolsToStrings(list)) {
            String str = (String) obj;
            // Each entry is one length byte followed by the UTF-8 text: "ab" is written as 2, 'a',
            // 'b'.
            buffer.writeByte(str.length());
            buffer.writeUtf8(str);
        }
        return buffer.readByteArray(buffer.size);
    }

    public static boolean isDalvik() {
        // Comparing from the literal turns a missing property into false rather than an exception.
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }

    public static ByteString hexToByteString(String str) {
        // Two hex characters make one byte, so odd-length input goes to
        // Log2.throwIllegalArgumentObject.
        if (str.length() % 2 != 0) {
            Log2.throwIllegalArgumentObject("Unexpected hex string: ".concat(str));
            return null;
        }
        int length = str.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // Byte i joins chars 2i and 2i+1: the first digit's value shifted left four bits, plus
            // the second digit's value.
            bytes[i] = (byte) ((HexUtils.decodeHexDigit(str.charAt(pos)) << 4) + HexUtils.decodeHexDigit(str.charAt(pos + 1)));
        }
        return new ByteString(bytes);
    }

    public static ByteString utf8ByteString(String str) {
        // Forces a NullPointerException on null input before any encoding.
        str.getClass();
        ByteString byteString = new ByteString(Objects.requireNonNull(str.getBytes(TextCharsets.UTF_8)));
        byteString.utf8 = str;
        return byteString;
    }
}
