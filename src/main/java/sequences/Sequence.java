/*
 * Sets out the one-method contract that every sequence helper in this package builds on.
 */
package sequences;

import java.util.Iterator;

/**
 * A lazily evaluated series of elements, read through its iterator.
 */
public interface Sequence {
    Iterator iterator();
}
