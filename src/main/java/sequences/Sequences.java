/*
 * Static entry points for building and consuming sequences. Each method passes its arguments
 * unchanged to IterableSequences, SequenceFactory or SequenceBuilderBase and returns that result,
 * so any behaviour, such as how single handles an empty sequence, comes from those classes.
 */
package sequences;

import java.util.Iterator;
import java.util.List;

import functions.IterableSource;
import functions.Transform;

public abstract class Sequences extends SequenceBuilderBase {
    public static Sequence fromIterable(final IterableSource iterableSource) {
        return IterableSequences.fromIterable(iterableSource);
    }

    public static Sequence fromIterator(final Iterator iterator) {
        return SequenceFactory.fromIterator(iterator);
    }

    public static Sequence generateSequence(final Object seed, final Transform nextFunction) {
        return SequenceFactory.generateSequence(seed, nextFunction);
    }

    public static Object single(Sequence sequence) {
        return SequenceBuilderBase.single(sequence);
    }

    public static Sequence filter(Sequence sequence, Transform predicate) {
        return SequenceBuilderBase.filter(sequence, predicate);
    }

    public static List toList(Sequence sequence) {
        return SequenceBuilderBase.toList(sequence);
    }
}
