/*
 * Builds Sequences either from an existing iterator or from a seed and a step function. The
 * iterator-backed sequence hands out its one iterator a single time. The generated sequence starts
 * a new walk from the seed on every iterator() call.
 */
package sequences;

import java.util.Iterator;
import java.util.NoSuchElementException;

import functions.Transform;

final class SequenceFactory {
    /**
     * A sequence over the one iterator given; it can be iterated once, a second iterator() throws
     * IllegalStateException.
     */
    static Sequence fromIterator(final Iterator iterator) {
        return new Sequence() {
            private boolean used;

            @Override
            public synchronized Iterator iterator() {
                if (used) {
                    throw new IllegalStateException("This sequence can be consumed only once.");
                }
                used = true;
                return iterator;
            }
        };
    }

    /**
     * seed, next(seed), next(next(seed)) ... up to the first null; a null seed gives the empty sequence.
     */
    static Sequence generateSequence(final Object seed, final Transform nextFunction) {
        if (seed == null) {
            return EmptySequence.INSTANCE;
        }
        return new Sequence() {
            @Override
            public Iterator iterator() {
                return new Iterator() {
                    private Object nextItem = seed;

                    @Override
                    public boolean hasNext() {
                        // Null marks the end, so a step function that never returns null gives an
                        // endless sequence.
                        return nextItem != null;
                    }

                    @Override
                    public Object next() {
                        if (nextItem == null) {
                            throw new NoSuchElementException();
                        }
                        Object item = nextItem;
                        // The successor is computed when the current item is handed out. Example:
                        // seed 1 with a step of x+1 that returns null after 3. next() returns 1
                        // and computes 2, then returns 2 and computes 3, then returns 3 and
                        // computes null, and hasNext() becomes false.
                        nextItem = nextFunction.invoke(item);
                        return item;
                    }
                };
            }
        };
    }

    private SequenceFactory() {
    }
}
