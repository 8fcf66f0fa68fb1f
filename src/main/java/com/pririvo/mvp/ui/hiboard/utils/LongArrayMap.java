/*
 * Adds map-style helpers and value iteration to the platform LongSparseArray. The iterator walks
 * values by index with valueAt, which is ascending key order. clone hands back the same subclass
 * type.
 */
package com.pririvo.mvp.ui.hiboard.utils;

import android.util.LongSparseArray;

import java.util.Iterator;

public class LongArrayMap<E> extends LongSparseArray<E> implements Iterable<E> {

    public boolean containsKey(long key) {
        return indexOfKey(key) >= 0;
    }
    public boolean isEmpty() {
        return size() <= 0;
    }

    @Override
    public Iterator<E> iterator() {
        return new ValueIterator();
    }

    /**
     * hasNext reads size() on every call, so entries added or removed during iteration shift which
     * values are visited. Removal through the iterator is refused.
     */
    public class ValueIterator implements Iterator<E> {
        public int mNextIndex = 0;

        @Override
        public boolean hasNext() {
            return mNextIndex < size();
        }

        @Override
        public E next() {
            return valueAt(mNextIndex++);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    public LongArrayMap<E> clone(){
        // The cast holds because cloning a LongArrayMap produces an object of the same runtime
        // class.
        return (LongArrayMap<E>) super.clone();
    }
}
