/*
 * Producer side of a sequence builder: subclasses supply the single-value and iterator yields, and
 * yieldAll for a Sequence hands that sequence's iterator to the iterator version, returning Unit
 * when it does not suspend.
 */
package sequences;

import base.Unit;

import coroutines.Continuation;
import intrinsics.CoroutineSingletons;

import java.util.Iterator;

public abstract class SequenceScope {
    public abstract Object yieldAll(Iterator it, Continuation continuation);

    public abstract Object yieldValue(Object t, Continuation continuation);

    public final Object yieldAll(Sequence sequence, Continuation continuation) {
        Object result = yieldAll(sequence.iterator(), continuation);
        // pass the suspension marker through unchanged
        if (result == CoroutineSingletons.getCoroutineSuspended()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
