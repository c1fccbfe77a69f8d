package com.microchip.mplab.mdbcore.program.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A sorted map that keeps several values per key: entries are ordered by key and, for equal keys,
 * by insertion. Iterators run over the values in that order; equalRange gives the span of one key
 * as a pair of iterators (begin, end), like a sorted multimap.
 */
public class MultiTreeMap<K extends Comparable<? super K>, V> {

    /** Two values, e.g. the begin and end iterators of a key's span. */
    public static class Pair<A, B> {

        public final A first;
        public final B second;

        public Pair(A first, B second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * keys and vals are parallel, so index i is one entry; keys stays sorted so the binary
     * searches hold.
     */
    private final ArrayList<K> keys = new ArrayList<>();
    private final ArrayList<V> vals = new ArrayList<>();

    // index of the first entry whose key is not less than key
    private int lowerBound(K key) {
        int lo = 0;
        int hi = keys.size();
        while (lo < hi) {
            // The unsigned shift keeps the midpoint right even if lo + hi passes
            // Integer.MAX_VALUE.
            int mid = (lo + hi) >>> 1;
            if (keys.get(mid).compareTo(key) < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        // For keys [1, 3, 3, 5], lowerBound(3) is 1 and upperBound(3) is 3; for key 2 both are 1.
        return lo;
    }

    // index of the first entry whose key is greater than key
    private int upperBound(K key) {
        int lo = 0;
        int hi = keys.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (keys.get(mid).compareTo(key) <= 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    /**
     * Adds a value after the values already held for its key and returns an iterator whose next()
     * is the added value.
     */
    public synchronized ListIterator<V> insert(K key, V value) {
        // Inserting at the upper bound puts the value after equal keys, which keeps their
        // insertion order; shifting the later entries costs linear time.
        int pos = upperBound(key);
        keys.add(pos, key);
        vals.add(pos, value);
        return new Cursor(pos);
    }

    /** The first value of the key, or null. */
    public synchronized V get(K key) {
        int pos = lowerBound(key);
        return (pos < keys.size() && keys.get(pos).compareTo(key) == 0) ? vals.get(pos) : null;
    }

    /** The values of the key, in insertion order (empty when none). */
    public synchronized Collection<V> getValues(K key) {
        int from = lowerBound(key);
        int to = upperBound(key);
        // Copied so the result does not track later changes to the map.
        return new ArrayList<>(vals.subList(from, to));
    }

    /** An iterator whose next() is the key's first value, or null when the key has none. */
    public synchronized ListIterator<V> getListIterator(K key) {
        int pos = lowerBound(key);
        return (pos < keys.size() && keys.get(pos).compareTo(key) == 0) ? new Cursor(pos) : null;
    }

    /**
     * The span of the key: first's next() is its first value, second stands just after its last
     * value. The two are equal when the key has no value.
     */
    public synchronized Pair<ListIterator<V>, ListIterator<V>> equalRange(K key) {
        // For an absent key, both cursors stand where the key would be inserted.
        return new Pair<>(new Cursor(lowerBound(key)), new Cursor(upperBound(key)));
    }

    /** All values ordered by key. */
    public synchronized Collection<V> getSortedValues() {
        return new ArrayList<>(vals);
    }

    /** All values ordered by key. */
    public synchronized Collection<V> values() {
        return new ArrayList<>(vals);
    }

    /** Entries are kept sorted as they are inserted, so this is always true. */
    public boolean entriesSorted() {
        return true;
    }

    /** The distinct keys, in order. */
    public synchronized Set<K> keySet() {
        // LinkedHashSet drops repeated keys and keeps them in sorted order.
        return Collections.unmodifiableSet(new LinkedHashSet<>(keys));
    }

    public synchronized boolean isEmpty() {
        return keys.isEmpty();
    }

    public synchronized int size() {
        return keys.size();
    }

    public synchronized void clear() {
        keys.clear();
        vals.clear();
    }

    /** A list iterator over the values by position; two cursors are equal when at one position. */
    private final class Cursor implements ListIterator<V> {

        /**
         * A cursor holds a bare index, so an insert or removal elsewhere shifts the entry it
         * points at.
         */
        private int next;
        /**
         * Index of the entry last returned by next() or previous(); -1 before any move and after
         * remove().
         */
        private int last = -1;

        Cursor(int next) {
            this.next = next;
        }

        @Override
        public boolean hasNext() {
            return next < vals.size();
        }

        @Override
        public V next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            last = next;
            return vals.get(next++);
        }

        @Override
        public boolean hasPrevious() {
            return next > 0;
        }

        @Override
        public V previous() {
            if (!hasPrevious()) {
                throw new NoSuchElementException();
            }
            last = --next;
            return vals.get(next);
        }

        @Override
        public int nextIndex() {
            return next;
        }

        @Override
        public int previousIndex() {
            return next - 1;
        }

        @Override
        public void remove() {
            if (last < 0) {
                throw new IllegalStateException();
            }
            synchronized (MultiTreeMap.this) {
                keys.remove(last);
                vals.remove(last);
            }
            // After next(), the removed entry lay before next, so next steps back; after
            // previous(), it was at next and next stays.
            if (last < next) {
                next--;
            }
            last = -1;
        }

        @Override
        public void set(V v) {
            if (last < 0) {
                throw new IllegalStateException();
            }
            // Only the value changes; the key, and so the order, stay as they were.
            vals.set(last, v);
        }

        @Override
        public void add(V v) {
            throw new UnsupportedOperationException("values are added with insert(key, value)");
        }

        @Override
        public boolean equals(Object o) {
            // Equality is by map and position, so a cursor that is advancing can be compared with
            // the end of equalRange.
            return (o instanceof MultiTreeMap.Cursor) && ((MultiTreeMap<?, ?>.Cursor) o).outer() == MultiTreeMap.this
                    && ((MultiTreeMap<?, ?>.Cursor) o).next == next;
        }

        private MultiTreeMap<K, V> outer() {
            return MultiTreeMap.this;
        }

        @Override
        public int hashCode() {
            // Consistent with equals, since equal cursors share a position.
            return next;
        }
    }
}
