package app.functions;

/**
 * Marker contract of a function value; nothing in the tree calls a member of it.
 */
public interface FunctionBase {
}
