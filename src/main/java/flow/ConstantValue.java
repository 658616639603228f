/*
 * Stores one object, assigned by the constructor and replaced by setValue with no check on the new
 * value.
 */
package flow;

/**
 * The holder behind SentinelValues.of: keeps the value given (never null there) until setValue replaces it.
 */
final class ConstantValue extends AbstractValue implements MutableValue {
    private Object value;

    ConstantValue(Object value) {
        this.value = value;
    }

    @Override
    public void setValue(Object newValue) {
        this.value = newValue;
    }
}
