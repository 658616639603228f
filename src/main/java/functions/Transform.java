/*
 * Maps one object to another without generic types, so callers cast the result.
 */
package functions;

/**
 * A one-argument function: the next-element function and the predicate of the sequences.
 */
public interface Transform {
    Object invoke(Object value);
}
