/*
 * A LinkedHashMap, so iteration follows insertion order, that can be frozen and that rejects null
 * keys and values in put and putAll. clear, put, putAll and remove call checkMutable first, which
 * calls ProtoChecks.rejectModification when mutable is false. SENTINEL is a shared empty instance
 * frozen in the static block. equals compares byte[] values by content, and hashCode hashes byte[]
 * keys and values by content.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class ImmutableAwareMap extends LinkedHashMap
{
    public static final ImmutableAwareMap SENTINEL = new ImmutableAwareMap();

    static{
        SENTINEL.mutable = false;
    }

    public boolean mutable;
    public ImmutableAwareMap(){
        super();
        mutable = true;
    }
    public ImmutableAwareMap(Map mapLocal)
    {
        super(mapLocal);
    }

    public final void checkMutable()
    {
        if (mutable)
        {
            return;
        }
        ProtoChecks.rejectModification();
    }
    public final void clear()
    {
        checkMutable();
        super.clear();
    }
    public final Set entrySet()
    {
        // Collections.emptySet() is not a live view, so entries added afterwards do not appear in
        // a set returned while the map was empty.
        if (isEmpty())
        {
            return Collections.emptySet();
        }
        return super.entrySet();
    }

    // byte array values are compared by content
    public final boolean equals(Object obj)
    {
        if (obj instanceof Map)
        {
            Map local = (Map)obj;
            // The same instance is equal without scanning its entries.
            if (this != local)
            {
                if (size() != local.size())
                {
                    return false;
                }
                Iterator entryIterator = entrySet().iterator();
                while (entryIterator.hasNext())
                {
                    Map.Entry entry = (Map.Entry)entryIterator.next();
                    // Checking containsKey first separates a missing key from a key the other map
                    // maps to null.
                    if (!local.containsKey(entry.getKey()))
                    {
                        return false;
                    }
                    Object value = entry.getValue();
                    Object localValue = local.get(entry.getKey());
                    // An array's own equals is identity, so byte[] values use Arrays.equals; two
                    // distinct arrays holding {1, 2} count as equal here.
                    boolean same = (value instanceof byte[]) && (localValue instanceof byte[])
                            ? Arrays.equals((byte[])value, (byte[])localValue)
                            : value.equals(localValue);
                    if (!same)
                    {
                        return false;
                    }
                }
                return true;
            }
            return true;
        }
        return false;
    }

    // byte array keys and values are hashed by content
    public final int hashCode()
    {

        Iterator itHashCode = entrySet().iterator();
        int hashCode = 0;

        while (itHashCode.hasNext())
        {
            Map.Entry entryHashCode = (Map.Entry)itHashCode.next();
            Object objHashCode = entryHashCode.getKey();
            int hashCodObject;
            int ObjectHashCode = 1;
            if ((objHashCode instanceof byte[]))
            {
                byte[] bytes = (byte[])objHashCode;
                int length = bytes.length;
                // The byte hash starts from the length and multiplies by 31 before adding each
                // byte, with 0 replaced by 1. For {1, 2}: 2*31+1 = 63, then 63*31+2 = 1955.
                hashCodObject = length;
                for (int i = 0; i < length; i++)
                {
                    hashCodObject = hashCodObject * 31 + bytes[i];
                }
                if (hashCodObject == 0)
                {
                    hashCodObject = 1;
                }
            }
            else
            {
                hashCodObject = objHashCode.hashCode();
            }
            Object localObjectEntryHashCode = entryHashCode.getValue();

            if ((localObjectEntryHashCode instanceof byte[])){
                byte[] bytes = (byte[])localObjectEntryHashCode;
                int length = bytes.length;
                int valueHash = length;
                for (int i = 0; i < length; i++)
                {
                    valueHash = valueHash * 31 + bytes[i];
                }
                // A value whose byte hash is 0 leaves ObjectHashCode at its starting 1, matching
                // the rule for keys.
                if (valueHash != 0)
                {
                    ObjectHashCode = valueHash;
                }
            }else{
                ObjectHashCode = localObjectEntryHashCode.hashCode();
            }
            // Each entry adds key hash XOR value hash, and summing makes the result independent of
            // iteration order.
            hashCode += (hashCodObject ^ ObjectHashCode);
        }

        return hashCode;
    }

    public final Object put(Object paramObject1, Object paramObject2)
    {
        checkMutable();
        Objects.requireNonNull(paramObject1);
        Objects.requireNonNull(paramObject2);
        return super.put(paramObject1, paramObject2);
    }

    public final void putAll(Map inputMap){
        checkMutable();
        // Every pair is checked before any is inserted, so a null anywhere leaves the map
        // unchanged.
        Iterator inputMapIt = inputMap.keySet().iterator();
        while (inputMapIt.hasNext()){
            Object inputMapLocal = inputMapIt.next();
            Objects.requireNonNull(inputMapLocal);
            Objects.requireNonNull(inputMap.get(inputMapLocal));
        }
        super.putAll(inputMap);
    }
    public final Object remove(Object paramObject){
        checkMutable();
        return super.remove(paramObject);
    }
}
