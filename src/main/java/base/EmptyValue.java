/*
 * The private constructor makes NONE the only instance, so comparing by identity against NONE is
 * reliable.
 */
package base;

/**
 * Sentinel that stands for "no value" where null is not stored.
 */
public final class EmptyValue {
    public static final EmptyValue NONE = new EmptyValue();

    private EmptyValue() {
    }

    @Override
    public String toString() {
        return "NONE";
    }
}
