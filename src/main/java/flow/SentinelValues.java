/*
 * Turns any object into a MutableValue by wrapping it in ConstantValue, with null replaced by
 * EmptyValue.NONE first.
 */
package flow;

import base.EmptyValue;
import marker.Marker;

public abstract class SentinelValues {
    private static final Marker NONE = new Marker("NONE");
    private static final Marker PENDING = new Marker("PENDING");
    public static final MutableValue of(Object value) {
        return new ConstantValue(value != null ? value : EmptyValue.NONE);
    }
}
