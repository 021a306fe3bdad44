package com.braranor.sumebrowser.core.impl.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of observers. Iteration walks a copy, so an observer may add or remove observers (itself
 * included) while being notified.
 */
public class ObserverList<E> implements Iterable<E> {

    private final List<E> observers = new ArrayList<E>();

    /**
     * Adds an observer; null and repeated observers are ignored.
     *
     * @return true if the observer was added.
     */
    public boolean addObserver(E obs) {
        // contains uses equals, so an observer equal to one already listed is also ignored.
        if (obs == null || observers.contains(obs)) {
            return false;
        }
        return observers.add(obs);
    }

    /**
     * @return true if the observer was in the list.
     */
    public boolean removeObserver(E obs) {
        return obs != null && observers.remove(obs);
    }

    public void clear() {
        observers.clear();
    }

    @Override
    public Iterator<E> iterator() {
        // The copy is taken when iteration starts. Observers added during a notification are first
        // called on the next one, and removed ones are still called in the current one.
        return new ArrayList<E>(observers).iterator();
    }
}
