/*
 * Wraps a MutableValue in a DelegatingValue that has no owner.
 */
package flow;

abstract class ValueWrapperFactory {
    public final static Value createValue(MutableValue mutable) {
        return new DelegatingValue(mutable, null);
    }
}
