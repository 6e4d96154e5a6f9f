package com.lannotro.collections;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map whose values are held only through soft references, so the garbage collector may drop
 * them. Dropped entries are purged lazily, the next time most methods run.
 */
public class    SoftHashMap<K,V>    extends     AbstractMap<K,V>
{
    // The internal HashMap that will hold the SoftReference.
    private final Map<K, SoftReference<V>> map = new HashMap<K, SoftReference<V>>();
    /**
     * Maps each reference back to its key so that references taken from the queue can find their
     * entry. SoftReference keeps identity equality, so a lookup only succeeds with the exact
     * reference object.
     */
    private final Map<SoftReference<V>, K> reverse_lookup = new HashMap<SoftReference<V>, K>();
    // Reference queue for cleared SoftReference objects.
    private final ReferenceQueue<V> ref_queue = new ReferenceQueue<V>();

    public V get(Object key)
    {
        V result = null;
        // We get the SoftReference represented by that key
        expungeStaleEntries();
        SoftReference<V> soft_ref = map.get(key);
        if (soft_ref != null)
        {
            // From the SoftReference we get the value, which can be
            // null if it was not in the map, or it was removed in
            // the expungeStaleEntries() method
            result = soft_ref.get();
            // The collector may clear the reference before it reaches the queue. This removes such
            // an entry at once.
            if (result == null)
            {
                map.remove(key);
                // Since the value is null then the SoftReference should be
                // removed also
                reverse_lookup.remove(soft_ref);
            }
        }

        return result;
    }

    public V put(K key, V value)
    {
        // Before adding remove reference to dead SoftReferences.
        expungeStaleEntries();
        // We create the SoftReference with the key to remove it from the map
        // when the VM clears it.
        SoftReference<V> soft_ref = new SoftReference<V>(value, ref_queue);
        reverse_lookup.put(soft_ref, key);
        SoftReference<V> result = map.put(key, soft_ref);
        // The replaced reference no longer stands for this key.
        if (result != null) reverse_lookup.remove(result);

        // If there was a value associated with this key, we return it.
        return result == null ? null : result.get();
    }

    public V remove(Object key)
    {
        // Before removing remove reference to dead SoftReferences.
        expungeStaleEntries();
        // Now we remove the entry and return the old value if it existed
        SoftReference<V> result = map.remove(key);
        if (result != null) reverse_lookup.remove(result);
        // If there was a SoftReference associated with this key, we
        // return the value it was pointing to, if it existed.
        return result == null ? null : result.get();
    }

    public void clear()
    {
        // We clear the map and the reverse lookup
        map.clear();
        reverse_lookup.clear();
    }

    public int size()
    {
        // Before returning the size we remove references to dead
        // SoftReferences.
        expungeStaleEntries();
        // Entries cleared but not yet queued are still counted, so this can exceed the number of
        // entries entrySet returns.
        return map.size();
    }

    public Set<Entry<K, V>> entrySet()
    {
        expungeStaleEntries();
        // A fresh snapshot on each call. Each entry keeps its value strongly, so values cannot
        // vanish while the set is in use.
        Set<Entry<K, V>> result = new LinkedHashSet<Entry<K, V>>();
        for (final Entry<K, SoftReference<V>> entry : map.entrySet())
        {
            final V value = entry.getValue().get();
            if (value != null)
            {
                result.add(new Entry<K, V>()
                {
                    public K getKey()
                    {
                        return entry.getKey();
                    }

                    public V getValue()
                    {
                        return value;
                    }

                    public V setValue(V v)
                    {
                        // Writes a new soft reference into the backing map, swaps it into the
                        // reverse lookup and returns the value seen when the snapshot was built.
                        SoftReference<V> soft_ref = new SoftReference<V>(v, ref_queue);
                        reverse_lookup.remove(entry.setValue(soft_ref));
                        reverse_lookup.put(soft_ref, entry.getKey());
                        return value;
                    }
                });
            }
        }

        return result;
    }


    /**
     * Proccess any SoftReference objects that have been cleared by the
     * Garbage Collector
     */
    private void expungeStaleEntries()
    {
        // Drains every reference the collector has queued and removes its entry from both maps.
        Reference<? extends V> sv;
        while ((sv = ref_queue.poll()) != null)
            map.remove(reverse_lookup.remove(sv));
    }
}
