/*
 * Static helper exposing a MutableValue as a plain Value wrapper.
 */
package flow;

public abstract class ValueUtils {
    public static final Value asValue(final MutableValue mv)
    {
                return ValueWrapperFactory.createValue(mv);
    };
}
