/*
 * Turns an IterableSource into a Sequence by passing every iterator() call to the source, so
 * whether the sequence is lazy and can be read again depends only on that source.
 */
package sequences;

import java.util.Iterator;

import functions.IterableSource;

final class IterableSequences {
    /**
     * Every iteration asks the source for a fresh iterator, so the sequence can be read many times.
     */
    static Sequence fromIterable(final IterableSource iterableSource) {
        return new Sequence() {
            @Override
            public Iterator iterator() {
                return iterableSource.iterator();
            }
        };
    }

    private IterableSequences() {
    }
}
