/*
 * Static helpers that either read a Sequence eagerly (single, toList) or wrap it lazily (filter).
 * Each iterator() call on a filtered sequence opens a new iterator on the source. Filtering
 * therefore caches nothing, and the source's own rules about reading it again still apply.
 */
package sequences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import functions.Transform;

/**
 * Terminal and intermediate operations on a Sequence.
 */
public class SequenceBuilderBase {
    /**
     * The only element; throws NoSuchElementException when empty, IllegalArgumentException when there are more.
     */
    public static Object single(Sequence sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException("Sequence is empty.");
        }
        Object single = it.next();
        // Only one more hasNext() is checked, so a sequence of two elements and one of a million
        // fail the same way without reading further.
        if (it.hasNext()) {
            throw new IllegalArgumentException("Sequence has more than one element.");
        }
        return single;
    }

    /**
     * A lazy sequence of the elements for which predicate returns Boolean.TRUE.
     */
    public static Sequence filter(final Sequence sequence, final Transform predicate) {
        return new Sequence() {
            @Override
            public Iterator iterator() {
                final Iterator source = sequence.iterator();
                return new Iterator() {
                    private Object nextItem;
                    private boolean ready;

                    @Override
                    public boolean hasNext() {
                        // Skips rejected items until one passes or the source runs out. Once ready
                        // is set, further hasNext() calls do not advance, so no item is lost
                        // between hasNext() and next().
                        while (!ready && source.hasNext()) {
                            Object item = source.next();
                            // Comparing against Boolean.TRUE turns a null or non-Boolean result
                            // from the predicate into a rejection instead of an exception.
                            if (Boolean.TRUE.equals(predicate.invoke(item))) {
                                nextItem = item;
                                ready = true;
                            }
                        }
                        return ready;
                    }

                    @Override
                    public Object next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        // Clearing ready lets the next hasNext() pull a fresh item, and nulling
                        // nextItem drops this iterator's reference to the element it returns.
                        ready = false;
                        Object item = nextItem;
                        nextItem = null;
                        return item;
                    }
                };
            }
        };
    }

    /**
     * Reads the whole sequence into a new ArrayList, so it never returns for an endless sequence.
     */
    public static List toList(Sequence sequence) {
        List list = new ArrayList();
        for (Iterator it = sequence.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }
}
