package flow;

/**
 * A value holder; DelegatingValue declares no members, so this contract has none.
 */
public interface Value {
}
