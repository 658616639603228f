/*
 * Value whose content can also be replaced through setValue.
 */
package flow;

public interface MutableValue extends Value {
    void setValue(Object newValue);
}
