/*
 * Lets one source be walked several times, since each walk asks for its own iterator.
 */
package functions;

import java.util.Iterator;

/**
 * Supplies a fresh iterator on every call.
 */
public interface IterableSource {
    Iterator iterator();
}
