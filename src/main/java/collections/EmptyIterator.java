/*
 * Shared iterator over nothing: hasNext is always false and next always throws
 * NoSuchElementException, while remove keeps Iterator's default behaviour.
 */
package collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator that is always exhausted.
 */
public final class EmptyIterator implements Iterator {
    public static final EmptyIterator INSTANCE = new EmptyIterator();

    private EmptyIterator() {
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Object next() {
        throw new NoSuchElementException();
    }
}
